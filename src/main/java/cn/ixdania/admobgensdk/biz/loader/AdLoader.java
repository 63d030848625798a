/*
 * Base for typed ad loaders: callers set the ad, then request or load it, and destroy lets each
 * subclass release its resources.
 */
package cn.ixdania.admobgensdk.biz.loader;

public abstract class AdLoader<T> {

    private boolean destroyed = false;

    public abstract void setAd(T ad);

    public abstract void requestAd();

    public abstract void loadAd(int count);

    public void destroy() {
        destroyed = true;
        onDestroy();
    }

    protected abstract void onDestroy();
}
