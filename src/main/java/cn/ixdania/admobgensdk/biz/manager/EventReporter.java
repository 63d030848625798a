/*
 * Sends an ad type and its platform list to /admob/event through AdConfigManager.send, so nothing
 * goes out before init and no answer is read.
 */
package cn.ixdania.admobgensdk.biz.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 类说明：事件上报: which platforms an ad type tries, in order
public class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void reportPlatforms(String adType, List<String> platforms) {
        Map<String, String> params = new HashMap<>();
        params.put("adType", adType);
        // Joined with commas: a list of "a" and "b" is sent as "a,b".
        params.put("platforms", TextUtils.join(",", platforms));
        AdConfigManager.getInstance().send("/admob/event", params);
    }
}
