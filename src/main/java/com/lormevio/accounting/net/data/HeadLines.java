package com.lormevio.accounting.net.data;

import java.util.List;

/** The headlines of the Mine tab, newest first. */
public class HeadLines {

    private List<HeadLine> lines;

    public List<HeadLine> getLines() {
        return lines;
    }

    /** type 0 opens an app URI, 1 a web page. */
    public static class HeadLine {

        private String id;
        private String title;
        private String url;
        private int type;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }
    }
}
