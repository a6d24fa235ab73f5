/*
 * Reads and writes single values in the private preferences file named by KeyBean.app_sign. The
 * file is fetched through the application context on each call, so callers need no Context of
 * their own.
 */
package com.eldero.sunred.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldero.sunred.app.CSApplication;
import com.eldero.sunred.beans.KeyBean;

/**
 * The app's stored settings, in one preferences file. Keys already carry the app_sign prefix.
 */
public class SharedpUtil {

    private static SharedPreferences sp() {
        return CSApplication.getContext().getSharedPreferences(KeyBean.app_sign, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }
}
