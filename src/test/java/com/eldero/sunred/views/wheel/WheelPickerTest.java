/*
 * Opens the list wheel popup through PopupUtil.showWheelButtom over a plain TextView and drags the
 * wheel with synthetic touches. It lets the scroll settle on simulated looper time, then confirms
 * through list_yes. The test checks both the wheel's current item and the position and text given
 * to the callback. A second test calls WheelView.setCurrentItem directly with a changing listener,
 * to check which indices are accepted and when a change is reported.
 */
package com.eldero.sunred.views.wheel;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.utils.PopupUtil;
import com.eldero.sunred.views.wheel.adapter.CalendarTextAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list wheel popup as the screens open it (PopupUtil.showWheelButtom), and WheelView's
 * setCurrentItem rule.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelPickerTest {

    @Test
    public void draggedListWheelReturnsChosenItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView anchor = new TextView(activity);
        activity.setContentView(anchor);
        shadowOf(Looper.getMainLooper()).idle();

        // Filled by the callback: slot 0 gets the position and slot 1 the item text.
        final Object[] result = new Object[2];
        PopupUtil.showWheelButtom(anchor, new ArrayList<>(Arrays.asList("男", "女", "男女均可", "保密")),
                (position, text) -> {
                    result[0] = position;
                    result[1] = text;
                });
        // Robolectric tracks the latest popup shown in the application, so the test reaches the
        // popup without a handle from PopupUtil.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        WheelView wheel = popup.getContentView().findViewById(R.id.list1);
        // Idled so the popup's content is laid out before it is touched.
        shadowOf(Looper.getMainLooper()).idle();

        // Drag two rows (plus a little) up, slowly so that it is no fling, then let it settle.
        int row = (int) (40 * activity.getResources().getDisplayMetrics().density);
        long down = SystemClock.uptimeMillis();
        // Starts three rows down so that a two-row upward drag stays on the wheel. At density 1 a
        // row is 40 px and the finger goes from y 120 to y 35.
        float x = 20, y = 3 * row;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x, y - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_MOVE, x, y - 2 * row - 5, 0));
        // Holding still for 900 ms before lifting leaves no speed at release, so the wheel settles
        // rather than flings.
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_MOVE, x, y - 2 * row - 5, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, x, y - 2 * row - 5, 0));
        // Twenty 50 ms idles give the settle scroll one second of simulated time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Two rows up from item 0 lands on item 2; the extra 5 px is expected to be lost when the
        // wheel snaps to a row.
        assertEquals(2, wheel.getCurrentItem());

        // Confirming must close the popup and report the wheel's current position with its text
        // from the list.
        popup.getContentView().findViewById(R.id.list_yes).performClick();
        assertFalse(popup.isShowing());
        assertEquals(2, result[0]);
        assertEquals("男女均可", result[1]);
    }

    @Test
    public void setCurrentItemIgnoresBadIndexAndNotifiesOnlyRealChanges() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        ArrayList<String> items = new ArrayList<>();
        final ArrayList<int[]> changes = new ArrayList<>();
        // Each record holds the old value, the new value and the current item as seen inside the
        // listener.
        wheel.addChangingListener((w, oldValue, newValue) -> changes.add(new int[]{oldValue, newValue, w.getCurrentItem()}));

        wheel.setViewAdapter(new CalendarTextAdapter(RuntimeEnvironment.getApplication(), items, 18, 14));
        // Index 0 on an empty list must not report a change.
        wheel.setCurrentItem(0);
        assertEquals(0, changes.size());

        items.addAll(Arrays.asList("a", "b", "c"));
        wheel.setViewAdapter(new CalendarTextAdapter(RuntimeEnvironment.getApplication(), items, 18, 14));
        // With three items only 0 to 2 are valid, so 3 and -1 are ignored. 0 is already current,
        // so none of these three calls reports a change.
        wheel.setCurrentItem(3);
        wheel.setCurrentItem(-1);
        wheel.setCurrentItem(0);
        assertEquals(0, changes.size());
        assertEquals(0, wheel.getCurrentItem());

        wheel.setCurrentItem(2);
        assertEquals(1, changes.size());
        assertEquals(0, changes.get(0)[0]);
        assertEquals(2, changes.get(0)[1]);
        // The third value shows the current item is already 2 when listeners run, so a listener
        // can read getCurrentItem instead of newValue.
        assertEquals(2, changes.get(0)[2]);
    }
}
