/*
 * Holds the home screen's server data: one banner, the image items of the ad pager and the pop-ups
 * with title and link. Getters return fields exactly as read, so a list or the banner is null when
 * the answer omits it.
 */
package com.lormevio.accounting.net.data;

import java.util.List;

/** The home banner, the ad pager items and the pop-ups. */
public class HomeData {

    private BannerInfo banner;
    private List<AdItem> adItems;
    private List<PopupItem> popupItems;

    public BannerInfo getBanner() {
        return banner;
    }

    public List<AdItem> getAdItems() {
        return adItems;
    }

    public List<PopupItem> getPopupItems() {
        return popupItems;
    }

    /** status "0" is off. */
    public static class BannerInfo {

        private String imageUrl;
        /**
         * A string, so callers compare it with "0" as text rather than a number.
         */
        private String status;
        private String linkUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getStatus() {
            return status;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }

    /**
     * One page of the ad pager, carrying only its image URL.
     */
    public static class AdItem {

        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }

    /**
     * A pop-up entry: its image, a title and a link string.
     */
    public static class PopupItem {

        private String imageUrl;
        private String title;
        private String link;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }
    }
}
