/*
 * Starts Baidu information-ad requests and tracks each pending c_2 in a concurrent map keyed by
 * the callback's hash code. loadAd builds a c_2 with a BaiduInformationAdCallback that shares the
 * map, passes it an f_2 built with a(1), then stores it. The callback removes and releases its
 * entry when a result arrives, and destroyAd releases whatever is left.
 */
package cn.ixdania.admobgensdk.baidu.information;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.baidu.callback.BaiduInformationAdCallback;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdController;

import com.baidu.c.a.c_2;
import com.baidu.c.a.f_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ADMobGenInformationAdControllerImp implements IADMobGenInformationAdController {
    /**
     * A ConcurrentHashMap lets the callback's removal and destroyAd's iteration overlap without a
     * ConcurrentModificationException.
     */
    private Map<String, c_2> controllers;
    
    public ADMobGenInformationAdControllerImp() {
        controllers = new ConcurrentHashMap<>();
    }

    @Override
    public boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration, IADMobGenInformationAdCallBack callBack) {
        if (ad == null || ad.isDestroy() || configuration == null || callBack == null) {
            return false;
        }
        c_2 adController = new c_2(ad.getActivity(),
                configuration.getNativeId(),
                new BaiduInformationAdCallback(callBack, controllers));

        f_2 adParams = new f_2.a_2().a(1).a();
        adController.a(adParams);
        // Two loads with the same callback produce the same key, so the later put replaces the
        // earlier entry.
        String mapKey = "" + callBack.hashCode();
        controllers.put(mapKey, adController);
        return true;
    }

    @Override
    public void destroyAd() {
        try {
            for (Map.Entry<String, c_2> entry : controllers.entrySet()) {
                c_2 controller = entry.getValue();
                controller.a();
            }
            controllers.clear();
        } catch (Exception e) {
            // no op
        }
    }
}
