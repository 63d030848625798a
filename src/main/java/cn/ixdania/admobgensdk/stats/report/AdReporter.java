/*
 * Sends one ad event for a platform and ad position to the backend's report path through the
 * config manager.
 */
package cn.ixdania.admobgensdk.stats.report;

import cn.ixdania.admobgensdk.biz.manager.AdConfigManager;

import java.util.HashMap;
import java.util.Map;

// 类说明：广告事件上报 ("request", "success", "display", "click") to the ad backend
public final class AdReporter {
    private AdReporter() {
    }

    public static void report(String sdk, String adPosId, String event) {
        Map<String, String> params = new HashMap<>();
        // String.valueOf turns a null sdk or position into the text "null" rather than failing.
        params.put("sdk", String.valueOf(sdk));
        params.put("adPosId", String.valueOf(adPosId));
        params.put("event", event);
        AdConfigManager.getInstance().send("/admob/report", params);
    }
}
