package com.lormevio.accounting.net.data;

/** The launch page kept in the cache folder: the own ad (an image or a video file) and the word page. */
public class StartCacheData {

    private AdData ad;
    private WordData word;

    public AdData getAd() {
        return ad;
    }

    public WordData getWord() {
        return word;
    }

    /** type 0 or 1 an image, otherwise a video; vipSkip 0: VIP users see it too. */
    public static class AdData {

        private int vipSkip;
        private String localPath;
        private int type;
        private String jumpUrl;

        public int getVipSkip() {
            return vipSkip;
        }

        public String getLocalPath() {
            return localPath;
        }

        public int getType() {
            return type;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }

    /** A quote with its author over a background image; vipMark "1" shows the crown. */
    public static class WordData {

        private String bgPath;
        private String words;
        private String author;
        private String vipMark;

        public String getBgPath() {
            return bgPath;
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
