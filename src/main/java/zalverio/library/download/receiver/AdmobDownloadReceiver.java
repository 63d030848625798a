/*
 * Passes download-completion broadcasts to the download jobs in the map given to the constructor,
 * stopping at the first job that claims the download id. The map is only read here; null and
 * cancelled entries are skipped.
 */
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
    private final Map<String, DownloadJob> downloadJobs;

    public AdmobDownloadReceiver(Map<String, DownloadJob> downloadJobs) {
        this.downloadJobs = downloadJobs;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AdLog.info("onReceive:::::::::::: " + intent.getAction());
            Iterator<Map.Entry<String, DownloadJob>> it;
            if (downloadJobs.isEmpty()) {
                return;
            }
            // The id is -1 when the broadcast has no download-id extra, and the jobs are still
            // queried with that value.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadJob job;
            it = downloadJobs.entrySet().iterator();
            while (it.hasNext()) {
                job = it.next().getValue();
                if (job == null || job.isCancelled()) {
                    continue;
                }
                // A true result means this job owned the id, so the remaining jobs are not
                // queried.
                if (job.queryStatus(id)) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
