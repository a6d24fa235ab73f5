/*
 * Stand-in for com.hyphenate.chat.EMCmdMessageBody of the Easemob chat SDK (io.hyphenate:hyphenate-chat). The
 * served AAR holds only Android-native libraries and needs its vendor's cloud, so it cannot run
 * here; this in-memory stand-in (see EMClient) has only the members the app calls, written from
 * those calls.
 */
package com.hyphenate.chat;

/**
 * A command such as "TypingBegin", read by TalkActivity.onCmdMessageReceived. The app sends no
 * commands, so none arrives on this device.
 */
public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }
}
