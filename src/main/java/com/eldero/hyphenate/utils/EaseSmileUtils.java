package com.eldero.hyphenate.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.eldero.hyphenate.domain.EaseEmojicon;
import com.eldero.hyphenate.model.EaseDefaultEmojiconDatas;

/**
 * Draws the codes of the default emoji set (e.g. "[微笑]") as their images.
 */
public class EaseSmileUtils {

    /**
     * The text as a new, changeable Spannable in which every emoji code carries an ImageSpan of
     * its image; the characters stay as they are, so the text still reads as the codes.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        // Searched as a String. Its positions match the Spannable because the characters are not
        // changed.
        String plain = spannable.toString();
        for (EaseEmojicon emojicon : EaseDefaultEmojiconDatas.getData()) {
            String code = emojicon.getEmojiText();
            int start = plain.indexOf(code);
            while (start >= 0) {
                int end = start + code.length();
                // A range that already holds an ImageSpan, such as one carried in with a Spanned
                // input, is skipped, so images never stack.
                if (spannable.getSpans(start, end, ImageSpan.class).length == 0) {
                    spannable.setSpan(new ImageSpan(context, emojicon.getIcon()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Searching again from end keeps matches of one code from overlapping.
                start = plain.indexOf(code, end);
            }
        }
        return spannable;
    }
}
