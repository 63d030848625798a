/*
 * Adapts Baidu banner view events to the SDK banner listener: each event (ready, show, click,
 * failure, close) is forwarded to the matching ADMobGenBannerAdListener call, and every forward is
 * skipped when the listener given to the constructor is null.
 */
package cn.ixdania.admobgensdk.baidu.callback;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;

import org.json.JSONObject;

public class BaiduBannerAdCallback implements AdViewListener {
    private final ADMobGenBannerAdListener listener;

    public BaiduBannerAdCallback(ADMobGenBannerAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdReady(AdView adView) {
        if (canCallBack()) {
            listener.onADReceiv();
        }
    }

    @Override
    public void onAdShow(JSONObject jsonObject) {
        if (canCallBack()) {
            listener.onADExposure();
        }
    }

    @Override
    public void onAdClick(JSONObject jsonObject) {
        if (canCallBack()) {
            listener.onADClick();
        }
    }

    @Override
    public void onAdFailed(String reason) {
        if (canCallBack()) {
            listener.onADFailed(reason);
        }
    }

    @Override
    public void onAdSwitch() {
        // no op
    }

    @Override
    public void onAdClose(JSONObject jsonObject) {
        if (canCallBack()) {
            listener.onAdClose();
        }
    }

    /**
     * Guard used by each forwarding method; the listener field is final, so the answer never
     * changes for one instance.
     */
    public boolean canCallBack() {
        return listener != null;
    }
}
