/*
 * Read access to an app ID, ad unit IDs per format, a turn value and the SDK name, plus a flow ad
 * type setter.
 */
package cn.ixdania.admobgensdk.entity;

//类说明：配置接口类
public interface IADMobGenConfiguration {
    String getAppId();

    String getSplashId();

    String getBannerId();

    String getNativeId();

    String getRewardVodId();

    int getTurn();

    void setFlowAdType(int flowAdType);

    String getSdkName();
}
