package com.lormevio.accounting.event;

/** The user replies to a comment. */
public class ReplyEvent {

    public final String nickname;
    public final String commentId;

    public ReplyEvent(String nickname, String commentId) {
        this.nickname = nickname;
        this.commentId = commentId;
    }
}
