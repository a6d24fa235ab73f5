package com.eldero.sunred.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.eldero.sunred.app.CSApplication;

/**
 * Resource reads through the application context, log output and the collapsible long text.
 */
public class CsUtil {
    private static final String TAG = "sunred";
    /**
     * Lines shown while a long text is collapsed.
     */
    private static final int MORE_LINES = 3;

    public static Resources getResources() {
        return CSApplication.getContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(CSApplication.getContext(), resId);
    }

    public static float getDimension(int resId) {
        return getResources().getDimension(resId);
    }

    public static float px2sp(float px) {
        // Divides by scaledDensity, so the result follows the user's font-size setting, e.g. 30px
        // at 3.0 → 10sp.
        return px / getResources().getDisplayMetrics().scaledDensity;
    }

    public static void e(String msg) {
        // String.valueOf turns a null message into "null", so Log.e never receives null.
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * The text view itself toggles: collapsed it shows the first lines ending in "…", expanded all
     * of it.
     */
    public static void setMoreText(Activity context, TextView text, String data, boolean expanded) {
        text.setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
        // Integer.MAX_VALUE lifts the line cap while expanded.
        text.setMaxLines(expanded ? Integer.MAX_VALUE : MORE_LINES);
        text.setText(data);
    }

    /**
     * A separate "more" view toggles: it reads 全文 while collapsed and 收起 while expanded, and is
     * hidden when the whole text fits in the collapsed lines.
     */
    public static void setMoreText(Activity context, TextView text, TextView more, String data, boolean expanded) {
        setMoreText(context, text, data, expanded);
        more.setText(expanded ? "收起" : "全文");
        // Posted so it runs after layout; before that getLayout() is null and the line count is
        // unknown.
        text.post(new Runnable() {
            @Override
            public void run() {
                if (!expanded && text.getLayout() != null) {
                    int lines = text.getLayout().getLineCount();
                    // With a line cap the layout may report only MORE_LINES lines, so an ellipsis
                    // on the last line is what shows that text was hidden.
                    boolean cut = lines > MORE_LINES
                            || (lines > 0 && text.getLayout().getEllipsisCount(lines - 1) > 0);
                    more.setVisibility(cut ? View.VISIBLE : View.GONE);
                } else {
                    // Expanded or not laid out yet: keep the toggle visible so the text can always
                    // be collapsed again.
                    more.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
