package com.eldero.sunred;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import com.eldero.sunred.activities.LoginActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.server.ApiServer;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import org.junit.rules.TestRule;
import org.junit.runners.model.MultipleFailureException;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the API stand-in, waiting for OkUtil's answers on the main thread,
 * and logging in through the app's own login screen. Seeded users (stubs/server seed.txt) have
 * the mobiles 13800000001..6 and the password 123456.
 */
public final class Jobs {

    /** The screens the running test opened, destroyed when it ends. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private Jobs() {
    }

    /** Starts the API stand-in once and points the app at it (the sunred.api setting). */
    public static ApiServer server() {
        return ApiServer.shared();
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // 400 rounds with a 25 ms sleep add up to 10 s of sleeping, plus the time spent idling and
        // checking. The looper is idled before each check, so work already posted runs first.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        // Fails the test with the message once the rounds run out.
        assertTrue("timed out waiting for " + what, false);
    }

    /** Lets pending network answers land: runs the main looper for about a second. */
    public static void settle() throws InterruptedException {
        // 20 rounds with a 50 ms sleep give background calls about a second to post their answers.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Wired once per test class ({@code @Rule public final TestRule quiet = Jobs.quiet();}): a test ends only when
     * OkUtil has no call left in flight and every answer has landed on the main looper; then the screens it opened
     * are destroyed, as the system would, so nothing posted later (an answer, a countdown's tick) reaches their
     * windows in the next test, whose looper they no longer own.
     */
    public static TestRule quiet() {
        return (test, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                List<Throwable> errors = new ArrayList<>();
                // opened is static and open() adds to it even without this rule. Anything left
                // over is dropped here, not destroyed.
                opened.clear();
                // FileProvider keeps each authority's roots in a static cache, and every test has its own app folders
                Field roots = FileProvider.class.getDeclaredField("sCache");
                roots.setAccessible(true);
                ((Map<?, ?>) roots.get(null)).clear();
                // The test's own failure is collected rather than thrown, so the wait and the
                // teardown below still run. The errors are reported together at the end.
                try {
                    test.evaluate();
                } catch (Throwable e) {
                    errors.add(e);
                }
                try {
                    Field client = OkUtil.class.getDeclaredField("client");
                    client.setAccessible(true);
                    Dispatcher calls = ((OkHttpClient) client.get(null)).getDispatcher();
                    // a call leaves the dispatcher only after its answer is posted to the main looper
                    Callable<Boolean> answered = () -> calls.getRunningCallCount() + calls.getQueuedCallCount() == 0
                            && shadowOf(Looper.getMainLooper()).isIdle();
                    await("answers to every request", answered);
                    // Screens are destroyed newest first, as a back stack would close them.
                    for (int i = opened.size() - 1; i >= 0; i--) {
                        opened.get(i).pause().stop().destroy();
                    }
                    // Pausing and destroying can start requests or post tasks of their own, so the
                    // rule waits a second time.
                    await("answers to every request", answered);
                } catch (Throwable e) {
                    errors.add(e);
                }
                // Cleared even when the cleanup threw, so the next test starts with an empty list.
                opened.clear();
                // Throws nothing when the list is empty, the error itself when there is one, and a
                // MultipleFailureException for several.
                MultipleFailureException.assertEmpty(errors);
            }
        };
    }

    /** Starts a screen as the system would, with its whole lifecycle up to resumed. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        server();
        // setup() drives the screen through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Logs in through the login screen, as a user types it. */
    public static void login(String mobile) throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_pass)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        // Done once the app's stored login state turns true.
        await("login", KeyBean::getLoginState);
    }
}
