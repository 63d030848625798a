package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a loaded Toutiao feed ad: an image ad (a landing page, not a download) with a title, text
 * and one image URL. Once views are registered it shows; a tap on them is a click.
 */
class FeedAd implements TTDrawFeedAd {
    private final Context context;
    private final int number;

    FeedAd(Context context, int number) {
        this.context = context;
        this.number = number;
    }

    @Override
    public String getTitle() {
        return "Toutiao feed ad " + number;
    }

    @Override
    public String getDescription() {
        return "Placeholder feed ad " + number;
    }

    @Override
    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage() {
            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public String getImageUrl() {
                return "https://toutiao.example/feed/" + number + ".png";
            }
        });
    }

    @Override
    public int getInteractionType() {
        // Always 3 for every ad, whereas the real SDK reports each ad's own type, such as a
        // download ad.
        return 3;
    }

    @Override
    public int getImageMode() {
        // Fixed at 3, whereas the real SDK gives each ad's own mode, including video.
        return 3;
    }

    @Override
    public View getAdView() {
        TextView view = new TextView(context);
        view.setText(getTitle());
        return view;
    }

    /**
     * Both this and setDownloadListener ignore their argument; the real SDK uses them for download
     * ads.
     */
    @Override
    public void setActivityForDownloadApp(Activity activity) {
    }

    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    @Override
    public void setVideoAdListener(VideoAdListener listener) {
    }

    @Override
    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener) {
        registerViewForInteraction(container, Collections.singletonList(clickView), Collections.<View>emptyList(), listener);
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        for (View view : creativeViews) {
            view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
        }
        container.post(() -> listener.onAdShow(this));
    }
}
