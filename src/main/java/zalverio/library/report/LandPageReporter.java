/*
 * Turns each landing-page start or finish into one GET to the configured server's /adm/landpage
 * path. The request carries the ad key, the event name and the page URL as query parameters, and
 * any answer is ignored because no callback is passed.
 */
package zalverio.library.report;

import android.net.Uri;

import zalverio.library.config.AdmAdConfig;

/** Tells the house ad server when an ad's landing page starts and finishes loading. */
public class LandPageReporter {
    private final ReportClient client = new ReportClient();
    private final String adKey;

    public LandPageReporter(String adKey) {
        this.adKey = adKey;
    }

    public void onPageStart(String url) {
        report("start", url);
    }

    public void onPageFinish(String url) {
        report("finish", url);
    }

    private void report(String event, String url) {
        // String.valueOf turns a null key into the text "null" rather than failing.
        client.get(Uri.parse(AdmAdConfig.getInstance().getServer() + "/adm/landpage").buildUpon()
                .appendQueryParameter("key", String.valueOf(adKey))
                .appendQueryParameter("event", event)
                .appendQueryParameter("url", url).build().toString(), null, null);
    }
}
