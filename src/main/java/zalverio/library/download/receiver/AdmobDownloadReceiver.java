package zalverio.library.download.receiver;

import zalverio.library.download.worker.DownloadJob;
import zalverio.library.util.AdLog;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.Map;

public class AdmobDownloadReceiver extends BroadcastReceiver {
    private final Map<String, DownloadJob> downloadTasks;

    public AdmobDownloadReceiver(Map<String, DownloadJob> downloadTasks) {
        this.downloadTasks = downloadTasks;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AdLog.info("onReceive:::::::::::: " + intent.getAction());
            Iterator<Map.Entry<String, DownloadJob>> it;
            if (downloadTasks.isEmpty()) {
                return;
            }
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadJob task;
            it = downloadTasks.entrySet().iterator();
            while (it.hasNext()) {
                task = it.next().getValue();
                if (task == null || task.isCancelled()) {
                    continue;
                }
                if (task.queryStatus(id)) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
