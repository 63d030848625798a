package com.lormevio.accounting.net.data;

import java.util.List;

/** The backups of the user on the server, oldest first. */
public class BackupList {

    private List<BackupEntry> list;

    public List<BackupEntry> getList() {
        return list;
    }

    /** time is yyyy-MM-dd HH:mm:ss. */
    public static class BackupEntry {

        private String id;
        private String time;

        public String getId() {
            return id;
        }

        public String getTime() {
            return time;
        }
    }
}
