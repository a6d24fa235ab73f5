/*
 * Stand-in for com.hyphenate.EMGroupChangeListener of the Easemob chat SDK
 * (io.hyphenate:hyphenate-chat). The served AAR holds only Android-native libraries and needs its
 * vendor's cloud, so it cannot run here; this in-memory stand-in (see com.hyphenate.chat.EMClient)
 * has only the members the app uses (through EaseGroupListener), written from those uses.
 */
package com.hyphenate;

/**
 * Told on the main thread when the signed-in account is removed from a group or a group it is in
 * is dissolved.
 */
public interface EMGroupChangeListener {

    void onUserRemoved(String groupId, String groupName);

    void onGroupDestroyed(String groupId, String groupName);
}
