/*
 * Stand-in for com.hyphenate.EMConnectionListener of the Easemob chat SDK
 * (io.hyphenate:hyphenate-chat). The served AAR holds only Android-native libraries and needs its
 * vendor's cloud, so it cannot run here; this in-memory stand-in (see com.hyphenate.chat.EMClient)
 * has only the members the app calls, written from those calls.
 */
package com.hyphenate;

/**
 * Told on the main thread when the client connects (after signing in) or loses its connection.
 */
public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
