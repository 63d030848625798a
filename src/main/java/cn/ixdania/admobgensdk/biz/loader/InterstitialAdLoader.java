package cn.ixdania.admobgensdk.biz.loader;

/**
 * The loader of ad type 1001 (interstitial). The SDK has no interstitial ad or platform controller,
 * so there is nothing for it to load.
 */
public class InterstitialAdLoader extends AdLoader<Object> {
    @Override
    public void setAd(Object ad) {
    }

    @Override
    public void requestAd() {
    }

    @Override
    public void loadAd(int count) {
    }

    @Override
    protected void onDestroy() {
    }
}
