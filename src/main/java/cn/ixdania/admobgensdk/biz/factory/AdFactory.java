/*
 * Builds a new loader object for an integer ad type id on every call, so callers never share
 * loader state through this factory. The ids are compared one after another.
 */
package cn.ixdania.admobgensdk.biz.factory;

import cn.ixdania.admobgensdk.biz.loader.AdLoader;
import cn.ixdania.admobgensdk.biz.loader.BannerAdLoader;
import cn.ixdania.admobgensdk.biz.loader.InformationAdLoader;
import cn.ixdania.admobgensdk.biz.loader.InterstitialAdLoader;
import cn.ixdania.admobgensdk.biz.loader.NativeAdLoader;
import cn.ixdania.admobgensdk.biz.loader.RewardVodAdLoader;
import cn.ixdania.admobgensdk.biz.loader.SplashAdLoader;
import cn.ixdania.admobgensdk.biz.loader.SplashAdLoader2;

public class AdFactory {

    // Maps an ad type id to its loader; unknown ids give null
    public static AdLoader createLoader(int type) {
        if (1001 == type) {
            return new InterstitialAdLoader();
        } else if (1002 == type) {
            return new SplashAdLoader();
        } else if (1000 == type) {
            return new SplashAdLoader2();
        } else if (1011 == type) {
            return new RewardVodAdLoader();
        } else if (2000 == type) {
            return new NativeAdLoader();
        } else if (1003 == type) {
            return new BannerAdLoader();
        } else if (1004 == type) {
            return new InformationAdLoader();
        }
        return null;
    }
}
