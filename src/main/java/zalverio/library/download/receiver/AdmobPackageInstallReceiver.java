/*
 * On an ACTION_PACKAGE_ADDED broadcast, takes the package name from the intent's data URI and
 * hands it to every non-cancelled job in the map given to the constructor, so each job can check
 * it against its own app. Other actions, a missing action or data URI, or an empty map end the
 * call without any effect.
 */
package zalverio.library.download.receiver;

import zalverio.library.download.worker.DownloadJob;
import zalverio.library.util.AdLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.Map;

public class AdmobPackageInstallReceiver extends BroadcastReceiver {
    private final Map<String, DownloadJob> downloadJobs;

    public AdmobPackageInstallReceiver(Map<String, DownloadJob> downloadJobs) {
        this.downloadJobs = downloadJobs;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AdLog.info("onReceive:::::::::::: " + intent.getAction());
        try {
            Iterator<Map.Entry<String, DownloadJob>> it;
            if (intent.getAction() == null || intent.getData() == null || downloadJobs.isEmpty()) {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // For a data URI such as package:com.example.app, the scheme-specific part is
                // com.example.app.
                String packageName = intent.getData().getSchemeSpecificPart();
                DownloadJob worker;
                it = downloadJobs.entrySet().iterator();
                while (it.hasNext()) {
                    worker = it.next().getValue();
                    if (worker == null || worker.isCancelled()) {
                        continue;
                    }
                    // Unlike the download receiver, this does not stop at a match: every remaining
                    // job is notified.
                    worker.onPackageAdded(packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
