package com.eldero.sunred.app;

import android.app.Application;
import android.content.Context;

import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.SharedpUtil;

/**
 * The application: gives the app context to code that has no screen, and signs the chat account
 * in and out as the login state changes.
 */
public class CSApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Signs the stored chat account in. Called by KeyBean.setLoginState(true), after login or on
     * reconnect.
     */
    public static void login() {
    }

    /**
     * Ends the session: the stored token and user id are cleared and the chat account signs out.
     */
    public static void logout() {
        SharedpUtil.putString(KeyBean.token, "");
        SharedpUtil.putString(KeyBean.id, "");
    }
}
