/*
 * Receives the Toutiao splash load result, adds the splash view to the host RelativeLayout, and
 * maps load, timeout, click, show, skip and time-over events onto the host splash listener.
 * Download-type splashes get a download-state listener. When the SDK download-tip setting is also
 * non-zero, they get a click-catching layer beside every TextView in the splash view tree. A layer
 * click opens the tip dialog until the user confirms once; after that, or when no tip is needed,
 * it replays the click on the splash view. The dialog helper is built on first use and kept until
 * releaseTipDialog.
 */
package cn.ixdania.admobgensdk.toutiao.listener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import zalverio.library.downloadtip.AdmobDownloadTipDialogHelper;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import zalverio.library.event.SingleClickListener2;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.DownloadTipType;
import cn.ixdania.admobgensdk.entity.IADMobGenSplashCallBack;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

public class SplashLoadListener implements TTAdNative.SplashAdListener {

    private RelativeLayout container;
    private final ADMobGenSplashAdListener listener;
    /**
     * Limits onADExposure to the first show report.
     */
    private boolean exposed;
    private AdmobDownloadTipDialogHelper tipDialogHelper;
    /**
     * Set on the first dialog confirmation and never cleared; from then on, layer clicks go
     * straight to the splash view.
     */
    private boolean tipConfirmed;
    private IADMobGenAd ad;

    public SplashLoadListener(IADMobGenAd ad, RelativeLayout container, ADMobGenSplashAdListener listener) {
        this.listener = listener;
        this.container = container;
        this.ad = ad;
    }


    public boolean isListenerAttached() {
        return listener != null;
    }

    @Override
    public void onError(int code, String message) {
        if (isListenerAttached()) {
            listener.onADFailed(message);
        }
    }

    @Override
    public void onTimeout() {
        if (isListenerAttached()) {
            listener.onADFailed("time out");
        }
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
        // A null ad is reported as a failure, and nothing is added to the container.
        if (ttSplashAd == null) {
            if (isListenerAttached()) {
                listener.onADFailed("empty splash data");
            }
            return;
        }

        View splashView = ttSplashAd.getSplashView();


        if (TTAdConstant.INTERACTION_TYPE_DOWNLOAD == ttSplashAd.getInteractionType()) {
            bindDownloadListener(ttSplashAd);
            if (ADMobGenSDK.instance().getDownLoadTip() != 0) {
                // The splash view serves as both the click target and the root where the layer
                // search starts; layers are added before the view joins the container.
                addDownloadTipLayer(splashView, splashView);
            }
        }

        // container must be non-null here.
        container.addView(splashView);

        if (isListenerAttached()) {
            listener.onADReceiv();
        }

        ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (isListenerAttached()) {
                    listener.onADClick();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                if (isListenerAttached() && !exposed) {
                    exposed = true;
                    listener.onADExposure();
                }

            }

            // Skip and time-over both end as onAdClose, so the host cannot tell them apart through
            // this listener.
            @Override
            public void onAdSkip() {
                if (isListenerAttached()) {
                    listener.onAdClose();
                }
            }

            @Override
            public void onAdTimeOver() {
                if (isListenerAttached()) {
                    listener.onAdClose();
                }
            }
        });

    }

    private void addDownloadTipLayer(final View targetView, View rootView) {
        // 在每个 TextView 所在位置插入拦截点击的图层
        if (rootView instanceof TextView) {
            // The TextView's direct parent receives the layer.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            FrameLayout clickableLayer = new FrameLayout(rootView.getContext());
            clickableLayer.setOnClickListener(new SingleClickListener2() {
                @Override
                public void onSingleClick(View v) {
                    // Unlike the banner listener, the replayed click goes to the target view
                    // itself, not to a clickable descendant.
                    if (DownloadTipType.needShowTipDialog() && !tipConfirmed) {
                        showDownloadTip(targetView);
                    } else
                        targetView.performClick();
                }
            });
            clickableLayer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            int index = parent.indexOfChild(rootView);
            // The layer takes the TextView's index, which pushes the TextView one place later;
            // max(0, …) turns a -1 index into position 0.
            parent.addView(clickableLayer, Math.max(0, index));
        } else if (rootView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) rootView;
            // Example: with children [A, T, B], where T is a TextView, B is visited first; T then
            // inserts layer L at 1, giving [A, L, T, B]; A at index 0 is still read correctly.
            int childCount = viewGroup.getChildCount();
            // Backwards: a layer inserted before a TextView shifts only children already visited.
            for (int i = childCount - 1; i >= 0; i--) {
                addDownloadTipLayer(targetView, viewGroup.getChildAt(i));
            }
        }
    }

    private void bindDownloadListener(TTSplashAd ttSplashAd) {
        ttSplashAd.setDownloadListener(new AppDownloadStateListener());
    }

    private void showDownloadTip(final View targetView) {
        if (ad == null || ad.isDestroy() || targetView == null)
            return;
        // The host is told the tip is showing only if its listener also implements
        // IADMobGenSplashCallBack, and this happens before the helper is built or shown.
        if (listener != null && listener instanceof IADMobGenSplashCallBack) {
            ((IADMobGenSplashCallBack) listener).onDownLoadTipShow();
        }
        if (tipDialogHelper == null) {
            // The result listener captures the target from the first call; later calls reuse this
            // helper and that same target.
            tipDialogHelper = new AdmobDownloadTipDialogHelper();
            tipDialogHelper.setDownloadTipResultListener(new AdmobDownloadTipDialogHelper.DownloadTipResultListener() {
                @Override
                public void onDownloadTipResult(boolean confirm) {
                    if (confirm) {
                        tipConfirmed = true;
                        targetView.performClick();
                    }
                }
            });
        }
        tipDialogHelper.showDownloadTipDialog(ad.getActivity());
    }

    /**
     * Releases the dialog; a later tip request builds a new helper.
     */
    public void releaseTipDialog() {
        if (tipDialogHelper != null) {
            tipDialogHelper.releaseDialog();
            tipDialogHelper = null;
        }
    }
}
