package com.eldero.sunred;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.eldero.sunred.activities.LoginActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.server.ApiServer;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the API stand-in, waiting for OkUtil's answers on the main thread,
 * and logging in through the app's own login screen. Seeded users (stubs/server seed.txt) have
 * the mobiles 13800000001..6 and the password 123456.
 */
public final class Jobs {

    private Jobs() {
    }

    /** Starts the API stand-in once and points the app at it (the sunred.api setting). */
    public static ApiServer server() {
        return ApiServer.shared();
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /** Lets pending network answers land: runs the main looper for about a second. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Starts a screen as the system would, with its whole lifecycle up to resumed. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        server();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Logs in through the login screen, as a user types it. */
    public static void login(String mobile) throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_pass)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        await("login", KeyBean::getLoginState);
    }
}
