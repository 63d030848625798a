/*
 * Lays out a Toutiao video feed ad: the container holds one vertical VideoInformationView, which
 * initVideoView fills with the title, the ad's video view with an ad label over it, and the
 * description. The same inner view is both the content and the click target.
 */
package cn.ixdania.admobgensdk.toutiao.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixdania.admobgensdk.R;

/** The view of a Toutiao video feed ad: title, Toutiao's video view, text and the ad label over the video. */
public class InformationVideoContainer extends FrameLayout {
    private final VideoInformationView videoInformationView;

    public InformationVideoContainer(Activity activity) {
        super(activity);
        videoInformationView = new VideoInformationView(activity);
        addView(videoInformationView);
    }

    public VideoInformationView getVideoInformationView() {
        return videoInformationView;
    }

    /** The view registered with Toutiao for clicks. */
    public ViewGroup getClickView() {
        // Same object as getVideoInformationView, so title, video and text all take clicks.
        return videoInformationView;
    }

    public static class VideoInformationView extends LinearLayout {
        private TextView ivLogo;

        VideoInformationView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        public void initVideoView(int adType, View adView, String platform, String title, String desc) {
            // Clears earlier content so calling again replaces the layout instead of stacking it.
            removeAllViews();
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            addView(titleView);
            FrameLayout video = new FrameLayout(getContext());
            video.addView(adView);
            ivLogo = new TextView(getContext());
            ivLogo.setText(R.string.admob_ad_label);
            // Added after the video in the FrameLayout, so it is drawn above it in the top-left
            // corner.
            video.addView(ivLogo, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(video);
            TextView descView = new TextView(getContext());
            descView.setText(desc);
            addView(descView);
        }

        /**
         * Null until initVideoView runs.
         */
        public View getIvLogo() {
            return ivLogo;
        }
    }
}
