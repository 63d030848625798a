/*
 * Holds the decoded answer of the first query step: a list of pages, each with its own sub-pages,
 * plus the red-dot settings. Fields are filled by name from JSON, which the @JsonObject marker
 * keeps intact, so renaming one breaks binding; nothing here sets them. Pages and sub-pages both
 * compare by iorder, so sorting either list puts the lowest order first.
 */
package com.belnorex.yyad.paging;

import com.belnorex.yyad.utils.JsonObject;

import java.util.List;

/**
 * The pages of an ad position (first step of the query), with the service tab's red dot.
 */
@JsonObject
public class AdQueryResponse {
    private List<AdQueryItem> pages;
    private RedDotConfig redDot;

    public List<AdQueryItem> getPages() {
        return pages;
    }

    public RedDotConfig getRedDot() {
        return redDot;
    }

    @JsonObject
    public static class AdQueryItem implements Comparable<AdQueryItem> {
        private String pageId;
        private String title;
        private int iorder;
        /**
         * Each page's sub-pages, ordered the same way by their own iorder when sorted.
         */
        private List<SubPage> subPages;

        public String getPageId() {
            return pageId;
        }

        public String getTitle() {
            return title;
        }

        public List<SubPage> getSubPages() {
            return subPages;
        }

        @Override
        public int compareTo(AdQueryItem another) {
            // Ascending by iorder: a page of order 3 against one of order 5 gives -2, so a sort
            // puts it first.
            return iorder - another.iorder;
        }
    }

    @JsonObject
    public static class SubPage implements Comparable<SubPage> {
        private String pageId;
        private String title;
        private int iorder;

        public String getPageId() {
            return pageId;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int compareTo(SubPage another) {
            return iorder - another.iorder;
        }
    }

    @JsonObject
    public static class RedDotConfig {
        /**
         * An int that is passed through as decoded; a field never set holds 0.
         */
        private int open;
        private String startDate;
        private String endDate;

        public int getOpen() {
            return open;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }
    }
}
