package com.belnorex.yysharelib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Hands a prepared share to the WeChat, Weibo or QQ SDK; tells the user when the platform's app is missing.
 */
public final class SocialSdk {

    /** The app's id at each platform; none is configured in this build. */
    private static final String APP_ID = "未配置";

    private SocialSdk() {
    }

    /** To a WeChat chat, or to Moments when timeline. */
    public static void shareToWeixin(Activity activity, WXMediaMessage message, boolean timeline) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = message;
        request.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(request);
    }

    public static void shareToWeibo(Activity activity, BaseRequest request) {
        IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(activity, APP_ID);
        api.registerApp();
        if (!api.sendRequest(activity, request)) {
            Toast.makeText(activity, "您还未安装微博客户端", Toast.LENGTH_SHORT).show();
        }
    }

    /** params as the QQ SDK takes them (imageLocalUrl, req_type, appName, ...). */
    public static void shareToQq(final Activity activity, Bundle params) {
        Tencent.createInstance(APP_ID, activity.getApplicationContext()).shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(UiError error) {
                Toast.makeText(activity, error.errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
