// Stand-in for the Hyphenate (Easemob) chat SDK: the body of a command message (the app and the
// robot put a JSON command in its action).
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }

    @Override
    public String toString() {
        return "cmd:" + action;
    }
}
