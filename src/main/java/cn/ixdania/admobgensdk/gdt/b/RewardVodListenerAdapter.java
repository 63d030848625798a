/*
 * Relays Tencent rewarded video events to the SDK's rewarded video callback, passing the
 * GDTRewardVod wrapper as the subject of each event. Load is the only event that also notifies the
 * wrapper itself, and it does so before the callback is told. Cache, exposure, reward, click,
 * completion and close map one to one. The show event is ignored, and errors are reported as
 * failures.
 */
package cn.ixdania.admobgensdk.gdt.b;

import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdCallBack;
import cn.ixdania.admobgensdk.gdt.rewardvod.GDTRewardVod;

import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

public class RewardVodListenerAdapter implements RewardVideoADListener {

    private final GDTRewardVod rewardVod;
    private final IADMobGenRewardVodAdCallBack callback;

    public RewardVodListenerAdapter(GDTRewardVod rewardVod,
                                    IADMobGenRewardVodAdCallBack callback) {
        this.rewardVod = rewardVod;
        this.callback = callback;
    }

    /**
     * 广告物料加载完成的回调
     */
    @Override
    public void onADLoad() {
        // The wrapper's onADLoad runs first, so the object handed to onADReceiv has already seen
        // the load. Each of the two calls is skipped on its own when its target is null.
        if (rewardVod != null) {
            rewardVod.onADLoad();
        }
        if (callback != null) {
            callback.onADReceiv(rewardVod);
        }
    }

    /**
     * 视频素材缓存成功
     */
    @Override
    public void onVideoCached() {
        if (callback != null) {
            callback.onVideoCached(rewardVod);
        }
    }

    /**
     * 广告展示时的回调
     */
    @Override
    public void onADShow() {

    }

    /**
     * 激励视频曝光回调
     */
    @Override
    public void onADExpose() {
        if (callback != null) {
            callback.onADExposure(rewardVod);
        }
    }

    /**
     * 激励视频触发激励回调
     */
    @Override
    public void onReward() {
        if (callback != null) {
            callback.onReward(rewardVod);
        }
    }

    /**
     * 广告被点击时的回调
     */
    @Override
    public void onADClick() {
        if (callback != null) {
            callback.onADClick(rewardVod);
        }
    }

    /**
     * 视频播放完毕时的回调
     */
    @Override
    public void onVideoComplete() {
        if (callback != null) {
            callback.onVideoComplete(rewardVod);
        }
    }

    /**
     * 广告关闭回调
     */
    @Override
    public void onADClose() {
        if (callback != null) {
            callback.onADClose(rewardVod);
        }
    }

    /**
     * 当广告加载或播放出现错误时的回调
     *
     * @param error 错误信息
     */
    @Override
    public void onError(AdError error) {
        if (callback != null) {
            // A null error is reported as the fixed text "video error".
            callback.onADFailed(error == null ? "video error" : error.getErrorMsg());
        }
    }
}
