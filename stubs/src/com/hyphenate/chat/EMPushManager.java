/*
 * Stand-in for com.hyphenate.chat.EMPushManager of the Easemob chat SDK
 * (io.hyphenate:hyphenate-chat). The served AAR holds only Android-native libraries and needs its
 * vendor's cloud, so it cannot run here; this in-memory stand-in (see EMClient, ChatCloud) has only
 * the members the app calls, written from those calls.
 */
package com.hyphenate.chat;

/**
 * Push settings of the signed-in account (there is no push service on this device; the cloud
 * keeps the name that pushes would show).
 */
public class EMPushManager {

    private final EMClient client;

    EMPushManager(EMClient client) {
        this.client = client;
    }

    /**
     * Does nothing while nobody is signed in.
     */
    public void updatePushNickname(String nickname) {
        String user = client.getCurrentUser();
        if (user != null) {
            ChatCloud.get().setNickname(user, nickname);
        }
    }
}
