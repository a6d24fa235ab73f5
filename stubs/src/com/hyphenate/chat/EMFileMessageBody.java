/*
 * Stand-in for com.hyphenate.chat.EMFileMessageBody of the Easemob chat SDK (io.hyphenate:hyphenate-chat). The
 * served AAR holds only Android-native libraries and needs its vendor's cloud, so it cannot run
 * here; this in-memory stand-in (see EMClient) has only the members the app calls, written from
 * those calls.
 */
package com.hyphenate.chat;

/**
 * A body with a file on this device. Sending it fails when the file is missing, as an upload would.
 */
public abstract class EMFileMessageBody extends EMMessageBody {
    private final String localUrl;

    EMFileMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }
}
