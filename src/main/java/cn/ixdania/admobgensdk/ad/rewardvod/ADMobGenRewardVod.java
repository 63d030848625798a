/*
 * Reward-video ad entry point built on the shared base ad, constructed with the value 1011.
 * Loading starts a request through the base loader, or reports a failure to the listener when no
 * loader exists. It can also tell whether the hosting activity asked for a landscape orientation.
 */
package cn.ixdania.admobgensdk.ad.rewardvod;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenRewardVodAdListener;
import cn.ixdania.admobgensdk.biz.base.BaseAd;

/**
 * 奖励视频
 */
public final class ADMobGenRewardVod extends BaseAd<SimpleADMobGenRewardVodAdListener, ADMobGenRewardVod> {


	public ADMobGenRewardVod(Activity activity) {
		super(activity, 1011);
	}

	//---代理实现类接管方法-Begin---
	@Override
	public void setListener(SimpleADMobGenRewardVodAdListener listener) {
		super.setListener(listener);
	}

	@Override
	public SimpleADMobGenRewardVodAdListener getListener() {
		return super.getListener();
	}

	@Override
	public final void loadAd() {
		// The base load runs first and adLoader is read only afterwards, so a null loader leads to
		// onADFailed instead of a request.
		super.loadAd();

		if(adLoader != null){
			adLoader.requestAd();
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
		// The listener is cleared after the base destroy, so callbacks that arrive later find no
		// listener.
		super.destroy();
		setListener(null);
	}

	public boolean isHorizontal(){
		
		// A missing activity counts as not landscape.
		if(activity ==null)
			return false;
		int ori = activity.getRequestedOrientation();
		// Only these three landscape constants give true; portrait, sensor, user and unspecified
		// orientations all give false.
		if(ori==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || ori==ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE||ori==ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
			return true;
		}
		return false;
	}

	@Override
	public ADMobGenRewardVod getParam() {
		return this;
	}
}
