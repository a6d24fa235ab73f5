/*
 * Stand-in for com.hyphenate.EMChatRoomChangeListener of the Easemob chat SDK
 * (io.hyphenate:hyphenate-chat). The served AAR holds only Android-native libraries and needs its
 * vendor's cloud, so it cannot run here; this in-memory stand-in (see com.hyphenate.chat.EMClient)
 * has only the members the app uses (through EaseChatRoomListener), written from those uses.
 */
package com.hyphenate;

/**
 * Chat room events. No chat room exists on this device (see EMChatRoomManager), so nothing calls
 * these here; TalkActivity overrides all four.
 */
public interface EMChatRoomChangeListener {

    void onChatRoomDestroyed(String roomId, String roomName);

    void onRemovedFromChatRoom(int reason, String roomId, String roomName, String participant);

    void onMemberJoined(String roomId, String participant);

    void onMemberExited(String roomId, String roomName, String participant);
}
