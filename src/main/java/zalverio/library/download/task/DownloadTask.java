/*
 * Holds the state of one apk download that several ads can share. The URL and file name are fixed
 * at construction; status, package name and download id are set later by callers. The class
 * comment gives the status codes. addAdKey appends every key in order, duplicates included, and
 * getAdKeys returns the live list, so changes made through it change the task.
 */
package zalverio.library.download.task;

import java.util.ArrayList;
import java.util.List;

/**
 * One apk download and the ads that asked for it. Status: -1 failed, 0 downloading, 1 downloaded,
 * 2 installed, 3 opened.
 */
public class DownloadTask {
    private final String downloadUrl;
    private final String fileName;
    private final List<String> adKeys = new ArrayList<>();
    private int status;
    private String packageName;
    /**
     * Zero until setDownloadId is called, because that is the Java default for a long field.
     */
    private long downloadId;

    public DownloadTask(String downloadUrl, String fileName) {
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
    }

    public void addAdKey(String adKey) {
        adKeys.add(adKey);
    }

    public List<String> getAdKeys() {
        return adKeys;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }
}
