/*
 * Removes every code point in the listed emoji ranges from the watched text after each edit,
 * leaving all other characters in place.
 */
package com.eldero.cs.textwatcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 用于拦截文本框中的emoji表情：每次输入后把表情字符从文本中删掉（光标随之前移），其余文字不变
 */
public class EmojiTextWatcher implements TextWatcher {
    protected EditText editText;
    /**
     * 正在删除表情时，删除本身引起的回调不再处理
     */
    private boolean resetting;

    public EmojiTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each delete below edits the Editable and calls back into this method; the flag makes
        // that nested call return at once.
        if (resetting) {
            return;
        }
        resetting = true;
        try {
            // 从后往前删，前面的位置不受影响
            int i = s.length();
            // Example: for "a" followed by one two-char code point in 0x1F000–0x1FAFF, i starts at
            // 3, the pair is found with start 1 and deleted, then i becomes 1 and "a" is kept.
            while (i > 0) {
                int codePoint = Character.codePointBefore(s, i);
                int start = i - Character.charCount(codePoint);
                if (isEmoji(codePoint)) {
                    s.delete(start, i);
                }
                i = start;
            }
        } finally {
            // Cleared in finally so a failure while deleting does not leave the watcher switched
            // off.
            resetting = false;
        }
    }

    private static boolean isEmoji(int codePoint) {
        // Joiners, variation selectors, keycap and tag characters are included so every part of a
        // combined emoji sequence is removed, not just its base.
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)   // 表情、符号、国旗
                || (codePoint >= 0x2600 && codePoint <= 0x27BF) // 杂项符号、装饰符号
                || (codePoint >= 0x2300 && codePoint <= 0x23FF) // 杂项技术符号(⌚⏰)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF) // 箭头符号(⭐⭕)
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F) // 变体选择符
                || (codePoint >= 0xE0000 && codePoint <= 0xE007F) // 标签字符
                || codePoint == 0x200D || codePoint == 0x20E3
                || codePoint == 0x3030 || codePoint == 0x303D
                || codePoint == 0x3297 || codePoint == 0x3299;
    }
}
