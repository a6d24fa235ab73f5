/*
 * Pairs each emoji text code with the drawable at the same index as EaseEmojicon objects, built
 * once at class load and handed out as one shared array.
 */
package com.eldero.hyphenate.model;

import com.eldero.hyphenate.domain.EaseEmojicon;
import com.eldero.sunred.R;

/**
 * The default emoji set: the text code typed for each emoji and the image EaseSmileUtils draws in
 * its place.
 */
public class EaseDefaultEmojiconDatas {

    private static final String[] emojis = {"[微笑]", "[大笑]", "[流泪]", "[生气]", "[爱心]", "[点赞]", "[鲜花]", "[咖啡]"};

    private static final int[] icons = {R.drawable.ease_emoji_01, R.drawable.ease_emoji_02, R.drawable.ease_emoji_03,
            R.drawable.ease_emoji_04, R.drawable.ease_emoji_05, R.drawable.ease_emoji_06, R.drawable.ease_emoji_07,
            R.drawable.ease_emoji_08};

    /**
     * Declared after both tables so that they are already set when createData runs during class
     * initialization.
     */
    private static final EaseEmojicon[] DATA = createData();

    private static EaseEmojicon[] createData() {
        EaseEmojicon[] data = new EaseEmojicon[icons.length];
        // The length comes from icons, so emojis needs at least as many entries.
        for (int i = 0; i < icons.length; i++) {
            data[i] = new EaseEmojicon(icons[i], emojis[i]);
        }
        return data;
    }

    public static EaseEmojicon[] getData() {
        return DATA;
    }
}
