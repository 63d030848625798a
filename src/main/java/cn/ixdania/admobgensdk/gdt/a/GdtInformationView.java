/*
 * Wraps one loaded native express ad view so the rest of the SDK can render it, inspect it,
 * destroy it and receive video playback events from it. The constructor checks the view's bound
 * data once to decide whether the ad is a video. Only a video ad gets a media listener, which
 * relays ready, start, pause, completion and error events, each tagged with the information object
 * passed in. The listener reads the video listener field on every event, so a listener set after
 * construction still receives events, and destroy clears the field so later events are dropped.
 */
package cn.ixdania.admobgensdk.gdt.a;

import android.view.View;

import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenVideoListener;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationView;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;

public class GdtInformationView implements IADMobGenInformationView {

    private final NativeExpressADView adView;
    private final IADMobGenInformation information;
    /**
     * Set by setADMobGenVideoListener and cleared by destroy; while it is null, video events are
     * ignored.
     */
    private ADMobGenVideoListener videoListener;

    public GdtInformationView(NativeExpressADView adView, IADMobGenInformation information) {
        this.adView = adView;
        this.information = information;
        setupMediaListener();
    }

    @Override
    public View getInformationAdView() {
        return adView;
    }

    @Override
    public String getSdkName() {
        return "gdt";
    }

    @Override
    public void render() {
        // Render, and likewise destroy, do nothing when the wrapped view is null.
        if (hasAdView()) {
            adView.render();
        }
    }

    @Override
    public void onExposured() {

    }

    /**
     * Both the view and its bound data must be present; if either is null the result is false
     * rather than an exception.
     */
    @Override
    public boolean isVideo() {
        // 2: video ad pattern type
        return adView != null
                && adView.getBoundData() != null
                && adView.getBoundData().getAdPatternType() == 2;
    }

    @Override
    public void setADMobGenVideoListener(ADMobGenVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    @Override
    public void destroy() {
        videoListener = null;
        if (hasAdView()) {
            adView.destroy();
        }
    }

    private void setupMediaListener() {
        // Runs only from the constructor, so a view whose pattern type is not video at that moment
        // never gets a media listener.
        if (isVideo()) {
            adView.setMediaListener(new NativeExpressMediaListener() {
                @Override
                public void onVideoInit(NativeExpressADView adView) {
                }

                @Override
                public void onVideoLoading(NativeExpressADView adView) {
                }

                // The ready stage is reported upward as a load event; the video duration is not
                // passed on.
                @Override
                public void onVideoReady(NativeExpressADView adView, long videoDuration) {
                    if (videoListener != null) {
                        videoListener.onVideoLoad(information);
                    }
                }

                @Override
                public void onVideoStart(NativeExpressADView adView) {
                    if (videoListener != null) {
                        videoListener.onVideoStart(information);
                    }
                }

                @Override
                public void onVideoPause(NativeExpressADView adView) {
                    if (videoListener != null) {
                        videoListener.onVideoPause(information);
                    }
                }

                @Override
                public void onVideoComplete(NativeExpressADView adView) {
                    if (videoListener != null) {
                        videoListener.onVideoComplete(information);
                    }
                }

                // A null error becomes the fixed text "video error", so the listener always
                // receives a message.
                @Override
                public void onVideoError(NativeExpressADView adView, AdError error) {
                    if (videoListener != null) {
                        videoListener.onVideoError(information, error == null ? "video error" :
                                error.getErrorMsg());
                    }
                }

                @Override
                public void onVideoPageOpen(NativeExpressADView adView) {
                }

                @Override
                public void onVideoPageClose(NativeExpressADView adView) {
                }
            });
        }
    }

    public boolean hasAdView() {
        return adView != null;
    }
}
