/*
 * Splash ad view that sizes itself from a height rate when it is built. A rate from 0.75 to 1
 * takes that share of the screen height, and any other rate falls back to 0.75. A rate of -1, or a
 * result not below the display's pixel height, fills the parent instead. The view keeps a timeout,
 * five seconds by default, and on destroy it clears its listener, runs the base teardown and
 * removes its children.
 */
package cn.ixdania.admobgensdk.ad.splash;

import android.app.Activity;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.biz.widget.BaseWidget;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;

/**
 * 开屏广告
 */
public final class ADMobGenSplashView extends BaseWidget<ADMobGenSplashAdListener, ADMobGenSplashView> {

	public ADMobGenSplashView(Activity activity) {
		this(activity, 0.75);//响应比0.75~1
	}

	/**
	 * 开屏广告显示接口
	 *
	 * @param heightRate 响应比；当响应比为-1的时候开屏广告全屏展示,范围在（0.75 ~ 1）
	 */
	public ADMobGenSplashView(Activity activity, double heightRate) {
		super(activity, 1000);
		setTimeout(5 * 1000);

		int height;
		int totalHeight = ADMobGenSDK.instance().getScreenHeight(activity);
		// Example with a 2000 px screen: a rate of 0.9 gives 1800, while a rate of -1 or 2 gives
		// 1500 before the full-screen check.
		if (heightRate >= 0.75 && heightRate <= 1) {
			height = (int) (totalHeight * heightRate);
		} else {
			height = (int) (totalHeight * 0.75);
		}
		// The two heights come from different sources, the SDK screen height and the display
		// metrics, so a computed height can reach the display height and force full screen.
		if (height < getResources().getDisplayMetrics().heightPixels) {
			// Only -1 triggers full screen here; other out-of-range rates keep the 0.75 height.
			if (-1 != heightRate) {
				this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
				return;
			}
		}
		this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	//---代理实现类接管方法-Begin---
	@Override
	public void setListener(ADMobGenSplashAdListener listener) {
		super.setListener(listener);
	}

	@Override
	public ADMobGenSplashAdListener getListener() {
		return super.getListener();
	}

	@Override
	public final void loadAd() {
		super.loadAd();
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
		setListener(null);
		super.destroy();
		removeAllViews();
	}

	private long timeout;

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public long getTimeout() {
		return timeout;
	}

	@Override
	public final ADMobGenSplashView getParam() {
		return this;
	}
}
