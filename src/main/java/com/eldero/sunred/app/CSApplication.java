package com.eldero.sunred.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.eldero.hyphenate.DemoHelper;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

/**
 * The application: gives the app context to code that has no screen, starts the chat client (and
 * signs the stored account in when a session is kept), and signs the chat account in and out as
 * the login state changes. It keeps the installed version for the settings screen.
 */
public class CSApplication extends Application {
    /**
     * Holds the application context, so it never keeps a screen alive; it is null until onCreate
     * runs.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The settings screen shows the installed version.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Written on every start, so the stored version follows an upgrade.
            SharedpUtil.putString(KeyBean.vn, info.versionName);
            SharedpUtil.putInt(KeyBean.vc, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            CsUtil.e("no package info " + e);
        }
        // The chat client is started first because login() calls EMClient.
        DemoHelper.getInstance().init(context);
        // Brings back the chat session for a user still logged in from an earlier run.
        if (KeyBean.getLoginState()) {
            login();
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Signs the stored chat account in. Called by KeyBean.setLoginState(true), after login or on
     * reconnect.
     */
    public static void login() {
        // The callbacks only log, so a failed sign-in leaves chat signed out with nothing shown to
        // the user.
        EMClient.getInstance().login(KeyBean.getHxId(), KeyBean.getHxPass(), new EMCallBack() {
            @Override
            public void onSuccess() {
                CsUtil.e("chat login ok");
            }

            @Override
            public void onError(int code, String error) {
                CsUtil.e("chat login failed " + code + " " + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * Ends the session: the stored token, user id and real-name status are cleared and the chat
     * account signs out.
     */
    public static void logout() {
        SharedpUtil.putString(KeyBean.token, "");
        SharedpUtil.putString(KeyBean.id, "");
        // -1 is the same default checkRealName treats as unverified, so the next user must verify
        // again.
        SharedpUtil.putInt(KeyBean.user_real, -1);
        EMClient.getInstance().logout();
    }
}
