/*
 * Creates and manages a single Tencent banner inside a full-size RelativeLayout container.
 * createBannerContainer builds that container once and then reuses it. loadAd adopts whatever
 * container it is given, detaches it from its current parent and destroys any previous banner. It
 * then builds a new banner, puts it in the container, inserts the container at the front of the
 * ad's parent view when that is a ViewGroup, and starts loading. destroyAd tears down the current
 * banner and removes it from the layout.
 */
package cn.ixdania.admobgensdk.gdt.banner;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.entity.IADMobGenBannerAdController;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.gdt.b.BannerListenerAdapter;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;

public class ADMobGenBannerAdControllerImp implements IADMobGenBannerAdController {

    private RelativeLayout container;

    private BannerView bannerView;

    @Override
    public RelativeLayout createBannerContainer(IADMobGenAd ad) {
        if (ad != null && !ad.isDestroy()) {
            // Only the first call with a live ad creates the container. If the ad is null or
            // destroyed and no container exists yet, this returns null.
            if (this.container == null) {
                this.container = new RelativeLayout(ad.getActivity());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                this.container.setLayoutParams(params);
                this.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 避免点击穿透
                    }
                });
            }
        }
        return this.container;
    }

    @Override
    public boolean loadAd(IADMobGenAd ad,
                          RelativeLayout container,
                          IADMobGenConfiguration configuration,
                          ADMobGenBannerAdListener listener) {
        if (container == null) {
            return false;
        }

        // The passed container replaces the stored one, so later calls to createBannerContainer
        // return it.
        if (container != this.container) {
            this.container = container;
        }

        ViewParent parent = this.container.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this.container);
        }

        // Detaching and destroying happen before the ad and configuration are checked. A false
        // result can therefore still leave the old banner gone and the container unattached.
        destroyAd();

        if (ad != null && !ad.isDestroy() && configuration != null) {
            this.bannerView = new BannerView(ad.getActivity(),
                    ADSize.BANNER,
                    configuration.getAppId(),
                    configuration.getBannerId());
            this.bannerView.setADListener(new BannerListenerAdapter(listener));
            this.bannerView.setRefresh(0);
            container.addView(this.bannerView);
            // Index 0 places the container first among the parent's children, so it is drawn
            // beneath the parent's existing views.
            if (ad.getParam() instanceof ViewGroup) {
                ((ViewGroup) ad.getParam()).addView(container, 0);
            }
            // Loading starts only after the banner is in the container. The method returns true
            // once the request is made, not when an ad arrives.
            this.bannerView.loadAD();
            return true;
        }

        return false;
    }

    @Override
    public void destroyAd() {
        // The banner is destroyed before it is removed from its parent. The field is then cleared,
        // so a second call does nothing.
        if (this.bannerView != null) {
            this.bannerView.destroy();
            ViewParent parent = this.bannerView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this.bannerView);
            }
            this.bannerView = null;
        }
    }
}
