package com.eldero.hyphenate.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.eldero.hyphenate.domain.EaseEmojicon;

/**
 * An emoji menu: it tells its listener which key was pressed.
 */
public class EaseEmojiconMenuBase extends LinearLayout {

    public interface EaseEmojiconMenuListener {
        /**
         * An emoji or big expression was pressed.
         */
        void onExpressionClicked(EaseEmojicon emojicon);

        /**
         * The delete key was pressed.
         */
        void onDeleteImageClicked();
    }

    /**
     * Null until a listener is set; every caller checks for null first.
     */
    protected EaseEmojiconMenuListener listener;

    public EaseEmojiconMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing null silences the menu.
     */
    public void setEmojiconMenuListener(EaseEmojiconMenuListener listener) {
        this.listener = listener;
    }
}
