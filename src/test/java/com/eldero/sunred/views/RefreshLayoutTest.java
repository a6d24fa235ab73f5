/*
 * Inflates activity_message in a bare Activity and drives the SmartRefreshLayout found at
 * list_smart: autoRefresh with a refresh listener, then synthetic upward drags with load-more off
 * and then on. Each test reads isRefreshing or isLoading inside the listener and again afterwards.
 * So the state must already be set when the listener runs, and the finish call must clear it.
 */
package com.eldero.sunred.views;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.sunred.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SmartRefreshLayout in the app's list layout: the state is set before the listener runs and the
 * finish calls made from inside the listener (as every list screen does) clear it.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshLayoutTest {

    private SmartRefreshLayout open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_message);
        // Idled so the layout's posted setup work runs before the view is used.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.list_smart);
    }

    @Test
    public void autoRefreshCallsListenerWhileRefreshing() {
        SmartRefreshLayout smart = open();
        final ArrayList<Boolean> seen = new ArrayList<>();
        // No listener exists yet. The test expects the listener set next to be called once, but
        // only when the looper is idled below.
        smart.autoRefresh();
        // As OrderActivity does: the listener is set after autoRefresh().
        smart.setOnRefreshListener(refreshLayout -> {
            seen.add(smart.isRefreshing());
            // Finishing from inside the listener must leave isRefreshing false once the looper has
            // run.
            smart.finishRefresh();
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());
        assertTrue(seen.get(0));
        assertFalse(smart.isRefreshing());
    }

    @Test
    public void pullUpLoadsOnlyWhenEnabled() {
        SmartRefreshLayout smart = open();
        final ArrayList<Boolean> seen = new ArrayList<>();
        smart.setOnLoadmoreListener(refreshLayout -> seen.add(smart.isLoading()));

        // With load-more off, the same drag must not call the listener at all.
        smart.setEnableLoadmore(false);
        pullUp(smart);
        assertEquals(0, seen.size());

        smart.setEnableLoadmore(true);
        pullUp(smart);
        assertEquals(1, seen.size());
        assertTrue(seen.get(0));
        // The listener does not finish, so loading stays set until finishLoadmore below.
        assertTrue(smart.isLoading());
        smart.finishLoadmore();
        assertFalse(smart.isLoading());
    }

    /**
     * Synthesises an upward swipe measured in dp, so it covers the same ground at any density. It
     * goes down at 300 dp, moves 20 dp, moves to 200 dp above the start and lifts there. At
     * density 2 that is y 600 px down to 200 px. It then idles so posted work runs.
     */
    private void pullUp(SmartRefreshLayout smart) {
        float density = smart.getResources().getDisplayMetrics().density;
        long down = SystemClock.uptimeMillis();
        float x = 50, y = 300 * density;
        smart.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        smart.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, y - 20 * density, 0));
        smart.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x, y - 200 * density, 0));
        smart.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, x, y - 200 * density, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
