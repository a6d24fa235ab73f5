/*
 * Stand-in for com.hyphenate.EMCallBack of the Easemob chat SDK (io.hyphenate:hyphenate-chat). The
 * served AAR holds only Android-native libraries and needs its vendor's cloud, so it cannot run
 * here; this in-memory stand-in (see com.hyphenate.chat.EMClient) has only the members the app
 * calls, written from those calls.
 */
package com.hyphenate;

/**
 * The result of an operation without a value: sending a message, changing the blacklist,
 * downloading a file.
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
