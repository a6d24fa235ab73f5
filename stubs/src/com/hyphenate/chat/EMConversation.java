/*
 * Stand-in for com.hyphenate.chat.EMConversation of the Easemob chat SDK
 * (io.hyphenate:hyphenate-chat). The served AAR holds only Android-native libraries and needs its
 * vendor's cloud, so it cannot run here; this in-memory stand-in (see EMClient) has only the
 * members the app calls, written from those calls.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages exchanged with one peer or group, oldest first. All of them are stored on this
 * device (the "DB"); only the newest ones are loaded in memory: after signing in just the last
 * one, then every message that arrives or is sent, plus the older pages loadMoreMsgFromDB asks
 * for.
 */
public class EMConversation {

    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();
    /** How many of the newest messages are loaded in memory. */
    private int loaded;

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.unread = false;
        }
    }

    public synchronized void markMessageAsRead(String msgId) {
        EMMessage message = getMessage(msgId);
        if (message != null) {
            message.unread = false;
        }
    }

    /**
     * The loaded messages, oldest first, as a new list.
     */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages.subList(messages.size() - loaded, messages.size()));
    }

    /**
     * All stored messages, loaded or not.
     */
    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    /**
     * Loads up to pageSize stored messages older than startMsgId (the newest ones when it is null
     * or empty) and answers them, oldest first. An unknown id answers an empty list.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = messages.size();
        if (startMsgId != null && !startMsgId.isEmpty()) {
            end = indexOf(startMsgId);
            if (end < 0) {
                return new ArrayList<>();
            }
        }
        int start = Math.max(0, end - pageSize);
        loaded = Math.max(loaded, messages.size() - start);
        return new ArrayList<>(messages.subList(start, end));
    }

    public synchronized void clearAllMessages() {
        messages.clear();
        loaded = 0;
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    /**
     * The newest stored message, or null when there is none.
     */
    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * Keeps a message sent or received now; it is loaded at once. A message already kept (a
     * resend) stays where it is.
     */
    synchronized void add(EMMessage message) {
        if (indexOf(message.getMsgId()) < 0) {
            messages.add(message);
            loaded++;
        }
    }

    synchronized EMMessage getMessage(String msgId) {
        int index = indexOf(msgId);
        return index < 0 ? null : messages.get(index);
    }

    /**
     * On signing in only the last message is loaded again.
     */
    synchronized void unload() {
        loaded = Math.min(1, messages.size());
    }

    private int indexOf(String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }
}
