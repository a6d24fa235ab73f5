package com.eldero.hyphenate.ui;

import com.hyphenate.EMChatRoomChangeListener;

/**
 * A chat room listener whose subclasses override only the events they handle.
 */
public abstract class EaseChatRoomListener implements EMChatRoomChangeListener {

    /**
     * These events are ignored unless a subclass overrides them. Any other event of the interface
     * is still for subclasses to implement.
     */
    @Override
    public void onChatRoomDestroyed(String roomId, String roomName) {
    }

    @Override
    public void onRemovedFromChatRoom(int reason, String roomId, String roomName, String participant) {
    }

    @Override
    public void onMemberJoined(String roomId, String participant) {
    }

    @Override
    public void onMemberExited(String roomId, String roomName, String participant) {
    }
}
