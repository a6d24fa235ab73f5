package com.umeng.analytics;

/**
 * Stand-in for UMeng analytics' MobclickAgent. The analytics service can't be reached here, so
 * the sign-in the app reports (onProfileSignIn) is dropped.
 */
public class MobclickAgent {
    public static void onProfileSignIn(String uid) {
    }
}
