/*
 * Adapts a platform's information-feed callback to the app's ADMobGenInformation listener. A
 * received platform view is checked, placed inside the information object's own view and
 * registered on it. The listener is then handed that information object, not the platform view.
 * Success, display and click are each reported at most once per wrapper, and the first display is
 * also stored in the exposure recorder. Each forward needs both the outer ad and the information
 * object alive and a listener set.
 */
package cn.ixdania.admobgensdk.biz.listener;

import android.view.ViewGroup;

import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;
import cn.ixdania.admobgensdk.biz.exposure.ExposureRecorder;
import cn.ixdania.admobgensdk.biz.entity.information.ADMobGenInformationImp;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationView;

import java.lang.ref.WeakReference;

public class InformationAdWrapper implements IADMobGenInformationAdCallBack {
    private IADMobGenInformation information;
    private WeakReference<ADMobGenInformation> infoRef;
    protected String adPosId;
    protected String sdkName;
    private IADMobGenConfiguration configuration;
    private boolean exposed;
    private boolean clicked;
    private boolean successReported;

    public InformationAdWrapper(ADMobGenInformation info, IADMobGenInformation information, IADMobGenConfiguration configuration) {
        infoRef = new WeakReference<>(info);
        this.information = information;
        this.configuration = configuration;
        if(configuration != null) this.sdkName = configuration.getSdkName();
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }


    @Override
    public void onADFailed(String error) {
        if (hasListener()) {
            infoRef.get().getListener().onADFailed(sdkName + "_" + error);
        }
    }

    @Override
    public void onADReceiv(IADMobGenInformationView informationView) {


        // A view counts as valid only when both the callback object and its ad view are non-null
        // and the information object is not destroyed. Success is reported on the first valid view
        // only.
        if(informationView != null && informationView.getInformationAdView() != null && !information.isDestroy())
        {

            if(!successReported) {
                AdReporter.report(sdkName, adPosId, "success");
                successReported = true;
            }
        }
        else{
            // An invalid view reaches the listener as a failure, and the method returns before
            // anything is attached.
            if(hasListener())
                infoRef.get().getListener().onADFailed("empty information data");
            return;
        }
        // A second check covers the container: the outer ad must still be alive, and the
        // information object must have its own view to hold the platform view.
        if (infoRef != null && infoRef.get() != null && !infoRef.get().isDestroy() && information != null && information.getInformationAdView()!= null && !information.isDestroy()) {
            // The platform view is attached only when the container is a ViewGroup. In any other
            // case the listener below is still told the ad was received.
            if(information.getInformationAdView() instanceof ViewGroup)
            {
                ((ViewGroup)information.getInformationAdView()).addView(informationView.getInformationAdView());
            }
            if(information instanceof ADMobGenInformationImp)
            {
                ((ADMobGenInformationImp)information).addIADMobGenInformationView(informationView);
            }
            // The listener gets the information object held by this wrapper, not the platform
            // view.
            if (hasListener())
                infoRef.get().getListener().onADReceiv(information);
        } else {
            if (hasListener())
                infoRef.get().getListener().onADFailed("empty information view");
        }
    }

    @Override
    public void onADExposure() {
        // Only the first exposure is reported and recorded; the listener hears every exposure.
        if (!exposed) {
            AdReporter.report(sdkName, adPosId, "display");
            ExposureRecorder.getInstance().record(adPosId);
            exposed = true;
        }
        if (hasListener())
            infoRef.get().getListener().onADExposure(information);
    }

    @Override
    public void onADClick() {
        if (!clicked) {
            AdReporter.report(sdkName, adPosId, "click");
            clicked = true;
        }
        if (hasListener())
            infoRef.get().getListener().onADClick(information);
    }

    @Override
    public ADMobGenInformation getAdMobGenInformation() {
        return infoRef == null ? null : infoRef.get();
    }

    @Override
    public IADMobGenInformation getIadMobGenInformation() {
        return information;
    }

    @Override
    public IADMobGenConfiguration getConfiguration() {
        return configuration;
    }

    public boolean hasListener() {
        // This also requires the information object to be present and not destroyed, so forwarding
        // stops once either object is destroyed.
        return isAlive() && infoRef.get().getListener() != null && information != null && !information.isDestroy();
    }

    public boolean isAlive() {
        return infoRef != null && infoRef.get() != null && !infoRef.get().isDestroy();
    }
}
