/*
 * Wraps one system DownloadManager download for a DownloadTask and drives its status through
 * DownloadCallback. enqueue sets status 0 and calls onDownloadStart. queryStatus, given a finished
 * download id, either sets 1, reports success and requests installation, or sets -1 and cancels.
 * onPackageAdded sets 2 when the installed package matches the APK. cancel is the exit path: it
 * calls onDownloadRelease, and afterwards queryStatus and onPackageAdded ignore the job.
 */
package zalverio.library.download.worker;

import zalverio.library.config.AdmAdConfig;
import zalverio.library.download.callback.DownloadCallback;
import zalverio.library.download.task.DownloadTask;
import zalverio.library.util.AppUtil;
import zalverio.library.util.ToastUtil;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 下载任务
 *
 */
public class DownloadJob {
    private final DownloadCallback listener;
    private final DownloadTask task;

    /**
     * Null before enqueue and again after cancel; queryStatus treats null as an inactive job.
     */
    private DownloadManager systemDownloader;

    private boolean cancelled;
    /**
     * Guards onCompleted so that success and installation happen once even if completion is seen
     * twice.
     */
    private boolean completed = false;
    /**
     * Set when no package name could be read from the APK, so an install broadcast can never be
     * matched.
     */
    private boolean skipOpen;

    public DownloadJob(DownloadTask task, DownloadCallback listener) {
        this.task = task;
        this.listener = listener;
    }

    public void enqueue(String downloadUrl, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        //表示漫游网络下是否可以下载
        request.setAllowedOverRoaming(false);
        //下载中在通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("\u4e0b\u8f7d");
        request.setDescription("\u6b63\u5728\u73a9\u547d\u4e0b\u8f7d\u4e2d...");
        request.setVisibleInDownloadsUi(true);
        //保存到公共下载目录
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        //获取系统下载服务
        systemDownloader = (DownloadManager) AdmAdConfig.getInstance().getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        if (systemDownloader != null) {
            //启动下载并且获取下载id
            long downloadId = systemDownloader.enqueue(request);
            // The stored id lets queryStatus tell whether a completion broadcast belongs to this
            // job.
            task.setDownloadId(downloadId);
            task.setStatus(0);
            if (listener != null) {
                listener.onDownloadStart(task);
            }
        } else {
            ToastUtil.showToast("\u6ca1\u6709SD\u5361\u6743\u9650\uff0c\u4e0b\u8f7d\u5931\u8d25\u4e86");
            // Without the system service the task fails, and cancel lets the controller remove it.
            task.setStatus(-1);
            this.cancel();
        }
    }

    /**
     * Returns true when the id belongs to this live job, whether the download succeeded or not,
     * and false otherwise. Any status other than successful, or a missing row, marks the task -1
     * and cancels it. A null cursor returns true without changing the status.
     */
    public boolean queryStatus(long downloadId) {
        if (systemDownloader != null && !cancelled && task.getDownloadId() == downloadId) {
            int status = -1;
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(task.getDownloadId());
            Cursor cursor = systemDownloader.query(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status != DownloadManager.STATUS_SUCCESSFUL) {
                        task.setStatus(-1);
                        this.cancel();
                    } else {
                        task.setStatus(1);
                        //获取文件状态
                        this.onCompleted();
                    }
                } else {
                    task.setStatus(-1);
                    this.cancel();
                }
                cursor.close();
            }
            return true;
        }
        return false;
    }

    /**
     * The listener is told first, while status is 1. The package name is then read from the APK so
     * onPackageAdded can match it.
     */
    private void onCompleted() {
        if (!completed) {
            completed = true;
            if (listener != null) {
                listener.onDownloadSuccess(task);
            }
            resolvePackageName();
            AppUtil.installApk(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), task.getFileName(), false);
        }
    }

    private void resolvePackageName() {
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), task.getFileName());
            if (file.exists()) {
                PackageManager packageManager = AdmAdConfig.getInstance().getContext().getPackageManager();
                // getPackageArchiveInfo returns null for an unparsable file. The resulting
                // exception is caught, and the empty package name then sets skipOpen.
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                task.setPackageName(packageInfo.packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(task.getPackageName())) {
            skipOpen = true;
        }
    }

    /**
     * 收到安装成功的广播
     *
     * @param packageName 安装的包名
     */
    public void onPackageAdded(String packageName) {
        // With no package name to compare, the first package broadcast of any app cancels the job.
        // That releases the trackers and triggers the failure broadcast.
        if (skipOpen && !cancelled) {
            this.cancel();
            return;
        }
        // The package names are compared case-insensitively; unrelated installs and cancelled jobs
        // are ignored.
        if (packageName == null
                || !packageName.equalsIgnoreCase(task.getPackageName())
                || cancelled) {
            return;
        }
        task.setStatus(2);
        if (listener != null) {
            listener.onInstalled(task);
        }
    }

    /**
     * Clearing systemDownloader with the flag makes later completion queries return false for this
     * job.
     */
    public void cancel() {
        this.cancelled = true;
        this.systemDownloader = null;
        if (listener != null) {
            listener.onDownloadRelease(task);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

}
