package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.ImageObject;

/**
 * Stand-in for the Weibo share SDK (no registry serves it): a request goes to the Weibo app ("com.sina.weibo")
 * as an intent carrying the app key, the transaction and the image (path or bytes); there is no Weibo app here
 * unless one is installed.
 */
public final class WeiboShareSDK {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    /** The level from which a Weibo app takes multi-messages. */
    private static final int MULTI_MESSAGE_LEVEL = 10351;

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return getWeiboAppSupportAPI() != -1;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return MULTI_MESSAGE_LEVEL;
                } catch (PackageManager.NameNotFoundException e) {
                    return -1;
                }
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                if (getWeiboAppSupportAPI() == -1) {
                    return false;
                }
                ImageObject image = request instanceof SendMultiMessageToWeiboRequest
                        ? ((SendMultiMessageToWeiboRequest) request).multiMessage.imageObject
                        : ((SendMessageToWeiboRequest) request).message.mediaObject;
                activity.startActivity(new Intent(ACTION_SHARE).setPackage(WEIBO_PACKAGE)
                        .putExtra("_weibo_appKey", appKey)
                        .putExtra("_weibo_transaction", request.transaction)
                        .putExtra("_weibo_image_path", image.imagePath)
                        .putExtra("_weibo_image_data", image.imageData));
                return true;
            }
        };
    }
}
