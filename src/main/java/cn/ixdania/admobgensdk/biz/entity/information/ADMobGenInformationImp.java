/*
 * Wraps one information ad for the app as a fan-out. Platform ad views are added one by one, and
 * render, exposure, the video listener, destroy and isVideo go to all of them.
 * getInformationAdView returns one FrameLayout created on the activity of the owning
 * ADMobGenInformation.
 */
package cn.ixdania.admobgensdk.biz.entity.information;

import android.view.View;
import android.widget.FrameLayout;

import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenVideoListener;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationView;

import java.util.ArrayList;
import java.util.List;

/**
 * One loaded information ad as the app gets it: a container view holding the platform's ad views, which
 * render, exposure, the video listener and destroy are passed on to.
 */
public class ADMobGenInformationImp implements IADMobGenInformation {
    private final ADMobGenInformation information;
    private final FrameLayout container;
    private final List<IADMobGenInformationView> views = new ArrayList<>();
    private int informationAdType;
    private boolean destroyed;

    public ADMobGenInformationImp(ADMobGenInformation information) {
        this.information = information;
        // The ad type starts as the owning ad's style and can be replaced through
        // setInformationAdType.
        this.informationAdType = information.getInformationAdType();
        container = new FrameLayout(information.getActivity());
    }

    public void addIADMobGenInformationView(IADMobGenInformationView view) {
        views.add(view);
    }

    public void setInformationAdType(int informationAdType) {
        this.informationAdType = informationAdType;
    }

    @Override
    public void onExposured() {
        for (IADMobGenInformationView view : views) {
            view.onExposured();
        }
    }

    @Override
    public void setADMobGenVideoListener(ADMobGenVideoListener listener) {
        for (IADMobGenInformationView view : views) {
            view.setADMobGenVideoListener(listener);
        }
    }

    @Override
    public void destroy() {
        for (IADMobGenInformationView view : views) {
            view.destroy();
        }
        views.clear();
        container.removeAllViews();
        // After destroy the views list is empty, so later render, exposure or listener calls do
        // nothing.
        destroyed = true;
    }

    @Override
    public boolean isDestroy() {
        // Destroying the owning ADMobGenInformation also makes this report destroyed, even if
        // destroy was never called here.
        return destroyed || information.isDestroy();
    }

    @Override
    public View getInformationAdView() {
        return container;
    }

    @Override
    public void render() {
        for (IADMobGenInformationView view : views) {
            view.render();
        }
    }

    @Override
    public int getInformationAdType() {
        return informationAdType;
    }

    @Override
    public boolean isVideo() {
        for (IADMobGenInformationView view : views) {
            if (view.isVideo()) {
                return true;
            }
        }
        // With no views, as after destroy, the ad is not a video.
        return false;
    }
}
