/*
 * Sends the tracking pings of one ad key for four stages: start, downloaded, installed and opened.
 * The URL lists, click id and click coordinates are copied from the native ad that is current when
 * the tracker is constructed. Each report method sends at most once, because its flag is set
 * before sending and repeats return early. sendReport fills placeholders into each URL and hands
 * it to ReportClient, with headers from buildParams. release cancels outstanding requests and
 * stops further sends.
 */
package zalverio.library.download.worker;

import zalverio.library.bean.AdmNativeAd;
import zalverio.library.download.DownloadTaskManager;
import zalverio.library.report.ReportClient;
import zalverio.library.util.AdvertBeanFactory;

import com.ciba.datagather.util.HashUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上报跟踪
 *
 */
public class ReportTracker {
    private boolean startReported;
    private boolean downloadReported;
    private boolean installReported;
    private boolean openReported;

    private List<String> startUrls;
    private List<String> downloadUrls;
    private List<String> installUrls;
    private List<String> openUrls;

    private String clickId;
    private String downX;
    private String downY;
    private String upX;
    private String upY;

    /**
     * The ad key signs the start and downloaded events. The install and open events sign with a
     * key parsed from their own URLs.
     */
    private final String taskKey;
    private ReportClient reporter;

    //保存当前key值
    public ReportTracker(String taskKey) {
        this.taskKey = taskKey;
        this.reporter = new ReportClient();
        // Fields are assigned in order, so an exception, such as a missing ad or a coordinate
        // string with fewer than four parts, leaves every later field unset.
        try {
            AdmNativeAd nativeAd = DownloadTaskManager.getInstance().getNativeAd();
            clickId = nativeAd.getDownloadClickId();
            this.installUrls = nativeAd.getInstalled();
            this.startUrls = nativeAd.getStartDownload();
            this.downloadUrls = nativeAd.getDownloaded();
            this.openUrls = nativeAd.getOpen();
            // Expected as "downX,downY,upX,upY"; only the first four parts are used.
            String[] values = nativeAd.getDownloadXyId().split(",");
            downX = values[0];
            downY = values[1];
            upX = values[2];
            upY = values[3];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportStart() {
        try {
            if (startReported) {
                return;
            }
            if (startUrls != null && startUrls.size() > 0) {
                startReported = true;
                // The event code is the single character after "&event=" in the last URL; for
                // example, "...&event=3&t=1" gives "3". That one code is applied to every URL in
                // the list.
                String fullStartUrl = startUrls.get(startUrls.size() - 1);
                int codeIndex = fullStartUrl.indexOf("&event=");
                String eventCode = fullStartUrl.substring(codeIndex + 7, codeIndex + 8);
                for (int i = 0; i < startUrls.size(); i++) {
                    String url = startUrls.get(i);
                    Map<String, String> headers = buildParams(url, eventCode, taskKey);
                    sendReport(headers, url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportDownloaded() {
        if (downloadReported) {
            return;
        }
        // The flag is set before sending, so a failing request is not retried by a later call.
        if (downloadUrls != null && downloadUrls.size() > 0) {
            downloadReported = true;
            try {
                String fullDownUrl = downloadUrls.get(downloadUrls.size() - 1);
                int downIndex = fullDownUrl.indexOf("&event=");
                String eventCode = fullDownUrl.substring(downIndex + 7, downIndex + 8);
                for (int i = 0; i < downloadUrls.size(); i++) {
                    String url = downloadUrls.get(i);
                    Map<String, String> headers = buildParams(url, eventCode, taskKey);
                    sendReport(headers, url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reportInstalled() {
        if (installReported) {
            return;
        }
        if (null != installUrls && installUrls.size() > 0) {
            installReported = true;
            try {
                String fullDownUrl = installUrls.get(installUrls.size() - 1);
                int downIndex = fullDownUrl.indexOf("&event=");
                String eventCode = fullDownUrl.substring(downIndex + 7, downIndex + 8);
                String temp = installUrls.get(installUrls.size() - 1);
                int keyIndex = temp.indexOf("&key=");
                // Takes the 32 characters after "&key=" in the last URL as the signing key for
                // every install URL, in place of taskKey.
                String strkey = temp.substring(keyIndex + 5, keyIndex + 37);
                for (int i = 0; i < installUrls.size(); i++) {
                    String url = installUrls.get(i);
                    Map<String, String> headers = buildParams(url, eventCode, strkey);
                    sendReport(headers, url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reportOpen() {
        try {
            if (openReported) {
                return;
            }
            if (null != openUrls && openUrls.size() > 0) {
                openReported = true;
                String fullDownUrl = openUrls.get(openUrls.size() - 1);
                int downIndex = fullDownUrl.indexOf("&event=");
                String eventCode = fullDownUrl.substring(downIndex + 7, downIndex + 8);
                String temp = openUrls.get(openUrls.size() - 1);
                int keyIndex = temp.indexOf("&key=");
                // As with installs, the 32 characters after "&key=" replace taskKey for signing.
                String strkey = temp.substring(keyIndex + 5, keyIndex + 37);
                for (int i = 0; i < openUrls.size(); i++) {
                    String url = openUrls.get(i);
                    Map<String, String> headers = buildParams(url, eventCode, strkey);
                    sendReport(headers, url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty map unless the URL belongs to one specific host. For that host it adds a
     * hash of key, a fixed app string and the event code, plus the device's Android id.
     */
    private Map<String, String> buildParams(String url, String eventCode, String key) {
        Map<String, String> headers = new HashMap<String, String>();
        if (url == null) {
            return headers;
        }
        String appkey = "APP_SECRET_PLACEHOLDER";
        if (url.contains("203.0.113.10")) {
            headers.put("secrect", HashUtil.hash(key + appkey + eventCode));
            headers.put("androidid", AdvertBeanFactory.getDeviceInfo().getAndroidId());
        }
        return headers;
    }

    /**
     * Does nothing once release has nulled the reporter. Placeholders are replaced with the click
     * id and coordinates, and spaces are removed only after substitution.
     */
    private void sendReport(Map<String, String> headers, String trackUrl) {
        if (trackUrl == null || reporter == null) {
            return;
        }
        String reportUrl = trackUrl;
        if (trackUrl.contains("__CLICK_ID__")) {
            reportUrl = reportUrl.replace("__CLICK_ID__", clickId + "");
        }
        if (reportUrl.contains("IT_CLK_PNT_DOWN_X")) {
            reportUrl = reportUrl.replace("IT_CLK_PNT_DOWN_X", downX + "");
        }
        if (reportUrl.contains("IT_CLK_PNT_DOWN_Y")) {
            reportUrl = reportUrl.replace("IT_CLK_PNT_DOWN_Y", downY + "");
        }
        if (reportUrl.contains("IT_CLK_PNT_UP_X")) {
            reportUrl = reportUrl.replace("IT_CLK_PNT_UP_X", upX + "");
        }
        if (reportUrl.contains("IT_CLK_PNT_UP_Y")) {
            reportUrl = reportUrl.replace("IT_CLK_PNT_UP_Y", upY + "");
        }
        //去掉链接里的空格
        reportUrl = reportUrl.replace(" ", "");
        // A URL still holding {play_time} is skipped entirely, because that value is never filled
        // in here.
        if (!reportUrl.contains("{play_time}")) {
            reporter.get(reportUrl, headers, null);
        }
    }

    /**
     * Nulling the reporter makes every later sendReport return without sending.
     */
    public void release() {
        if (null != reporter) {
            reporter.cancelAll();
            reporter = null;
        }
    }
}
