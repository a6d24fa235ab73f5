package com.baidu.mobads.action;

/**
 * Stand-in for Baidu's BaiduAction (ad conversion tracking). The tracking service can't be
 * reached here, so the privacy consent, permission results and actions (REGISTER, PURCHASE) the
 * app reports are dropped.
 */
public class BaiduAction {
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void setPrivacyStatus(int status) {
    }

    public static void logAction(String action) {
    }
}
