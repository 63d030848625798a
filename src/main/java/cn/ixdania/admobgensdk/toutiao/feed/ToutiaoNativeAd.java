/*
 * Adapts a feed ad to the generic native ad interface. The getters read the title, description and
 * first image from the feed ad. registerViewForInteraction binds caller views so that clicks and
 * the first exposure reach the native listener. For download-type ads with the tip setting on, the
 * views are not bound at once. Each view instead gets a click listener that may show a
 * confirmation dialog, and the views are registered with the SDK only after confirmation, or when
 * no dialog is needed, and the tap is then replayed. A destroy listener on the controller releases
 * any dialog helper.
 */
package cn.ixdania.admobgensdk.toutiao.feed;

import android.view.View;
import android.view.ViewGroup;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import zalverio.library.downloadtip.AdmobDownloadTipDialogHelper;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeListener;
import zalverio.library.event.SingleClickListener2;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.DownloadTipType;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeAd;
import cn.ixdania.admobgensdk.toutiao.listener.ReleasableCallback;
import cn.ixdania.admobgensdk.toutiao.nativead.ADMobGenNativeAdControllerImp;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.List;

public class ToutiaoNativeAd implements IADMobGenNativeAd {
    /**
     * Limits onADExposure to one call per ad.
     */
    private boolean exposed;//封装曝光事件
    private final IADMobGenAd adMobGenAd;
    private final TTFeedAd feedAd;
    private final ADMobGenNativeAdControllerImp controller;
    private final ADMobGenNativeListener listener;
    private AdmobDownloadTipDialogHelper mDownloadTipHelper;//确认框
    /**
     * Set once the tip path has registered the views. A later registerViewForInteraction call then
     * binds the views directly.
     */
    private boolean downloadTipHasShown;

    public ToutiaoNativeAd(TTFeedAd feedAd, IADMobGenAd adMobGenAd,
                           ADMobGenNativeAdControllerImp controller,
                           ADMobGenNativeListener listener) {
        this.feedAd = feedAd;
        this.adMobGenAd = adMobGenAd;
        this.controller = controller;
        this.listener = listener;
        if (controller != null) {
            // Registered at construction, so destroying the controller also releases any dialog
            // this ad created; exceptions during release are ignored.
            controller.addDestroyListener(new ReleasableCallback() {
                @Override
                public void release() {
                    try {
                        if (mDownloadTipHelper != null) {
                            mDownloadTipHelper.releaseDialog();
                            mDownloadTipHelper = null;
                        }
                    } catch (Exception e) {
                        // 释放失败时忽略
                    }
                }
            });
        }
    }

    @Override
    public String getTitle() {
        // Returns an empty string rather than calling into a null feed ad.
        return feedAd == null ? "" : feedAd.getTitle();
    }

    @Override
    public String getDescription() {
        return feedAd == null ? "" : feedAd.getDescription();
    }

    @Override
    public String getImage() {
        // Uses only the first image, and only if it is valid; otherwise the result is an empty
        // string.
        if (feedAd.getImageList() != null
                && feedAd.getImageList().size() > 0) {
            TTImage img = feedAd.getImageList().get(0);
            if (img != null && img.isValid()) {
                return img.getImageUrl();
            }
        }
        return "";
    }

    @Override
    public Object getNative() {
        return feedAd;
    }

    @Override
    public void registerViewForInteraction(final ViewGroup container, final List<View> clickViews,
                                           final List<View> creativeViews) {
        if (feedAd == null) {
            return;
        }
        // Registration needs a container plus at least one click view and one creative view;
        // otherwise nothing is bound.
        if (container == null || clickViews == null || clickViews.isEmpty()
                || creativeViews == null || creativeViews.isEmpty()) {
            return;
        }
        // For example, an unconfirmed download ad with a tip setting of 1 gets the intercepting
        // listener. A non-download ad, a setting of 0, or an ad already confirmed is registered
        // with the SDK straight away.
        if (TTAdConstant.INTERACTION_TYPE_DOWNLOAD == feedAd.getInteractionType()
                && ADMobGenSDK.instance().getDownLoadTip() != 0
                && !downloadTipHasShown) {
            SingleClickListener2 tipClickListener = new SingleClickListener2() {
                @Override
                public void onSingleClick(View v) {
                    if (DownloadTipType.needShowTipDialog()) {
                        showDownloadTip(v, container, clickViews, creativeViews);
                    } else {
                        // When no dialog is needed, the first tap marks the tip as done, registers
                        // the views, then replays the same tap on v.
                        downloadTipHasShown = true;
                        registerInteraction(container, clickViews, creativeViews);
                        v.performClick();
                    }
                }
            };
            // The container and every non-null view in both lists share one listener, so a tap on
            // any of them goes through the tip check first.
            container.setOnClickListener(tipClickListener);
            for (int i = 0; i < clickViews.size(); i++) {
                View child = clickViews.get(i);
                if (child != null) {
                    child.setOnClickListener(tipClickListener);
                }
            }
            for (int i = 0; i < creativeViews.size(); i++) {
                View child = creativeViews.get(i);
                if (child != null) {
                    child.setOnClickListener(tipClickListener);
                }
            }

        } else {
            registerInteraction(container, clickViews, creativeViews);
        }

    }

    private boolean registerInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews) {
        if (feedAd == null) {
            return false;
        }
        if (container == null || clickViews == null || clickViews.isEmpty()
                || creativeViews == null || creativeViews.isEmpty()) {
            return false;
        }
        // Both click kinds report onADClick with this wrapper, and the exposure callback is
        // reported once through the exposed flag.
        feedAd.registerViewForInteraction(container, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                if (listener != null) {
                    listener.onADClick(ToutiaoNativeAd.this);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                if (listener != null) {
                    listener.onADClick(ToutiaoNativeAd.this);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {
                if (listener != null && !exposed) {
                    exposed = true;
                    listener.onADExposure(ToutiaoNativeAd.this);
                }
            }
        });
        return true;
    }

    /**
     * 显示tip
     *
     * @param v            真正的点击view
     * @param container    nativeTouch view
     * @param clickViews   nativeClick view list
     * @param creativeViews nativeCreative view list
     */
    private void showDownloadTip(final View v, final ViewGroup container, final List<View> clickViews, final List<View> creativeViews) {
        // A missing or destroyed ad skips the dialog. The tap then does nothing, because the views
        // are still not bound to the SDK.
        if (adMobGenAd == null || adMobGenAd.isDestroy()) {
            return;
        }
        // The helper is created once; its result listener is set on each tap, so confirming
        // registers the views last bound and replays the view tapped last.
        if (mDownloadTipHelper == null) {
            mDownloadTipHelper = new AdmobDownloadTipDialogHelper();
        }
        mDownloadTipHelper.setDownloadTipResultListener(new AdmobDownloadTipDialogHelper.DownloadTipResultListener() {
            @Override
            public void onDownloadTipResult(boolean isOk) {
                if (isOk) {
                    // A declined dialog leaves the views unbound and downloadTipHasShown false, so
                    // the next tap asks again.
                    downloadTipHasShown = true;
                    registerInteraction(container, clickViews, creativeViews);
                    if (v != null) {
                        v.performClick();
                    }
                }
            }
        });
        mDownloadTipHelper.showDownloadTipDialog(adMobGenAd.getActivity());
    }

    @Override
    public String getPlatform() {
        return "toutiao";
    }

}
