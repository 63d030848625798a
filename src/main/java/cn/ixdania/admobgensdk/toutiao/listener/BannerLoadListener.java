/*
 * Receives the Toutiao banner load result, places the banner view inside the host RelativeLayout,
 * and forwards load, failure, click, show and dislike events to the host banner listener. For
 * download-type banners, and only when the SDK download-tip setting is non-zero, a full-size empty
 * layer is stacked over the banner. Clicks on that layer either open the download tip dialog or
 * are passed down to the banner view. Confirming the dialog once sets tipConfirmed, after which
 * clicks go straight through. The dialog helper is built on first use and kept until
 * releaseTipDialog.
 */
package cn.ixdania.admobgensdk.toutiao.listener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import zalverio.library.downloadtip.AdmobDownloadTipDialogHelper;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import zalverio.library.event.SingleClickListener2;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.DownloadTipType;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;

public class BannerLoadListener implements TTAdNative.BannerAdListener {

    private RelativeLayout container;
    private final ADMobGenBannerAdListener listener;
    /**
     * Limits onADExposure to one call per listener instance.
     */
    private boolean exposed;
    private AdmobDownloadTipDialogHelper tipDialogHelper;
    /**
     * Set when the user confirms the dialog and never reset, so later clicks skip the dialog.
     */
    private boolean tipConfirmed;
    private IADMobGenAd ad;


    public BannerLoadListener(IADMobGenAd ad, RelativeLayout container, ADMobGenBannerAdListener listener) {
        this.listener = listener;
        this.container = container;
        this.ad = ad;
    }

    @Override
    public void onError(int code, String message) {
        if (listener != null) {
            listener.onADFailed(message);
        }
    }

    @Override
    public void onBannerAdLoad(final TTBannerAd bannerAd) {
        // A null ad or a null banner view is reported as a failure, and nothing is added to the
        // container.
        if (bannerAd == null) {
            if (listener != null)
                listener.onADFailed("empty banner data");
            return;
        }
        View bannerView = bannerAd.getBannerView();
        if (bannerView == null) {
            if (listener != null) {
                listener.onADFailed("empty banner view");
            }
            return;
        }
        // When the banner view is a group with at least three children, the child at index 2 is
        // hidden.
        if (bannerView instanceof ViewGroup) {
            ViewGroup bannerContainer = (ViewGroup) bannerView;
            if (bannerContainer.getChildCount() > 2) {
                bannerContainer.getChildAt(2).setVisibility(View.GONE);
            }
        }
        bannerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // container must be non-null here, because addView runs before addDownloadTipLayer's own
        // null check.
        container.addView(bannerView);
        // Called after the banner is added, so the layer is the later child of the RelativeLayout
        // and is drawn above it, taking its touches.
        addDownloadTipLayer(bannerAd, bannerView);
        if (listener != null) {
            listener.onADReceiv();
        }
        bannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (listener != null) {
                    listener.onADClick();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                if (listener != null && !exposed) {
                    exposed = true;
                    listener.onADExposure();
                }
            }
        });

        bindDownloadListener(bannerAd);
        bannerAd.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                if (listener != null) {
                    listener.onAdClose();
                }
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });
    }

    private void addDownloadTipLayer(TTBannerAd bannerAd, final View view) {
        if (bannerAd == null || container == null || view == null)
            return;
        if (TTAdConstant.INTERACTION_TYPE_DOWNLOAD == bannerAd.getInteractionType()) {
            if (ADMobGenSDK.instance().getDownLoadTip() == 0)
                return;
            FrameLayout clickableLayer = new FrameLayout(view.getContext());
            clickableLayer.setOnClickListener(new SingleClickListener2() {
                @Override
                public void onSingleClick(View v) {
                    // When no tip is pending, the click is replayed on the banner view through
                    // performClickRecursive.
                    if (DownloadTipType.needShowTipDialog() && !tipConfirmed) {
                        showDownloadTip(view);
                    } else
                        performClickRecursive(view);
                }
            });
            clickableLayer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(clickableLayer);
        }
    }

    private void showDownloadTip(final View view) {
        if (ad == null || ad.isDestroy() || view == null)
            return;
        if (tipDialogHelper == null) {
            // The result listener captures the view from the first call; later calls reuse this
            // helper and that same view.
            tipDialogHelper = new AdmobDownloadTipDialogHelper();
            tipDialogHelper.setDownloadTipResultListener(new AdmobDownloadTipDialogHelper.DownloadTipResultListener() {
                @Override
                public void onDownloadTipResult(boolean confirm) {
                    if (confirm) {
                        tipConfirmed = true;
                        performClickRecursive(view);
                    }
                }
            });
        }
        tipDialogHelper.showDownloadTipDialog(ad.getActivity());
    }

    /**
     * Clicks a view that is clickable and not an ImageView, and otherwise recurses into its
     * children; it never descends below a view it clicked. For a plain group holding a clickable
     * ImageView and a clickable TextView, only the TextView is clicked.
     */
    private void performClickRecursive(View view) {
        if (view.isClickable() && !(view instanceof ImageView)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                performClickRecursive(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * After release, the next tip request creates a new helper.
     */
    public void releaseTipDialog() {
        if (tipDialogHelper != null) {
            tipDialogHelper.releaseDialog();
            tipDialogHelper = null;
        }
    }

    /**
     * 注册下载状态监听
     */
    private void bindDownloadListener(TTBannerAd bannerAd) {
        // Unlike in the splash listener, this is registered for every banner, whatever its
        // interaction type.
        bannerAd.setDownloadListener(new AppDownloadStateListener());
    }
}
