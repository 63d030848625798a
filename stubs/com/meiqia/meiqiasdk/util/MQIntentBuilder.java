package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Stand-in for the Meiqia SDK's builder of the chat screen's intent (no registry serves the SDK;
 * its chat screen isn't part of this app, so the intent names it and carries the client's
 * details and group for it).
 */
public class MQIntentBuilder {

    private final Context context;
    private HashMap<String, String> clientInfo;
    private String scheduledGroup;

    public MQIntentBuilder(Context context) {
        this.context = context;
    }

    public MQIntentBuilder setClientInfo(HashMap<String, String> clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    public MQIntentBuilder setScheduledGroup(String scheduledGroup) {
        this.scheduledGroup = scheduledGroup;
        return this;
    }

    public Intent build() {
        return new Intent().setClassName(context, "com.meiqia.meiqiasdk.activity.MQConversationActivity")
                .putExtra("clientInfo", clientInfo).putExtra("scheduledGroup", scheduledGroup);
    }
}
