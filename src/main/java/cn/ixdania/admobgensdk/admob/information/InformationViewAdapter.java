/*
 * Wraps a loaded feed ad in an InformationAdapter view and exposes it through the information-view
 * interface. The constructor builds the view only when the callback and both information objects
 * it returns exist and are not destroyed. Otherwise the view stays null, so getInformationAdView
 * returns null and render, exposure and destroy do nothing. The adapter reports no video and
 * ignores any video listener.
 */
package cn.ixdania.admobgensdk.admob.information;

import zalverio.library.bean.AdmAdBean;
import zalverio.library.business.AdmAd;

import android.view.View;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenVideoListener;
import cn.ixdania.admobgensdk.admob.adapter.InformationAdapter;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationView;

public class InformationViewAdapter implements IADMobGenInformationView {
    private InformationAdapter informationView;

    public InformationViewAdapter(AdmAd admAd, AdmAdBean admAdBean, IADMobGenInformationAdCallBack iadMobGenInformationAdCallBack) {
        if (iadMobGenInformationAdCallBack == null ||
                iadMobGenInformationAdCallBack.getAdMobGenInformation() == null ||
                iadMobGenInformationAdCallBack.getAdMobGenInformation().isDestroy() ||
                iadMobGenInformationAdCallBack.getIadMobGenInformation() == null ||
                iadMobGenInformationAdCallBack.getIadMobGenInformation().isDestroy()) {
            return;
        }

        // The view uses the application context of the callback's information object. It then
        // receives the ad type, the platform name, the library ad, the ad parameter and the
        // callback.
        informationView = new InformationAdapter(iadMobGenInformationAdCallBack.getAdMobGenInformation().getApplicationContext());
        informationView.setInfromationAdType(iadMobGenInformationAdCallBack.getAdMobGenInformation().getInformationAdType());
        informationView.setPlatfromstr(getSdkName());
        informationView.setAdmAd(admAd);
        informationView.setAdMobGenAd(iadMobGenInformationAdCallBack.getAdMobGenInformation().getParam());
        informationView.setADMobGenInformationAdCallBack(iadMobGenInformationAdCallBack);
        // The data bean is set last, after every other setter has run.
        informationView.setData(admAdBean);
    }

    @Override
    public View getInformationAdView() {
        return informationView;
    }

    @Override
    public void render() {
        if (informationView != null) {
            informationView.render();
        }
    }

    @Override
    public void onExposured() {
        if (informationView != null) {
            informationView.exposure();
        }
    }

    @Override
    public void destroy() {
        if (informationView != null) {
            informationView.destroy();
        }
    }

    @Override
    public String getSdkName() {
        return "AdMob";
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public void setADMobGenVideoListener(ADMobGenVideoListener adLitener) {

    }


}
