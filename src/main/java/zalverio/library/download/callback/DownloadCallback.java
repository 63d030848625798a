package zalverio.library.download.callback;

import zalverio.library.download.task.DownloadTask;

/** A download job's life: started, downloaded, released (failed or given up), installed. */
public interface DownloadCallback {
    void onDownloadStart(DownloadTask task);

    void onDownloadSuccess(DownloadTask task);

    void onDownloadRelease(DownloadTask task);

    void onInstalled(DownloadTask task);
}
