/*
 * Translates each download-state event from the Toutiao SDK into one boolean passed to
 * updateDownloadState: true for idle, paused and failed, and false for active, finished and
 * installed. The base updateDownloadState is empty, so an instance created directly, as the ad
 * listeners here do, records nothing.
 */
package cn.ixdania.admobgensdk.toutiao.listener;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

public class AppDownloadStateListener implements TTAppDownloadListener {

    @Override
    public void onIdle() {
        updateDownloadState(true);
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        updateDownloadState(false);
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        updateDownloadState(true);
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        updateDownloadState(true);
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        updateDownloadState(false);
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        updateDownloadState(false);
    }

    /**
     * 下载状态变化回调，供子类覆盖
     */
    protected void updateDownloadState(boolean enable) {

    }
}
