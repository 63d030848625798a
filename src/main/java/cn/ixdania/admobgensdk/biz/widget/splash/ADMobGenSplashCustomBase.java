package cn.ixdania.admobgensdk.biz.widget.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.R;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.ad.splash.ADMobGenSplashView;
import cn.ixdania.admobgensdk.util.AdLog;

import java.io.InputStream;
import java.net.URL;

/**
 * The splash container of a platform that draws its own ads (the house network). showAd fills it with
 * the ad's image, records the exposure and tells the listener; a tap on the image is a click when the
 * subclass takes it. Subclasses say where an ad's image is and how exposure and clicks are recorded.
 */
public abstract class ADMobGenSplashCustomBase extends RelativeLayout {

    private ADMobGenSplashView adMobGenAd;
    private ADMobGenSplashAdListener listener;
    private ImageView topClickView;

    public ADMobGenSplashCustomBase(Context context) {
        super(context);
    }

    protected abstract String getLogTag();

    /** The image URL of the ad. */
    public abstract String showImage(Object ad);

    /** True when the click was taken. */
    public abstract boolean clickAdImp(Object ad, View topView);

    public abstract void onADExposureImp(Object ad);

    public void setAdMobGenAd(ADMobGenSplashView adMobGenAd) {
        this.adMobGenAd = adMobGenAd;
    }

    public void setAdMobGenAdListener(ADMobGenSplashAdListener listener) {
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
        loadImage(topClickView, showImage(ad));
        onADExposureImp(ad);
        if (listener != null) {
            listener.onADExposure();
        }
    }

    private void loadImage(final ImageView view, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    AdLog.log(getLogTag() + " image not loaded: " + e);
                }
            }
        }).start();
    }

    public void destroy() {
        removeAllViews();
        topClickView = null;
        listener = null;
        adMobGenAd = null;
    }
}
