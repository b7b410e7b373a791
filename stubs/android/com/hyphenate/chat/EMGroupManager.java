// Stand-in for the Hyphenate (Easemob) chat SDK: group chats (the app is in none, so there is nothing to load).
package com.hyphenate.chat;

public class EMGroupManager {
    public void loadAllGroups() {
    }
}
