package zalverio.library.bean;

import org.json.JSONObject;

/** A house-network ad as the house ad server gives it. */
public class AdmAdBean {
    private final String key;
    private final String imageUrl;
    private final String title;
    private final String content;
    private final String landingUrl;

    public AdmAdBean(JSONObject json) {
        key = json.optString("key");
        imageUrl = json.optString("imageUrl");
        title = json.optString("title");
        content = json.optString("content");
        landingUrl = json.optString("landingUrl");
    }

    public String getKey() {
        return key;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /** The page a click opens; empty for none. */
    public String getLandingUrl() {
        return landingUrl;
    }
}
