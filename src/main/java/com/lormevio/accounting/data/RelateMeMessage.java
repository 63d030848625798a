/*
 * Holds a notification about the user. No constructor or setter fills its fields except read, so
 * they keep their defaults (null, 0, false) unless something such as a JSON parser sets the
 * private fields directly.
 */
package com.lormevio.accounting.data;

/** A notification about the user: a praise (type 1) or a reply (type 2). */
public class RelateMeMessage {

    private String messageId;
    private int type;
    private String headUrl;
    private String nickname;
    /**
     * Kept as the text received. Nothing here parses it into a date.
     */
    private String time;
    private String informationImage;
    private String commentId;
    private String topicId;
    private String content;
    private String sourceNickname;
    private String sourceContent;
    /**
     * False until setRead is called. It is the one field the app can change locally after
     * receiving the message.
     */
    private boolean read;

    public String getMessageId() {
        return messageId;
    }

    public int getType() {
        return type;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTime() {
        return time;
    }

    public String getInformationImage() {
        return informationImage;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getContent() {
        return content;
    }

    public String getSourceNickname() {
        return sourceNickname;
    }

    public String getSourceContent() {
        return sourceContent;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
