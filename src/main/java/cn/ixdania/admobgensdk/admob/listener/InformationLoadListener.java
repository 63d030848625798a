/*
 * Turns feed ad load results into callback calls. A non-null bean is wrapped in a new
 * InformationViewAdapter and passed to onADReceiv, while failure or null data reports a failure
 * message.
 */
package cn.ixdania.admobgensdk.admob.listener;

import zalverio.library.bean.AdmAdBean;
import zalverio.library.business.AdmAd;
import zalverio.library.event.AdLoadListener;

import cn.ixdania.admobgensdk.admob.information.InformationViewAdapter;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;

public class InformationLoadListener implements AdLoadListener {
    private final IADMobGenInformationAdCallBack callback;
    private final AdmAd admAd;

    public InformationLoadListener(AdmAd admAd, IADMobGenInformationAdCallBack callback) {
        this.admAd = admAd;
        this.callback = callback;
    }


    @Override
    public void onSuccess(AdmAdBean data) {

        if (callback != null) {
            if (data == null) {
                callback.onADFailed("get ad empty!!");
                return;
            }

            // The adapter is handed over even when its constructor left the view null because the
            // callback's information objects were missing or destroyed.
            InformationViewAdapter adapter = new InformationViewAdapter(admAd, data, callback);
            callback.onADReceiv(adapter);
        }
    }

    @Override
    public void onFailed() {
        if (callback != null) {
            callback.onADFailed("get ad failed!!");
        }
    }
}
