/*
 * Adapts the generic ad listener to native ads: the no-argument receive, click and close callbacks
 * are empty, and subclasses must handle the list, exposure and click versions that carry ads.
 */
package cn.ixdania.admobgensdk.ad.listener;

import cn.ixdania.admobgensdk.entity.IADMobGenNativeAd;

import java.util.List;

public abstract class ADMobGenNativeListener implements ADMobGenAdListener{
	protected String adPosId;
	
	@Override
	public void onADReceiv() {
		
	}
	
	public abstract void onADReceiv(List<IADMobGenNativeAd> ads);

	public abstract void onADExposure(IADMobGenNativeAd ad);

	
	public abstract void onADClick(IADMobGenNativeAd ad);


	@Override
	public void onADClick() {
		
	}

	@Override
	public void onAdClose() {
		
	}
}
