/*
 * Builds two ExpansionLayout panels in code and joins them in an ExpansionLayoutCollection set to
 * openOnlyOne(true). It then clicks each header in turn and checks both the listener events and
 * which content view is left visible.
 */
package com.eldero.sunred.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The city panels of ChooseCityToActivity: with openOnlyOne(true), opening one panel closes the
 * open one, and the opening panel's own listener runs last.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpansionLayoutCollectionTest {

    /** A panel as inflated: header first, then the district list. */
    private ExpansionLayout panel(Context context) {
        ExpansionLayout layout = new ExpansionLayout(context);
        layout.addView(new TextView(context));
        layout.addView(new TextView(context));
        // Called by hand because the panel is built in code rather than inflated.
        layout.onFinishInflate();
        return layout;
    }

    @Test
    public void openingOnePanelClosesTheOther() {
        Context context = RuntimeEnvironment.getApplication();
        ExpansionLayoutCollection collection = new ExpansionLayoutCollection();
        collection.openOnlyOne(true);
        ExpansionLayout a = panel(context);
        ExpansionLayout b = panel(context);
        final ArrayList<String> events = new ArrayList<>();
        collection.add(a);
        collection.add(b);
        // a is added twice. The single "afalse" expected below means the duplicate must not close
        // a a second time.
        collection.add(a);
        a.addListener((layout, expanded) -> events.add("a" + expanded));
        b.addListener((layout, expanded) -> events.add("b" + expanded));

        a.getChildAt(0).performClick();
        b.getChildAt(0).performClick();

        // a opens; b's click then closes a first, and only afterwards does b's own listener see it
        // open.
        assertEquals("[atrue, afalse, btrue]", events.toString());
        assertEquals(View.GONE, a.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, b.getChildAt(1).getVisibility());
    }
}
