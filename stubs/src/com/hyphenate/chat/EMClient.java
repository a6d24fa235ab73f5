/*
 * Stand-in for com.hyphenate.chat.EMClient of the Easemob chat SDK (io.hyphenate:hyphenate-chat).
 * The served AAR holds only Android-native libraries and needs its vendor's cloud, so it cannot
 * run here. This stand-in works in memory on this device: it signs an account in, keeps that
 * account's conversations, messages, unread counts and groups, sends messages into their
 * conversations and reports through the callbacks and listeners. Only the members the app calls
 * (and CSApplication's init/login/logout) exist, written from those calls.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat client. Callbacks and listeners are called on the main thread, after the call that
 * started them has returned; file downloads answer from their own thread.
 */
public class EMClient {

    private static final EMClient instance = new EMClient();

    private Context context;
    private volatile String currentUser;
    private volatile String accessToken;
    /** each account's conversations stored on this device; "" while nobody is signed in */
    private final Map<String, Map<String, EMConversation>> stores = new HashMap<>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private final EMChatRoomManager chatroomManager = new EMChatRoomManager(this);
    private final EMContactManager contactManager = new EMContactManager(this);
    private final EMPushManager pushManager = new EMPushManager(this);

    private EMClient() {
    }

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * Called once at application start; files (images, voice) are kept under this context.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The files directory of the context given to init (see com.hyphenate.util.PathUtil).
     */
    public File getFilesDir() {
        return context.getFilesDir();
    }

    /**
     * Signs the account in. Signing in again, as the same or another account, starts a new
     * session. On success the account's conversations are loaded (the last message of each), the
     * callback and the connection listeners are told, and the messages sent to the account while
     * it was away arrive through the message listeners.
     */
    public void login(final String username, final String password, final EMCallBack callback) {
        post(new Runnable() {
            @Override
            public void run() {
                int error = ChatCloud.get().signIn(username, password);
                if (error != 0) {
                    callback.onError(error, ChatCloud.describe(error));
                    return;
                }
                currentUser = username;
                // A random UUID that no server issued, so the vendor's REST API would not accept
                // it as a token.
                accessToken = UUID.randomUUID().toString();
                Map<String, EMConversation> conversations = conversations();
                synchronized (conversations) {
                    for (EMConversation conversation : conversations.values()) {
                        conversation.unload();
                    }
                }
                callback.onSuccess();
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
                chatManager.fetchMessages();
            }
        });
    }

    /**
     * Ends the session at once. The account's conversations stay stored on this device.
     */
    public void logout() {
        currentUser = null;
        accessToken = null;
    }

    /**
     * The signed-in account, or null.
     */
    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * The token of this session, or null when nobody is signed in.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatroomManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }

    /**
     * The signed-in account's conversations (callers synchronize on the map to walk it).
     */
    Map<String, EMConversation> conversations() {
        String user = currentUser == null ? "" : currentUser;
        synchronized (stores) {
            Map<String, EMConversation> conversations = stores.get(user);
            if (conversations == null) {
                conversations = new LinkedHashMap<>();
                stores.put(user, conversations);
            }
            return conversations;
        }
    }

    /**
     * Everything posted runs on the main thread here. The SDK calls back from its own worker
     * threads, so code that touches views from a callback can work here and fail with the SDK.
     */
    void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
