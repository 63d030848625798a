/*
 * Immutable holder for one information ad's title, text, image URL and video flag, set once in the
 * constructor and only read afterwards.
 */
package cn.ixdania.admobgensdk.entity;

// 类说明：信息流广告的内容
public class ADMobGenInformationEntity {
    private final String title;
    private final String content;
    /**
     * The SDK-drawn information view hands this to its image loader.
     */
    private final String imageUrl;
    private final boolean video;

    public ADMobGenInformationEntity(String title, String content, String imageUrl, boolean video) {
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.video = video;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isVideo() {
        return video;
    }
}
