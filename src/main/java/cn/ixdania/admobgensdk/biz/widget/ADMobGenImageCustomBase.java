package cn.ixdania.admobgensdk.biz.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.R;
import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenAdListener;
import cn.ixdania.admobgensdk.util.AdImageLoader;

/**
 * The container of a platform that draws its own image ads (the house network's splash and banner).
 * showAd fills it with the ad's image, records the exposure and tells the listener; a tap on the image
 * is a click when the subclass takes it. Subclasses say where an ad's image is and how exposure and
 * clicks are recorded.
 */
public abstract class ADMobGenImageCustomBase<A extends IADMobGenAd, L extends ADMobGenAdListener> extends RelativeLayout {

    private A adMobGenAd;
    private L listener;
    private ImageView topClickView;

    public ADMobGenImageCustomBase(Context context) {
        super(context);
    }

    protected abstract String getLogTag();

    /** The image URL of the ad. */
    public abstract String showImage(Object ad);

    /** True when the click was taken. */
    public abstract boolean clickAdImp(Object ad, View topView);

    public abstract void onADExposureImp(Object ad);

    /** Tells the listener that the ad is shown. */
    protected abstract void onADExposure(L listener);

    public void setAdMobGenAd(A adMobGenAd) {
        this.adMobGenAd = adMobGenAd;
    }

    public void setAdMobGenAdListener(L listener) {
        this.listener = listener;
    }

    /** The view that shows the ad and takes its clicks; null until an ad is shown. */
    public View getTopClickView() {
        return topClickView;
    }

    public void showAd(final Object ad) {
        if (adMobGenAd == null || adMobGenAd.isDestroy()) {
            return;
        }
        topClickView = new ImageView(getContext());
        topClickView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        topClickView.setBackgroundResource(R.color.admob_ad_placeholder);
        topClickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickAdImp(ad, v) && listener != null) {
                    listener.onADClick();
                }
            }
        });
        addView(topClickView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        AdImageLoader.load(topClickView, showImage(ad), getLogTag());
        onADExposureImp(ad);
        if (listener != null) {
            onADExposure(listener);
        }
    }

    public void destroy() {
        removeAllViews();
        topClickView = null;
        listener = null;
        adMobGenAd = null;
    }
}
