package com.eldero.sunred.views;

import android.widget.EditText;

import com.eldero.cs.textwatcher.EmojiTextWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * EmojiTextWatcher, registered as the login and real-name screens do: emoji typed or pasted are
 * removed, everything else stays as typed.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiTextWatcherTest {

    @Test
    public void emojiAreRemovedOtherTextKept() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.addTextChangedListener(new EmojiTextWatcher(edit));

        // Both a surrogate-pair emoji and a symbol followed by its U+FE0F selector are removed
        // along with the selector. The CJK and ASCII text around them stays in place.
        edit.setText("张三\uD83D\uDE00ab\u2764\uFE0F12");
        assertEquals("张三ab12", edit.getText().toString());

        // Punctuation, spaces and symbols that are not emoji are left untouched.
        edit.setText("Pass_word-123 #@");
        assertEquals("Pass_word-123 #@", edit.getText().toString());
    }
}
