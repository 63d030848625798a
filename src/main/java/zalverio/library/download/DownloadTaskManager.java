/*
 * Keeps the process-wide map of download tasks keyed by stripped URL, plus the native ad whose key
 * and tracking URLs the download flow reads. DownloadController creates, looks up and removes
 * tasks through this single instance.
 */
package zalverio.library.download;

import zalverio.library.bean.AdmNativeAd;
import zalverio.library.download.task.DownloadTask;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载任务管理
 */
public class DownloadTaskManager {
    private static DownloadTaskManager instance;
    //控制器缓存下载任务
    private Map<String, DownloadTask> tasks = new HashMap<>();
    private AdmNativeAd nativeAd;

    private DownloadTaskManager() {
    }

    public static DownloadTaskManager getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskManager.class) {
                if (instance == null) {
                    instance = new DownloadTaskManager();
                }
            }
        }
        return instance;
    }

    public String stripApkSuffix(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.contains(".apk") && !url.endsWith(".apk")) {
            url = url.substring(0, url.indexOf(".apk"));
        }
        return url;
    }

    public DownloadTask getTask(String downloadUrl) {
        return tasks.get(downloadUrl);
    }

    public DownloadTask createTask(String downloadUrl, String adKey, String fileName) {
        DownloadTask task = new DownloadTask(downloadUrl, fileName);
        task.addAdKey(adKey);
        // A task created with a null URL is returned but never cached, so getTask cannot find it.
        if (downloadUrl != null) {
            tasks.put(downloadUrl, task);
        }
        return task;
    }

    public void removeTask(String downloadUrl) {
        if (downloadUrl != null) {
            tasks.remove(downloadUrl);
        }
    }

    public AdmNativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(AdmNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

}
