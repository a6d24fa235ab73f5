/*
 * Stand-in for com.hyphenate.chat.EMMessageBody of the Easemob chat SDK (io.hyphenate:hyphenate-chat). The
 * served AAR holds only Android-native libraries and needs its vendor's cloud, so it cannot run
 * here; this in-memory stand-in (see EMClient) has only the members the app calls, written from
 * those calls.
 */
package com.hyphenate.chat;

/**
 * The content of a message; callers cast it to the body of the message's type.
 */
public abstract class EMMessageBody {
}
