package cn.ixdania.admobgensdk.ad.nativead;

import android.app.Activity;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeListener;
import cn.ixdania.admobgensdk.biz.base.BaseAd;

/**
 * 信息流广告
 */
public final class ADMobGenNative extends BaseAd<ADMobGenNativeListener, ADMobGenNative> {

	private int imageWidth;
	private int imageHeight;

	public ADMobGenNative(Activity activity) {
		super(activity, 2000);
	}

	public void setAdImageWidthHeight(int width, int height) {
		this.imageWidth = width;
		this.imageHeight = height;
	}
	
	public int getAdImageWidth() {
		return imageWidth;
	}

	public int getAdImageHeight() {
		return imageHeight;
	}

	//---代理实现类接管方法-Begin---
	@Override
	public void setListener(ADMobGenNativeListener listener) {
		super.setListener(listener);
		
	}

	@Override
	public ADMobGenNativeListener getListener() {
		return super.getListener();
	}

	@Override
	public final void loadAd() {
		// With no count given, the load asks for one ad.
		loadAd(1);
	}

	/**
	 * @param count 广告数量
	 */
	public final void loadAd(int count){
		// The base load runs before adLoader is checked. If adLoader is null, the
		// listener, when set, gets a failure instead of a load.
		super.loadAd();

		if(adLoader != null){
			adLoader.loadAd(count);
		}else {
			if (getListener() != null){
				getListener().onADFailed("create mobAdHelper error");
			}
		}
	}

	@Override
	public final boolean isDestroy() {
		return super.isDestroy();
	}
	
	@Override
	public final android.app.Activity getActivity() {
		return super.getActivity();
	}
	//---代理实现类接管方法-End---

	@Override
	public void destroy() {
		super.destroy();
		setListener(null);
	}

	@Override
	public ADMobGenNative getParam() {
		return this;
	}
}
