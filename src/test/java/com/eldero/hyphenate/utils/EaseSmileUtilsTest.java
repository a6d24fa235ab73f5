package com.eldero.hyphenate.utils;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.eldero.sunred.beans.ViewBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Emoji codes in a reply line (ViewBean.getComment runs the text through EaseSmileUtils and then
 * colours the name on the result).
 */
@RunWith(RobolectricTestRunner.class)
public class EaseSmileUtilsTest {

    @Test
    public void emojiCodesBecomeImagesAndTheTextStays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = ViewBean.getComment(activity, "小明", "早[微笑]，[咖啡][咖啡]走起[不存在]");

        Spanned text = (Spanned) view.getText();
        // The prefix getComment puts before the text: 4 spaces, the name (2 chars), 2 spaces and
        // "回复：" (3 chars), 11 characters in all. Every offset below is derived from it.
        String hint = "    小明  回复：";
        assertEquals(hint + "早[微笑]，[咖啡][咖啡]走起[不存在]", text.toString());
        // The offset skips "早". With an 11-char prefix, smile is 12, and the 4-char code "[微笑]"
        // spans 12 to 16.
        int smile = hint.length() + 1;
        // "[微笑]，" is 5 chars, so coffee is 17. The first "[咖啡]" spans 17 to 21 and the second 21
        // to 25.
        int coffee = smile + "[微笑]，".length();
        assertEquals(1, text.getSpans(smile, smile + 4, ImageSpan.class).length);
        assertEquals(smile, text.getSpanStart(text.getSpans(smile, smile + 4, ImageSpan.class)[0]));
        assertEquals(smile + 4, text.getSpanEnd(text.getSpans(smile, smile + 4, ImageSpan.class)[0]));
        // both codes of the same emoji are drawn, the unknown one is not
        assertEquals(3, text.getSpans(0, text.length(), ImageSpan.class).length);
        // The range 22 to 24 lies inside the second coffee code, so its span must start at coffee
        // + 4, which is 21.
        assertEquals(coffee + 4, text.getSpanStart(text.getSpans(coffee + 5, coffee + 7, ImageSpan.class)[0]));
        // the result took the caller's colour span, so it is changeable
        assertEquals(1, text.getSpans(0, hint.length(), ForegroundColorSpan.class).length);
    }
}
