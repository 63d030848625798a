/*
 * Manages one banner slot whose container and current adapter persist across calls.
 * createBannerContainer lazily builds a white, full-size RelativeLayout. loadAd tears down any
 * previous BannerAdapter and puts a new one into the container. It then inserts the container into
 * the ad's parameter view when that view is a ViewGroup, and starts an AdmAd banner load whose
 * results go to a BannerLoadListener. For a null or destroyed ad, createBannerContainer returns
 * whatever container is cached, possibly null.
 */
package cn.ixdania.admobgensdk.admob.banner;

import zalverio.library.business.AdmAd;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.banner.ADMobGenBannerView;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.admob.adapter.BannerAdapter;
import cn.ixdania.admobgensdk.admob.listener.BannerLoadListener;
import cn.ixdania.admobgensdk.entity.IADMobGenBannerAdController;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;

public class ADMobGenBannerAdControllerImp implements IADMobGenBannerAdController {

    private BannerAdapter bannerAdapter;
    private RelativeLayout bannerContainer;

    @Override
    public RelativeLayout createBannerContainer(IADMobGenAd ad) {
        if (ad != null && !ad.isDestroy()) {
            if (bannerContainer == null) {
                bannerContainer = new RelativeLayout(ad.getActivity());
                bannerContainer.setBackgroundColor(Color.WHITE);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                bannerContainer.setLayoutParams(lp);
                // Setting even an empty click listener makes the container clickable, so taps on
                // it are consumed instead of reaching views behind it.
                bannerContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
        return bannerContainer;
    }

    @Override
    public boolean loadAd(IADMobGenAd ad, RelativeLayout adContainer, IADMobGenConfiguration configuration, ADMobGenBannerAdListener listener) {
        if (adContainer == null) {
            return false;
        }
        // A caller-supplied container replaces the cached one, and later loads reuse it.
        if (adContainer != bannerContainer) {
            bannerContainer = adContainer;
        }
        // The container is detached from any old parent first, so adding it to the parameter view
        // below cannot fail because it already has a parent.
        final ViewParent parent = bannerContainer.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(bannerContainer);
        }
        // The old adapter is destroyed before the validity checks, so even a rejected load clears
        // the previous banner.
        destroyAd();
        if (ad == null || ad.isDestroy() || configuration == null) {
            return false;
        }
        bannerAdapter = new BannerAdapter(ad.getActivity());
        bannerAdapter.setAdMobGenAd((ADMobGenBannerView) ad);
        bannerAdapter.setAdMobGenAdListener(listener);
        AdmAd admAd = new AdmAd(ad.getActivity(), "BANNER");
        adContainer.addView(bannerAdapter);
        if (ad.getParam() instanceof ViewGroup) {
            ((ViewGroup) ad.getParam()).addView(adContainer, 0);
        }
        // The load starts before the adapter receives its AdmAd on the next line. Until then, the
        // adapter drops clicks and impressions.
        admAd.loadBannerData(new BannerLoadListener(ad, bannerAdapter, listener));
        bannerAdapter.setAdmAd(admAd);
        return true;
    }

    @Override
    public void destroyAd() {
        if (bannerAdapter != null) {
            // destroy releases the adapter's AdmAd. The adapter is then detached from its parent,
            // normally the banner container.
            bannerAdapter.destroy();
            final ViewParent parent = bannerAdapter.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(bannerAdapter);
            }
            bannerAdapter = null;
        }
    }
}
