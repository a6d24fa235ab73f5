/*
 * Stand-in for com.hyphenate.chat.EMImageMessageBody of the Easemob chat SDK (io.hyphenate:hyphenate-chat). The
 * served AAR holds only Android-native libraries and needs its vendor's cloud, so it cannot run
 * here; this in-memory stand-in (see EMClient) has only the members the app calls, written from
 * those calls.
 */
package com.hyphenate.chat;

public class EMImageMessageBody extends EMFileMessageBody {

    EMImageMessageBody(String localUrl) {
        super(localUrl);
    }

    /**
     * No thumbnail is made on this device, so the thumbnail is the image itself.
     */
    public String thumbnailLocalPath() {
        return getLocalUrl();
    }
}
