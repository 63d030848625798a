package com.lormevio.accounting.net.data;

/** The ad of the account tab: type "belnorex" (own ad) or "xunfei" (adId). */
public class AdInfo {

    private String type;
    private String adId;
    private OwnAd ownAd;

    public String getType() {
        return type;
    }

    public String getAdId() {
        return adId;
    }

    public OwnAd getOwnAd() {
        return ownAd;
    }

    /** state 1 is on. */
    public static class OwnAd {

        private int state;
        private String imageUrl;
        private String linkUrl;

        public int getState() {
            return state;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
