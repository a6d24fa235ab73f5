/*
 * Stand-in for com.hyphenate.chat.EMNormalFileMessageBody of the Easemob chat SDK (io.hyphenate:hyphenate-chat). The
 * served AAR holds only Android-native libraries and needs its vendor's cloud, so it cannot run
 * here; this in-memory stand-in (see EMClient) has only the members the app calls, written from
 * those calls.
 */
package com.hyphenate.chat;

public class EMNormalFileMessageBody extends EMFileMessageBody {

    EMNormalFileMessageBody(String localUrl) {
        super(localUrl);
    }
}
