/*
 * Wraps one feed ad in a ToutiaoInformationContainer and reports its clicks and first exposure to
 * the information callback. The constructor builds and initialises the container, may add a
 * download-tip overlay, and registers the container's custom click view with the feed ad. For
 * download-type ads, a transparent overlay over the web view can intercept taps and show a
 * confirmation dialog first. Once the dialog is confirmed, or when no dialog is needed, the tap is
 * replayed on the click view. render and onExposured also attach a download listener that stores
 * whether the current network allows downloading, and the overlay reads that flag.
 */
package cn.ixdania.admobgensdk.toutiao.feed;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import zalverio.library.downloadtip.AdmobDownloadTipDialogHelper;
import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenVideoListener;
import zalverio.library.event.SingleClickListener2;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.DownloadTipType;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationView;
import cn.ixdania.admobgensdk.toutiao.listener.AppDownloadStateListener;
import cn.ixdania.admobgensdk.toutiao.view.ToutiaoInformationContainer;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Toutiao feed information ad view
 */
public class ToutiaoInformationAdView implements IADMobGenInformationView {
    private TTFeedAd feedAd;
    private ToutiaoInformationContainer informationContainer;
    private IADMobGenInformationAdCallBack callBack;
    private ADMobGenInformation information;
    /**
     * Ensures onADExposure is sent at most once per view, even if the SDK reports the show more
     * than once.
     */
    private boolean exposed = false;
    //下载确认弹窗
    private AdmobDownloadTipDialogHelper downloadTipHelper ;//确认框
    /**
     * Becomes true after the user accepts the dialog; later overlay taps then go straight to the
     * click view.
     */
    private boolean tipConfirmed ;
    /**
     * Updated by the download listener. When false, the overlay skips the dialog and replays the
     * tap directly.
     */
    private boolean downloadAllowed = true;

    public ToutiaoInformationAdView(final TTFeedAd feed,
                                    final IADMobGenInformationAdCallBack callBack) {
        // If any check fails, the constructor returns early and leaves feedAd, callBack and the
        // container null. getInformationAdView then returns null, and render, onExposured and
        // destroy have nothing to act on.
        if (callBack == null || callBack.getAdMobGenInformation() == null
                || callBack.getAdMobGenInformation().isDestroy()
                || callBack.getIadMobGenInformation() == null
                || callBack.getIadMobGenInformation().isDestroy()) {
            return;
        }
        information = callBack.getAdMobGenInformation();
        feedAd = feed;
        this.callBack = callBack;
        informationContainer = new ToutiaoInformationContainer(callBack.getAdMobGenInformation());
        informationContainer.setInfromationAdType(callBack.getAdMobGenInformation().getInformationAdType());
        informationContainer.setPlatfromstr("toutiao");
        informationContainer.setAdMobGenAd(callBack.getAdMobGenInformation().getParam());
        informationContainer.setADMobGenInformationAdCallBack(callBack);
        informationContainer.setData(feedAd);
        informationContainer.initView();
        // Runs after initView and before registration. It adds nothing unless the web view and the
        // custom click view both exist and the ad is download-type.
        addDownloadTipLayer();
        List<View> clickViews = new ArrayList<>();
        clickViews.add(informationContainer.getCustomClickView());
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(informationContainer.getCustomClickView());
        // The same custom click view is passed as the root, the only click view and the only
        // creative view. Both click callbacks map to the single onADClick.
        feedAd.registerViewForInteraction(informationContainer.getCustomClickView(), clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (ad != null && callBack != null) {
                    callBack.onADClick();
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null && callBack != null) {
                    callBack.onADClick();
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (ad != null && callBack != null && !exposed) {
                    exposed = true;
                    callBack.onADExposure();
                }
            }
        });
    }

    @Override
    public View getInformationAdView() {
        return informationContainer;
    }

    @Override
    public void render() {
        if (informationContainer != null) {
            informationContainer.render();
            // Attached on every render and every exposure. setupDownloadListener acts only for
            // download-type ads whose information object is still alive.
            setupDownloadListener();
        }
    }

    @Override
    public void onExposured() {
        if (informationContainer != null) {
            informationContainer.exposure();
            setupDownloadListener();
        }
    }

    @Override
    public void destroy() {
        // Releases the dialog helper before destroying the container, and nulls it so a later tap
        // would create a new one.
        releaseDownloadTip();
        if (informationContainer != null) {
            informationContainer.destroy();
        }
    }

    @Override
    public String getSdkName() {
        return "toutiao";
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public void setADMobGenVideoListener(ADMobGenVideoListener adMobGenVideoListener) {

    }

    /**
     * 监听app下载事件处理
     */
    private void setupDownloadListener(){
        if(feedAd == null ){
            return;
        }
        // Non-download ads, or a missing or destroyed information object, get no download activity
        // or listener.
        if(TTAdConstant.INTERACTION_TYPE_DOWNLOAD != feedAd.getInteractionType()
                || information == null || information.isDestroy()){
            return;
        }
        //设置下载监听
        feedAd.setActivityForDownloadApp(information.getActivity());
        feedAd.setDownloadListener(new AppDownloadStateListener() {
            @Override
            protected void updateDownloadState(boolean currentNetworkAllowDownload) {
                downloadAllowed = currentNetworkAllowDownload;
            }
        });
    }

    /**
     * 给目标adview 设置View 用于下载提示
     */
    private void addDownloadTipLayer(){
        if(feedAd == null || informationContainer == null || informationContainer.getWebView() == null
                || informationContainer.getCustomClickView() == null){
            return;
        }
        if(TTAdConstant.INTERACTION_TYPE_DOWNLOAD == feedAd.getInteractionType()){
            //是否需要显示下载提示
            if(ADMobGenSDK.instance().getDownLoadTip() == 0){
                return;
            }
            FrameLayout childView = new FrameLayout(informationContainer.getContext());
            childView.setBackgroundColor(Color.TRANSPARENT);
            // Spans the full width and, through ALIGN_TOP and ALIGN_BOTTOM on the web view's id,
            // the web view's vertical extent, so it covers that area.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, informationContainer.getWebView().getId());
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, informationContainer.getWebView().getId());
            childView.setLayoutParams(layoutParams);
            informationContainer.addView(childView);
            //覆盖accessview 设置click事件监听
            childView.setOnClickListener(new SingleClickListener2() {
                @Override
                public void onSingleClick(View v) {
                    // The dialog is shown only when the tip type asks for it, the network allows
                    // downloading and the user has not yet confirmed. In every other case, the tap
                    // is replayed on the custom click view.
                    if (DownloadTipType.needShowTipDialog() && downloadAllowed && !tipConfirmed) {
                        if(callBack != null){
                            showDownloadTip(callBack.getAdMobGenInformation(), informationContainer.getCustomClickView());
                        }
                    } else {
                        clickView(informationContainer.getCustomClickView());
                    }
                }
            });
        }
    }

    private void showDownloadTip(final ADMobGenInformation adMobGenInformation, final View clickView) {
        if (adMobGenInformation == null || adMobGenInformation.isDestroy() || clickView == null) {
            return;
        }
        // One helper is kept per view. Its result listener is set only when the helper is created,
        // so a confirmation replays on the click view captured by that first call.
        if (downloadTipHelper == null) {
            downloadTipHelper = new AdmobDownloadTipDialogHelper();
            downloadTipHelper.setDownloadTipResultListener(new AdmobDownloadTipDialogHelper.DownloadTipResultListener() {
                @Override
                public void onDownloadTipResult(boolean isOk) {
                    // A declined dialog leaves tipConfirmed false, so the next overlay tap asks
                    // again.
                    if (isOk) {
                        tipConfirmed = true;
                        clickView(clickView);
                    }
                }
            });
        }
        downloadTipHelper.showDownloadTipDialog(adMobGenInformation.getActivity());
    }

    private void clickView(View clickView){
        if(clickView != null){
            clickView.performClick();
        }
    }

    public void releaseDownloadTip() {
        if (downloadTipHelper != null) {
            downloadTipHelper.releaseDialog();
            downloadTipHelper = null;
        }
    }

}
