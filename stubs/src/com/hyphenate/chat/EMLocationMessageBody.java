/*
 * Stand-in for com.hyphenate.chat.EMLocationMessageBody of the Easemob chat SDK (io.hyphenate:hyphenate-chat). The
 * served AAR holds only Android-native libraries and needs its vendor's cloud, so it cannot run
 * here; this in-memory stand-in (see EMClient) has only the members the app calls, written from
 * those calls.
 */
package com.hyphenate.chat;

public class EMLocationMessageBody extends EMMessageBody {
    private final double latitude;
    private final double longitude;
    private final String address;

    EMLocationMessageBody(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
