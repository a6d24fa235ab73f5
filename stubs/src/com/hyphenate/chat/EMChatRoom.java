/*
 * Stand-in for com.hyphenate.chat.EMChatRoom of the Easemob chat SDK (io.hyphenate:hyphenate-chat).
 * The served AAR holds only Android-native libraries and needs its vendor's cloud, so it cannot
 * run here; this in-memory stand-in (see EMClient) has only the members the app calls, written
 * from those calls.
 */
package com.hyphenate.chat;

/**
 * A chat room. Chat rooms are made by the vendor's console, which does not exist here, so no
 * chat room exists on this device (see EMChatRoomManager).
 */
public class EMChatRoom {
    private final String id;
    private final String name;

    EMChatRoom(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
