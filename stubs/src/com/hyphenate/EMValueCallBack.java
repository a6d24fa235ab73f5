/*
 * Stand-in for com.hyphenate.EMValueCallBack of the Easemob chat SDK (io.hyphenate:hyphenate-chat).
 * The served AAR holds only Android-native libraries and needs its vendor's cloud, so it cannot
 * run here; this in-memory stand-in (see com.hyphenate.chat.EMClient) has only the members the app
 * calls, written from those calls.
 */
package com.hyphenate;

/**
 * The result of an operation that answers a value (a group, a chat room, the blacklist).
 */
public interface EMValueCallBack<T> {

    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
