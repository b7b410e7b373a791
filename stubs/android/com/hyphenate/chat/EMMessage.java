// Stand-in for the Hyphenate (Easemob) chat SDK: a chat message. toString gives
// msg{from:A, to:B, body:txt:CONTENT} (or body:cmd:CONTENT for a command).
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMMessage {
    public enum Type {
        TXT, CMD
    }

    public enum ChatType {
        Chat
    }

    private final Type type;
    private ChatType chatType = ChatType.Chat;
    private String from;
    private String to;
    private EMMessageBody body;
    private EMCallBack statusCallback;

    EMMessage(Type type) {
        this.type = type;
    }

    /**
     * From stays null until EMChatManager.sendMessage sets it, whereas the real SDK fills in the
     * logged-in user here.
     */
    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.statusCallback = callback;
    }

    EMCallBack getMessageStatusCallback() {
        return statusCallback;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public Type getType() {
        return type;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + ", body:" + body + "}";
    }
}
