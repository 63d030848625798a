/*
 * Reads a download ad from the same JSON as its base class, plus two id strings and four arrays of
 * tracking URLs, one each for the start of the download, its end, the install and the first open.
 * A missing field becomes an empty string or an empty list rather than null, so callers can
 * iterate without checks.
 */
package zalverio.library.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A house-network ad that can lead to an app download: its click id, click position
 * ("downX,downY,upX,upY") and the tracking URLs of each download step.
 */
public class AdmNativeAd extends AdmAdBean {
    private final String downloadClickId;
    private final String downloadXyId;
    private final List<String> startDownload;
    private final List<String> downloaded;
    private final List<String> installed;
    private final List<String> open;

    public AdmNativeAd(JSONObject json) {
        super(json);
        downloadClickId = json.optString("downloadClickId");
        downloadXyId = json.optString("downloadXyId");
        startDownload = urls(json, "startDownload");
        downloaded = urls(json, "downloaded");
        installed = urls(json, "installed");
        open = urls(json, "open");
    }

    private static List<String> urls(JSONObject json, String name) {
        List<String> urls = new ArrayList<>();
        JSONArray array = json.optJSONArray(name);
        // A missing or non-array field gives an empty list. Entries that aren't strings are kept
        // in their string form, so the number 5 becomes "5".
        for (int i = 0; array != null && i < array.length(); i++) {
            urls.add(array.optString(i));
        }
        return urls;
    }

    public String getDownloadClickId() {
        return downloadClickId;
    }

    public String getDownloadXyId() {
        return downloadXyId;
    }

    /**
     * The getters return the lists held here, so a change made by a caller is seen by every later
     * reader.
     */
    public List<String> getStartDownload() {
        return startDownload;
    }

    public List<String> getDownloaded() {
        return downloaded;
    }

    public List<String> getInstalled() {
        return installed;
    }

    public List<String> getOpen() {
        return open;
    }
}
