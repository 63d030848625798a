package cn.ixdania.admobgensdk.toutiao.view;

import android.view.View;
import android.view.ViewGroup;

import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.biz.widget.information.ADMobGenInformationCustomBase;
import cn.ixdania.admobgensdk.entity.ADMobGenInformationEntity;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;

/**
 * The view of a Toutiao feed ad drawn by the SDK. Toutiao itself records its exposure and clicks, on
 * the custom click view registered with it.
 */
public class ToutiaoInformationContainer extends ADMobGenInformationCustomBase {

    public ToutiaoInformationContainer(ADMobGenInformation information) {
        super(information.getActivity());
    }

    @Override
    protected String getLogTag() {
        return "Information_toutiao";
    }

    @Override
    public ADMobGenInformationEntity getInformationEntity(Object data) {
        TTFeedAd ad = (TTFeedAd) data;
        TTImage image = ad.getImageList() == null || ad.getImageList().isEmpty() ? null : ad.getImageList().get(0);
        return new ADMobGenInformationEntity(ad.getTitle(), ad.getDescription(), image == null ? null : image.getImageUrl(),
                ad.getImageMode() == 5);
    }

    @Override
    public boolean clickAdImp(Object data, View topView) {
        return false;
    }

    @Override
    public void onExposure(Object data) {
    }

    public ViewGroup getCustomClickView() {
        return (ViewGroup) getTopClickView();
    }

    /** The view that shows the ad's creative. */
    public View getWebView() {
        return getTopClickView();
    }
}
