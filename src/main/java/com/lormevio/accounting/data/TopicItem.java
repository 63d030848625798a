/*
 * Carries a followed topic's fields with getters only. Nothing here sets them, so they hold null
 * or 0 until a parser fills the private fields.
 */
package com.lormevio.accounting.data;

/** A topic the user follows. */
public class TopicItem {

    private String topicId;
    private String title;
    private String content;
    /**
     * Both counts are int and read 0 when the server sends none.
     */
    private int commentCount;
    private int attentionCount;
    private String imageUrl;
    private String shareUrl;

    public String getTopicId() {
        return topicId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getAttentionCount() {
        return attentionCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
