// Stand-in for the Hyphenate (Easemob) chat SDK: sends and receives chat messages. A sent message
// goes to the outbox (a try or test reads it there); the robot at the other end answers a
// heartbeat command with a heartbeat of its own. receiveMessage hands the app a message from a
// peer (the robot or the server's push), as the chat service would.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    /** Every message sent while logged in, oldest first. */
    public final List<EMMessage> outbox = new CopyOnWriteArrayList<>();

    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void loadAllConversations() {
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public void sendMessage(final EMMessage message) {
        final EMCallBack callback = message.getMessageStatusCallback();
        final String user = client.getCurrentUser();
        message.setFrom(user);
        if (user != null) {
            outbox.add(message);
        }
        if (callback != null) {
            EMClient.post(new Runnable() {
                @Override
                public void run() {
                    if (user != null) {
                        callback.onSuccess();
                    } else {
                        callback.onError(EMError.USER_NOT_LOGIN, "not logged in");
                    }
                }
            });
        }
        if (user != null && message.getBody() instanceof EMCmdMessageBody) {
            String action = ((EMCmdMessageBody) message.getBody()).action();
            if (isHeartbeat(action)) {
                receiveMessage(message.getTo(), EMMessage.Type.CMD, action);
            }
        }
    }

    private static boolean isHeartbeat(String action) {
        try {
            return "heartbeat".equals(new JSONObject(action).optString("type"));
        } catch (JSONException e) {
            return false;
        }
    }

    /** Delivers a message from the peer {@code from} to the registered listeners, on the main looper. */
    public void receiveMessage(String from, final EMMessage.Type type, String content) {
        EMMessage message = new EMMessage(type);
        message.setFrom(from);
        message.setTo(client.getCurrentUser());
        message.addBody(type == EMMessage.Type.CMD ? new EMCmdMessageBody(content) : new EMTextMessageBody(content));
        final List<EMMessage> messages = new ArrayList<>();
        messages.add(message);
        EMClient.post(new Runnable() {
            @Override
            public void run() {
                for (EMMessageListener listener : listeners) {
                    if (type == EMMessage.Type.CMD) {
                        listener.onCmdMessageReceived(messages);
                    } else {
                        listener.onMessageReceived(messages);
                    }
                }
            }
        });
    }
}
