/*
 * Adapts a Toutiao feed ad into the host SDK's information-view contract. The constructor first
 * checks that the ad has a view and that both information objects in the callback are alive. Only
 * then does it fill the fields, wrap the ad view in an InformationVideoContainer, and register
 * click and show handlers that forward to the callback. Video events go to whichever
 * ADMobGenVideoListener is set when they fire, and they toggle the logo and click view inside the
 * container. render and onExposured attach download-state tracking, and destroy empties the
 * container, after which those calls do nothing.
 */
package cn.ixdania.admobgensdk.toutiao.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenVideoListener;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationView;
import cn.ixdania.admobgensdk.toutiao.view.InformationVideoContainer;
import cn.ixdania.admobgensdk.toutiao.listener.AppDownloadStateListener;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

public class FeedInformationView implements IADMobGenInformationView {

    private TTFeedAd feedAd;
    private IADMobGenInformationAdCallBack callback;
    /**
     * Guards onADExposure so it fires at most once per instance, however many times the SDK
     * reports a show.
     */
    private boolean exposed = false;
    /**
     * Read when each event fires, so a listener set after construction still gets later video
     * events; it is null after destroy.
     */
    private ADMobGenVideoListener videoListener;
    /**
     * Stays null when the constructor's checks fail, so getInformationAdView then returns null and
     * render, onExposured and destroy do nothing.
     */
    private InformationVideoContainer containerView;
    private ADMobGenInformation information;
    private IADMobGenInformation informationAd;

    public FeedInformationView(TTFeedAd ad, IADMobGenInformationAdCallBack callback) {
        // Every condition must hold; if any fails, each field keeps its default and the instance
        // is an inert shell, for example when the host information object is already destroyed.
        if (ad != null && ad.getAdView() != null && callback != null
                && callback.getAdMobGenInformation() != null
                && !callback.getAdMobGenInformation().isDestroy()
                && (callback.getIadMobGenInformation() != null)
                && callback.getIadMobGenInformation().isDestroy() == false) {
            information = callback.getAdMobGenInformation();
            informationAd = callback.getIadMobGenInformation();
            this.feedAd = ad;
            this.callback = callback;
            feedAd.setActivityForDownloadApp(callback.getAdMobGenInformation().getActivity());
            if (feedAd instanceof TTDrawFeedAd) {// Draw 视频广告播放不可被中断
                ((TTDrawFeedAd) feedAd).setCanInterruptVideoPlay(false);
            }
            // Must come after the feedAd assignment above, because registerVideoAdListener returns
            // early while feedAd is null.
            registerVideoAdListener();
            containerView = new InformationVideoContainer(callback.getAdMobGenInformation().getActivity());
            containerView.getVideoInformationView().initVideoView(callback.getAdMobGenInformation().getInformationAdType(), ad.getAdView(), "toutiao", ad.getTitle(), ad.getDescription());
            // The same click view is passed as both the clickable and the creative view, so either
            // SDK click callback below ends in one onADClick.
            ad.registerViewForInteraction(containerView.getClickView(), containerView.getClickView(), new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                    if (ttNativeAd != null && FeedInformationView.this.callback != null) {
                        FeedInformationView.this.callback.onADClick();
                    }

                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                    if (ttNativeAd != null && FeedInformationView.this.callback != null) {
                        FeedInformationView.this.callback.onADClick();
                    }

                }

                @Override
                public void onAdShow(TTNativeAd ttNativeAd) {
                    if (ttNativeAd != null && FeedInformationView.this.callback != null && !FeedInformationView.this.exposed) {
                        FeedInformationView.this.exposed = true;
                        FeedInformationView.this.callback.onADExposure();
                    }
                }

            });
        }
    }

    /**
     * Walks the view tree depth first and blanks every TextView whose text equals either fixed
     * label; all other views are left as they are.
     */
    private void hideReplayText(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hideReplayText(group.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            if ("点击重播".equals(text) || "继续播放".equals(text)) {
                tv.setText("");
            }
        }
    }

    @Override
    public View getInformationAdView() {
        return containerView;
    }

    @Override
    public String getSdkName() {
        return "toutiao";
    }

    @Override
    public void render() {
        // render and onExposured both call this, so a download-type ad gets a fresh
        // AppDownloadStateListener set on each of these calls.
        if (containerView != null) {
            bindDownloadListener();
        }
    }

    @Override
    public void onExposured() {
        if (containerView != null) {
            bindDownloadListener();
        }
    }

    @Override
    public boolean isVideo() {
        // Image mode 5 is the same test FeedLoadListener uses to choose this class over
        // ToutiaoInformationAdView; false when the constructor checks failed.
        return feedAd != null && feedAd.getImageMode() == 5;
    }

    @Override
    public void setADMobGenVideoListener(ADMobGenVideoListener videoCallback) {
        this.videoListener = videoCallback;
    }

    @Override
    public void destroy() {
        // Dropping the listener stops forwarding of video events that arrive after destroy; the
        // null checks in registerVideoAdListener cover the emptied container.
        videoListener = null;
        if (containerView != null) {
            containerView.removeAllViews();
            containerView = null;
        }

    }


    private void registerVideoAdListener() {
        if (feedAd == null)
            return;
        feedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ttFeedAd) {
                if (videoListener != null) {
                    videoListener.onVideoLoad(informationAd);
                }
                // Runs on every load, after the forward, to clear the labels from the SDK's own ad
                // view.
                hideReplayText(FeedInformationView.this.feedAd.getAdView());
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                if (videoListener != null) {
                    videoListener.onVideoError(informationAd, "video error");
                }
                if (containerView != null && containerView.getClickView() != null) {
                    // A failed video hides the click view; onVideoAdStartPlay shows it again if
                    // playback later starts.
                    containerView.getClickView().setVisibility(View.GONE);
                }
            }


            @Override
            public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
                // The logo is hidden while the video plays and shown again on pause.
                if (containerView != null && containerView.getVideoInformationView() != null && containerView.getVideoInformationView().getIvLogo() != null) {
                    containerView.getVideoInformationView().getIvLogo().setVisibility(View.GONE);
                }
                if (containerView != null && containerView.getClickView() != null) {
                    containerView.getClickView().setVisibility(View.VISIBLE);
                }
                if (videoListener != null) {
                    videoListener.onVideoStart(informationAd);
                }
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ttFeedAd) {
                if (containerView != null && containerView.getVideoInformationView() != null && containerView.getVideoInformationView().getIvLogo() != null) {
                    containerView.getVideoInformationView().getIvLogo().setVisibility(View.VISIBLE);
                }
                if (videoListener != null) {
                    videoListener.onVideoPause(informationAd);
                }
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {
            }
        });

    }

    /**
     * 注册下载状态监听
     */
    private void bindDownloadListener() {
        // Returns unless the interaction type is download and the host information object is
        // alive; the activity is set again because it is read from information at each call.
        if (feedAd == null || TTAdConstant.INTERACTION_TYPE_DOWNLOAD !=
                feedAd.getInteractionType() || information == null || information.isDestroy()) {
            return;
        }
        feedAd.setActivityForDownloadApp(information.getActivity());
        feedAd.setDownloadListener(new AppDownloadStateListener());
    }

}
