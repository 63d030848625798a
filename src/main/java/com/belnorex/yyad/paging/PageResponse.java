/*
 * Maps one page of a paged server reply: the page number, a last-page flag, row counts and a list
 * of content items, each with a picture, summary, type, link, title and contact id.
 */
package com.belnorex.yyad.paging;

import com.belnorex.yyad.utils.JsonObject;

import java.util.List;

@JsonObject
public class PageResponse {
    /**
     * One entry of the page; only summary, picture, link and title have getters.
     */
    @JsonObject
    public static class ContentItem {
        private String picUrl;
        private String summary;
        private String type;
        private String accessUrl;
        private String title;
        private String contactId;

        public String getSummary() {
            return summary;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getAccessUrl() {
            return accessUrl;
        }

        public String getTitle() {
            return title;
        }
    }

    private boolean isLast;
    private int page;
    private int rows;
    private int totalRows;

    private List<ContentItem> content;

    public boolean isLast() {
        return isLast;
    }

    public int getPage() {
        return page;
    }

    public List<ContentItem> getContent() {
        return content;
    }
}
