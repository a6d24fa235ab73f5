/*
 * Stand-in for com.hyphenate.EMMessageListener of the Easemob chat SDK
 * (io.hyphenate:hyphenate-chat). The served AAR holds only Android-native libraries and needs its
 * vendor's cloud, so it cannot run here; this in-memory stand-in (see com.hyphenate.chat.EMClient)
 * has only the members the app calls, written from those calls.
 */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * Told on the main thread about messages that reach the signed-in account. TalkActivity
 * implements all six methods.
 */
public interface EMMessageListener {

    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);

    void onMessageRead(List<EMMessage> messages);

    void onMessageDelivered(List<EMMessage> messages);

    void onMessageRecalled(List<EMMessage> messages);

    void onMessageChanged(EMMessage message, Object change);
}
