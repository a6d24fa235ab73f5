/*
 * Stand-in for com.hyphenate.chat.EMChatRoomManager of the Easemob chat SDK
 * (io.hyphenate:hyphenate-chat). The served AAR holds only Android-native libraries and needs its
 * vendor's cloud, so it cannot run here; this in-memory stand-in (see EMClient) has only the
 * members the app calls, written from those calls.
 */
package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMValueCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat rooms are made only on the vendor's console, which does not exist here, so there is no
 * chat room to join on this device: joining answers 700 and no room is ever found.
 */
public class EMChatRoomManager {

    private final EMClient client;
    private final List<EMChatRoomChangeListener> listeners = new CopyOnWriteArrayList<>();

    EMChatRoomManager(EMClient client) {
        this.client = client;
    }

    public void joinChatRoom(final String roomId, final EMValueCallBack<EMChatRoom> callback) {
        client.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(700, ChatCloud.describe(700));
            }
        });
    }

    public EMChatRoom getChatRoom(String roomId) {
        return null;
    }

    /**
     * Nothing to leave: no room is ever joined here.
     */
    public void leaveChatRoom(String roomId) {
    }

    public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChatRoomListener(EMChatRoomChangeListener listener) {
        listeners.remove(listener);
    }
}
