package com.lormevio.accounting.net.data;

/**
 * The start-up config: the splash ad shown (showAdName: gdt, xunfei, ADmobile or yofish, the own ad), the own ad and
 * the word page of the launch page, the force update and the invitation to the renamed app.
 */
public class StartUpConfig {

    private String showAdName;
    private Ad ad;
    private Word word;
    private boolean forceUpdate;
    private String forceUpdateVer;
    private String forceUpdateUrl;
    private String forceUpdateMsg;
    private String invitationState;
    private String invitationUrl;

    public String getShowAdName() {
        return showAdName;
    }

    public Ad getAd() {
        return ad;
    }

    public Word getWord() {
        return word;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getForceUpdateVer() {
        return forceUpdateVer;
    }

    public String getForceUpdateUrl() {
        return forceUpdateUrl;
    }

    public String getForceUpdateMsg() {
        return forceUpdateMsg;
    }

    public String getInvitationState() {
        return invitationState;
    }

    public String getInvitationUrl() {
        return invitationUrl;
    }

    /** The own ad: type 0 or 1 an image, otherwise a video, at url; vipSkip 0: VIP users see it too. */
    public static class Ad {

        private int type;
        private String url;
        private String jumpUrl;
        private int vipSkip;

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public int getVipSkip() {
            return vipSkip;
        }
    }

    /** The word page: a quote with its author over the background image at bgUrl; vipMark "1" shows the crown. */
    public static class Word {

        private String bgUrl;
        private String words;
        private String author;
        private String vipMark;

        public String getBgUrl() {
            return bgUrl;
        }

        public String getWords() {
            return words;
        }

        public String getAuthor() {
            return author;
        }

        public String getVipMark() {
            return vipMark;
        }
    }
}
