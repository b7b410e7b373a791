// Stand-in for the Hyphenate (Easemob) chat SDK: the body of a text message (the server's push
// notices reach the app as text messages holding JSON).
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "txt:" + message;
    }
}
