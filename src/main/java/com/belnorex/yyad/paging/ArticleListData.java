/*
 * One decoded page of a plate's articles: the plate name and paging figures, with a module holding
 * a heading block (title, desc, info, image) and its list of articles. Every field is bound from
 * JSON by name and only read here; ArticleInfo keeps the same plate name, totalCount and pageNow
 * with setters.
 */
package com.belnorex.yyad.paging;

import com.belnorex.yyad.utils.JsonObject;

import java.util.List;

/**
 * One page of a plate's articles.
 */
@JsonObject
public class ArticleListData {
    private String plateName;
    /**
     * Total articles of the plate across all pages, not the size of this page's article list.
     */
    private int totalCount;
    private int pageNow;
    private ArticleModule module;

    public String getPlateName() {
        return plateName;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getPageNow() {
        return pageNow;
    }

    public ArticleModule getModule() {
        return module;
    }

    @JsonObject
    public static class ArticleModule {
        private String title;
        private String desc;
        private String info;
        private String imageUrl;
        /**
         * Java leaves a reference field null when the decoder never sets it, so callers need to
         * check for null before iterating.
         */
        private List<Article> articles;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getInfo() {
            return info;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public List<Article> getArticles() {
            return articles;
        }

        @JsonObject
        public static class Article {
            private String title;
            private String desc;
            /**
             * An int, so it reads 0 rather than null when the decoder never sets it.
             */
            private int viewCount;
            /**
             * Kept as the string sent; no date parsing happens here.
             */
            private String date;
            private String url;
            private String imageUrl;

            public String getTitle() {
                return title;
            }

            public String getDesc() {
                return desc;
            }

            public int getViewCount() {
                return viewCount;
            }

            public String getDate() {
                return date;
            }

            public String getUrl() {
                return url;
            }

            public String getImageUrl() {
                return imageUrl;
            }
        }
    }
}
