/*
 * Adapts one Baidu native response to the SDK's information view. An anonymous
 * ADMobGenInformationCustomBase takes title, description and image from the response and passes
 * clicks and impressions back to it. render, exposure and destroy reach that view only when it
 * exists.
 */
package cn.ixdania.admobgensdk.baidu.entity;

import android.view.View;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenVideoListener;
import cn.ixdania.admobgensdk.biz.widget.information.ADMobGenInformationCustomBase;
import cn.ixdania.admobgensdk.entity.ADMobGenInformationEntity;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationView;

import com.baidu.c.a.b_2;

/**
 * A Baidu native ad drawn by the SDK: its exposure and clicks are recorded with Baidu. With no live
 * information ad the view stays null.
 */
public class BaiduInformationAd implements IADMobGenInformationView {
    private ADMobGenInformationCustomBase view;

    public BaiduInformationAd(final b_2 response, IADMobGenInformationAdCallBack callBack) {
        // Without a callback, or with a missing or destroyed information ad, no view is built, and
        // every later call finds view null and does nothing.
        if (callBack == null || callBack.getAdMobGenInformation() == null || callBack.getAdMobGenInformation().isDestroy()) {
            return;
        }
        view = new ADMobGenInformationCustomBase(callBack.getAdMobGenInformation().getActivity()) {
            @Override
            protected String getLogTag() {
                return "Information_baidu";
            }

            @Override
            public ADMobGenInformationEntity getInformationEntity(Object data) {
                // The entity is rebuilt from the response on each call.
                return new ADMobGenInformationEntity(response.getTitle(), response.getDesc(), response.getImageUrl(), false);
            }

            @Override
            public boolean clickAdImp(Object data, View topView) {
                // The click is handed to Baidu together with the view that was touched.
                response.handleClick(topView);
                return true;
            }

            @Override
            public void onExposure(Object data) {
                // The impression is recorded against the view that takes clicks.
                response.recordImpression(getTopClickView());
            }
        };
        // Setup ends with setData, after type, platform name, ad and callback are in place.
        view.setInfromationAdType(callBack.getAdMobGenInformation().getInformationAdType());
        view.setPlatfromstr(getSdkName());
        view.setAdMobGenAd(callBack.getAdMobGenInformation());
        view.setADMobGenInformationAdCallBack(callBack);
        view.setData(response);
    }

    @Override
    public View getInformationAdView() {
        return view;
    }

    @Override
    public String getSdkName() {
        return "baidu";
    }

    @Override
    public void render() {
        if (view != null) {
            view.render();
        }
    }

    @Override
    public void onExposured() {
        if (view != null) {
            view.exposure();
        }
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    /**
     * Empty, since these ads are never video.
     */
    @Override
    public void setADMobGenVideoListener(ADMobGenVideoListener listener) {
    }

    @Override
    public void destroy() {
        if (view != null) {
            view.destroy();
        }
    }
}
