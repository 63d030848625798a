/*
 * Receives the results of one request made through a c_2 object and passes them to the SDK
 * information-ad callback. A result either reports failure or wraps the first b_2 of the list in a
 * BaiduInformationAd. After either result, the c_2 stored in the shared map under the callback's
 * hash code is looked up, its a() is called and the entry is removed, so the map filled by
 * ADMobGenInformationAdControllerImp.loadAd drops that request.
 */
package cn.ixdania.admobgensdk.baidu.callback;

import android.text.TextUtils;

import cn.ixdania.admobgensdk.baidu.entity.BaiduInformationAd;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;

import com.baidu.c.a.a_2;
import com.baidu.c.a.b_2;
import com.baidu.c.a.c_2;

import java.util.List;
import java.util.Map;

public class BaiduInformationAdCallback implements c_2.a_2 {
    private final IADMobGenInformationAdCallBack callBack;
    /**
     * Shared with the controller that created this callback; when null, results are still
     * delivered but nothing is released.
     */
    private final Map<String, c_2> adControllers;

    public BaiduInformationAdCallback(IADMobGenInformationAdCallBack callBack, Map<String, c_2> adControllers) {
        this.callBack = callBack;
        this.adControllers = adControllers;
    }

    @Override
    public void a(a_2 errorCode) {
        if (canCallBack()) {
            // A fixed message stands in when the error name is empty.
            callBack.onADFailed(TextUtils.isEmpty(errorCode.name()) ? "empty information data" : errorCode.name());
            // The key must be built exactly as in ADMobGenInformationAdControllerImp.loadAd, or
            // the stored c_2 is never found.
            String mapKey = "" + callBack.hashCode();
            releaseController(mapKey);
        }
    }

    @Override
    public void a(List<b_2> list) {
        if (canCallBack()) {
            // Only the first element is used; a null or empty list, or a null first element,
            // counts as a failure.
            if (list == null || list.isEmpty() || list.get(0) == null) {
                callBack.onADFailed("empty information data");
            } else {
                b_2 data = list.get(0);
                BaiduInformationAd ad = new BaiduInformationAd(data, callBack);
                callBack.onADReceiv(ad);
            }
            String mapKey = "" + callBack.hashCode();
            releaseController(mapKey);
        }
    }

    public boolean canCallBack() {
        return callBack != null;
    }

    /**
     * Any exception from the lookup, a() or the removal is swallowed, so it never escapes the
     * result method after the callback has already been told.
     */
    private void releaseController(String mapKey) {
        try {
            if (adControllers == null) {
                return;
            }
            c_2 controller = adControllers.get(mapKey);
            if (controller != null) {
                controller.a();
                adControllers.remove(mapKey);
            }
        } catch (Exception e) {
            //  no op
        }
    }
}
