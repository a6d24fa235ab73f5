/*
 * Launches whatever activity the manifest marks as the app's launcher and lets it run for about
 * one and a half seconds of looper passes. It then prints every visible, non-empty text on the
 * screen, indented by depth. Nothing is asserted about the content: the test fails only if there
 * is no launcher activity or the start throws. The API server's address is printed first, so the
 * output shows where the app's requests go.
 */
package com.eldero.sunred;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldero.sunred.server.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the API stand-in, launches the manifest's MAIN/LAUNCHER activity under Robolectric
 * and prints what its screen shows. Run it with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule
    public final TestRule quiet = Jobs.quiet();

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in at " + ApiServer.shared().baseUrl());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        // The class name comes from the launch intent's component, so the cast holds only if that
        // component is an Activity.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Thirty passes with 50 ms pauses give background answers about 1.5 s to post to the main
        // looper before the screen is read.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("== " + cls.getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView(), 0);
    }

    /**
     * A hidden view hides its whole subtree, because the method returns before visiting its
     * children; each level of depth adds two spaces to the printed line.
     */
    private static void print(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with text are printed; groups print nothing themselves and only pass the
        // walk on.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                line.append("  ");
            }
            System.out.println(line.append(((TextView) v).getText()));
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }
}
