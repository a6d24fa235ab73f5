/*
 * Stand-in for com.hyphenate.chat.EMChatManager of the Easemob chat SDK
 * (io.hyphenate:hyphenate-chat). The served AAR holds only Android-native libraries and needs its
 * vendor's cloud, so it cannot run here; this in-memory stand-in (see EMClient) has only the
 * members the app calls, written from those calls.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Conversations and messages of the signed-in account.
 */
public class EMChatManager {

    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * The conversation with this peer or group; with createIfNotExists a missing one is made
     * (empty) and kept.
     */
    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        Map<String, EMConversation> conversations = client.conversations();
        synchronized (conversations) {
            EMConversation conversation = conversations.get(id);
            if (conversation == null && createIfNotExists) {
                conversation = new EMConversation(id, type);
                conversations.put(id, conversation);
            }
            return conversation;
        }
    }

    /**
     * A stored message of any conversation, or null.
     */
    public EMMessage getMessage(String msgId) {
        Map<String, EMConversation> conversations = client.conversations();
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                EMMessage message = conversation.getMessage(msgId);
                if (message != null) {
                    return message;
                }
            }
        }
        return null;
    }

    /**
     * Puts the message into its conversation (made if needed) as in progress, then hands it to
     * the cloud. The message's status callback and the message listeners (onMessageChanged) learn
     * the outcome: success, or failure when nobody is signed in (201), an attached file is missing
     * (401) or the cloud refuses it (see ChatCloud.deliver).
     */
    public void sendMessage(final EMMessage message) {
        message.setStatus(EMMessage.Status.INPROGRESS);
        getConversation(message.conversationId(), typeOf(message.getChatType()), true).add(message);
        client.post(new Runnable() {
            @Override
            public void run() {
                int error;
                if (client.getCurrentUser() == null) {
                    error = 201;
                } else if (message.getBody() instanceof EMFileMessageBody && !isFile(((EMFileMessageBody) message.getBody()).getLocalUrl())) {
                    error = 401;
                } else {
                    error = ChatCloud.get().deliver(message);
                }
                message.setStatus(error == 0 ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL);
                EMCallBack callback = message.getMessageStatusCallback();
                if (callback != null) {
                    if (error == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onError(error, ChatCloud.describe(error));
                    }
                }
                for (EMMessageListener listener : listeners) {
                    listener.onMessageChanged(message, message.status());
                }
            }
        });
    }

    /**
     * The signed-in account's conversations by id, the live map: callers synchronize on it.
     */
    public Map<String, EMConversation> getAllConversations() {
        return client.conversations();
    }

    /**
     * Removes the conversation with its messages (the app always passes true).
     */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        Map<String, EMConversation> conversations = client.conversations();
        synchronized (conversations) {
            return conversations.remove(id) != null;
        }
    }

    /**
     * Fetches remoteUrl with the given request headers into localPath, on its own thread; the
     * callback answers from that thread.
     */
    public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers, final EMCallBack callback) {
        // EMCallBack.onProgress is never called here, while the SDK reports progress during a
        // download.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(localPath);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(remoteUrl).openConnection();
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        connection.disconnect();
                        callback.onError(code, "HTTP " + code);
                        return;
                    }
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    file.delete();
                    callback.onError(1, String.valueOf(e.getMessage()));
                    return;
                }
                callback.onSuccess();
            }
        }).start();
    }

    /**
     * Takes the messages waiting in the cloud for the signed-in account into their conversations
     * (unread) and tells the message listeners.
     */
    void fetchMessages() {
        String user = client.getCurrentUser();
        if (user == null) {
            return;
        }
        List<EMMessage> messages = ChatCloud.get().take(user);
        if (messages.isEmpty()) {
            return;
        }
        for (EMMessage message : messages) {
            getConversation(message.conversationId(), typeOf(message.getChatType()), true).add(message);
        }
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(messages);
        }
    }

    private static boolean isFile(String path) {
        return path != null && new File(path).isFile();
    }

    static EMConversation.EMConversationType typeOf(EMMessage.ChatType chatType) {
        if (chatType == EMMessage.ChatType.GroupChat) {
            return EMConversation.EMConversationType.GroupChat;
        }
        if (chatType == EMMessage.ChatType.ChatRoom) {
            return EMConversation.EMConversationType.ChatRoom;
        }
        return EMConversation.EMConversationType.Chat;
    }
}
