package com.meiqia.core.bean;

/** Stand-in for a message of the Meiqia customer-service chat (no registry serves the SDK). */
public class MQMessage {

    private final long id;
    private final String content;

    public MQMessage(long id, String content) {
        this.id = id;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
