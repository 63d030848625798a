package com.meiqia.core;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.meiqia.core.bean.MQMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Meiqia customer-service SDK's message store (no registry serves the SDK; the
 * chat service is outside): a message the service sends is kept under a new id and announced by
 * the local broadcast "new_msg_received_action" with extra "msgId".
 */
public class MQManager {

    public static final String ACTION_NEW_MESSAGE = "new_msg_received_action";
    private static MQManager instance;
    private final Context context;
    private final Map<String, MQMessage> messages = new ConcurrentHashMap<>();
    private long lastId;

    private MQManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MQManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MQManager(context);
        }
        return instance;
    }

    /** The message with the id; null when there is none. */
    public MQMessage getMessage(String id) {
        return id == null ? null : messages.get(id);
    }

    /** A message from the service arrived. */
    public synchronized MQMessage receiveMessage(String content) {
        MQMessage message = new MQMessage(++lastId, content);
        messages.put(String.valueOf(message.getId()), message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(ACTION_NEW_MESSAGE).putExtra("msgId", String.valueOf(message.getId())));
        return message;
    }
}
