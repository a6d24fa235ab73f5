/*
 * Stand-in for com.hyphenate.chat.EMGroupManager of the Easemob chat SDK
 * (io.hyphenate:hyphenate-chat). The served AAR holds only Android-native libraries and needs its
 * vendor's cloud, so it cannot run here; this in-memory stand-in (see EMClient, ChatCloud) has only
 * the members the app calls, written from those calls.
 */
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMValueCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The groups the app's backend made in the cloud (ChatCloud.createGroup).
 */
public class EMGroupManager {

    private final EMClient client;
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    /**
     * A group the signed-in account is a member of, or null.
     */
    public EMGroup getGroup(String groupId) {
        EMGroup group = ChatCloud.get().group(groupId);
        if (group == null || !group.members.contains(client.getCurrentUser())) {
            return null;
        }
        return group;
    }

    /**
     * Any group by id, member or not; 600 when there is no such group.
     */
    public void asyncGetGroupFromServer(final String groupId, final EMValueCallBack<EMGroup> callback) {
        client.post(new Runnable() {
            @Override
            public void run() {
                EMGroup group = ChatCloud.get().group(groupId);
                if (group == null) {
                    callback.onError(600, ChatCloud.describe(600));
                } else {
                    callback.onSuccess(group);
                }
            }
        });
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }

    void userRemoved(final String groupId, final String groupName) {
        client.post(new Runnable() {
            @Override
            public void run() {
                for (EMGroupChangeListener listener : listeners) {
                    listener.onUserRemoved(groupId, groupName);
                }
            }
        });
    }

    void groupDestroyed(final String groupId, final String groupName) {
        client.post(new Runnable() {
            @Override
            public void run() {
                for (EMGroupChangeListener listener : listeners) {
                    listener.onGroupDestroyed(groupId, groupName);
                }
            }
        });
    }
}
