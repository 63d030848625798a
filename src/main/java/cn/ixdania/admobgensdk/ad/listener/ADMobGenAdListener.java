/*
 * Callbacks every ad kind reports to the app: failure with a message, receipt, click and close.
 */
package cn.ixdania.admobgensdk.ad.listener;

// 类说明：广告回调
public interface ADMobGenAdListener {
    void onADFailed(String error);

    void onADReceiv();

    void onADClick();

    void onAdClose();
}
