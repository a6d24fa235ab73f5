/*
 * Stand-in for com.hyphenate.chat.EMContactManager of the Easemob chat SDK
 * (io.hyphenate:hyphenate-chat). The served AAR holds only Android-native libraries and needs its
 * vendor's cloud, so it cannot run here; this in-memory stand-in (see EMClient, ChatCloud) has only
 * the members the app calls, written from those calls (the "aysnc" spelling is the callers').
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;

import java.util.List;

/**
 * The signed-in account's blacklist, kept in the cloud: a blocked account's messages to it are
 * refused (ChatCloud.deliver). Each call answers 201 when nobody is signed in.
 */
public class EMContactManager {

    private final EMClient client;

    EMContactManager(EMClient client) {
        this.client = client;
    }

    /**
     * With both, the signed-in account cannot send to the blocked one either.
     */
    public void aysncAddUserToBlackList(final String username, final boolean both, final EMCallBack callback) {
        client.post(new Runnable() {
            @Override
            public void run() {
                String user = client.getCurrentUser();
                if (user == null) {
                    callback.onError(201, ChatCloud.describe(201));
                    return;
                }
                ChatCloud.get().block(user, username, both);
                callback.onSuccess();
            }
        });
    }

    public void aysncRemoveUserFromBlackList(final String username, final EMCallBack callback) {
        client.post(new Runnable() {
            @Override
            public void run() {
                String user = client.getCurrentUser();
                if (user == null) {
                    callback.onError(201, ChatCloud.describe(201));
                    return;
                }
                ChatCloud.get().unblock(user, username);
                callback.onSuccess();
            }
        });
    }

    public void aysncGetBlackListFromServer(final EMValueCallBack<List<String>> callback) {
        client.post(new Runnable() {
            @Override
            public void run() {
                String user = client.getCurrentUser();
                if (user == null) {
                    callback.onError(201, ChatCloud.describe(201));
                    return;
                }
                callback.onSuccess(ChatCloud.get().blocked(user));
            }
        });
    }
}
