/*
 * Bridges Tencent native express ad events into the SDK's information ad callback. When ads load,
 * the first view in the list is wrapped in a GdtInformationView together with the callback's
 * information object and delivered as the received ad. A null or empty list, or a null first
 * entry, is reported as a failure instead. After a successful render, the view tree is searched
 * for a WebView, and a script run in it removes one element from the rendered page. Exposure and
 * click are forwarded, while render failure, close, leaving the app and overlay events are
 * ignored, and nothing runs when the callback is null.
 */
package cn.ixdania.admobgensdk.gdt.b;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.gdt.a.GdtInformationView;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeExpressListenerAdapter implements NativeExpressAD.NativeExpressADListener {

    private IADMobGenAd ad;
    private IADMobGenInformationAdCallBack callback;

    public NativeExpressListenerAdapter(IADMobGenInformationAdCallBack callback, IADMobGenAd ad) {
        this.callback = callback;
        this.ad = ad;
    }

    @Override
    public void onNoAD(AdError error) {
        if (hasCallback()) {
            callback.onADFailed(error.getErrorMsg());
        }
    }

    /**
     * 广告加载成功回调
     *
     * @param nativeExpressADViewList 数据对象
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> nativeExpressADViewList) {
        if (hasCallback()) {
            // Only index 0 is used; any further views in the list are not wrapped or delivered.
            if (nativeExpressADViewList != null
                    && !nativeExpressADViewList.isEmpty()
                    && nativeExpressADViewList.get(0) != null) {
                NativeExpressADView adView = nativeExpressADViewList.get(0);
                GdtInformationView informationView =
                        new GdtInformationView(adView, callback.getIadMobGenInformation());
                callback.onADReceiv(informationView);
            } else {
                callback.onADFailed("empty information data");
            }
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    /**
     * 广告渲染成功回调
     *
     * @param nativeExpressADView 数据对象
     */
    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        if (hasCallback()) {
            // The overlay script runs only when a callback exists, even though it makes no call to
            // the callback.
            removeOverlayFromWebView(nativeExpressADView);
        }
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        if (hasCallback()) {
            callback.onADExposure();
        }
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        if (hasCallback()) {
            callback.onADClick();
        }
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {

    }

    /**
     * 点击跳出当前 App 时回调
     *
     * @param nativeExpressADView 数据对象
     */
    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    /**
     * 全屏广告页显示后回调
     *
     * @param nativeExpressADView 数据对象
     */
    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    /**
     * 全屏广告页关闭后回调
     *
     * @param nativeExpressADView 数据对象
     */
    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }

    public boolean hasCallback() {
        return callback != null;
    }

    /**
     * 在找到的第一个 WebView 中通过 JS 移除 class 为 del 的元素
     *
     * @param view root view
     */
    private static void removeOverlayFromWebView(ViewGroup view) {
        if (view == null) {
            return;
        }
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = view.getChildAt(i);
            if (child instanceof WebView) {
                WebView webView = (WebView) child;
                // The script takes the first element with class "vda" and removes from it the
                // first element with class "del". It is passed to loadUrl as a javascript: URL so
                // that it runs in the page the WebView has already loaded.
                webView.loadUrl("javascript:document.getElementsByClassName(\"vda\")[0]" +
                        ".removeChild(document.getElementsByClassName(\"del\")[0]);");
                break;
            } else if (child instanceof ViewGroup) {
                removeOverlayFromWebView((ViewGroup) child);
            }
        }
    }
}
