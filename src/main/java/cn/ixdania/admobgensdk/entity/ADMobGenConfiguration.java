/*
 * Holds one platform's settings as a JSON object and reads each ad slot id and the turn value from
 * it by key on every call; the platform name is kept apart.
 */
package cn.ixdania.admobgensdk.entity;

import org.json.JSONObject;

// 类说明：一个平台的配置, as the ad backend gives it
public class ADMobGenConfiguration implements IADMobGenConfiguration {
    private final String sdkName;
    private final JSONObject json;
    private int flowAdType;

    public ADMobGenConfiguration(String sdkName, JSONObject json) {
        this.sdkName = sdkName;
        this.json = json;
    }

    @Override
    public String getAppId() {
        // optString gives an empty string, not null, when the key is absent; the other id getters
        // behave the same.
        return json.optString("appId");
    }

    @Override
    public String getSplashId() {
        return json.optString("splashId");
    }

    @Override
    public String getBannerId() {
        return json.optString("bannerId");
    }

    @Override
    public String getNativeId() {
        return json.optString("nativeId");
    }

    @Override
    public String getRewardVodId() {
        return json.optString("rewardVodId");
    }

    @Override
    public int getTurn() {
        // optInt gives 0 when the key is absent or cannot be read as a number.
        return json.optInt("turn");
    }

    @Override
    public void setFlowAdType(int flowAdType) {
        this.flowAdType = flowAdType;
    }

    @Override
    public String getSdkName() {
        return sdkName;
    }
}
