package com.eldero.sunred.utils;

import android.content.Context;
import android.widget.Toast;

import com.eldero.sunred.app.CSApplication;

/**
 * Short toasts. One toast is reused, so a new message replaces the one showing instead of queueing.
 */
public class ToastUtil {
    private static Toast toast;

    public static void showToastN(String msg) {
        showToastN(msg, CSApplication.getContext());
    }

    public static void showToastN(String msg, Context context) {
        if (toast != null) {
            // Cancel the one showing so rapid calls do not queue up.
            toast.cancel();
        }
        // The application context, so the toast holds no reference to an activity.
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
