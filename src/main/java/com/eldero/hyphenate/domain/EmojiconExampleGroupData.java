package com.eldero.hyphenate.domain;

import com.eldero.sunred.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The group of big expressions, each sent as a message of its own (see
 * EaseCommonUtils.createExpressionMessage) and shown by its identity code.
 */
public class EmojiconExampleGroupData {

    /**
     * names, codes and icons are parallel: entry i of each makes one expression. createData counts
     * by icons, so names and codes must be at least as long.
     */
    private static final String[] names = {"招手", "鼓掌", "晚安", "加油"};
    private static final String[] codes = {"em_big_01", "em_big_02", "em_big_03", "em_big_04"};
    private static final int[] icons = {R.drawable.ease_big_01, R.drawable.ease_big_02, R.drawable.ease_big_03,
            R.drawable.ease_big_04};

    /**
     * Built once when the class loads. getData answers this same instance every time.
     */
    private static final EaseEmojiconGroupEntity DATA = createData();

    private static EaseEmojiconGroupEntity createData() {
        List<EaseEmojicon> list = new ArrayList<>();
        for (int i = 0; i < icons.length; i++) {
            list.add(new EaseEmojicon(icons[i], names[i], codes[i]));
        }
        // The tab icon is the first expression's image.
        return new EaseEmojiconGroupEntity(icons[0], list);
    }

    public static EaseEmojiconGroupEntity getData() {
        return DATA;
    }

    /**
     * The big expression with this identity code, or null.
     */
    public static EaseEmojicon getEmojicon(String identityCode) {
        for (EaseEmojicon emojicon : DATA.getEmojiconList()) {
            if (emojicon.getIdentityCode().equals(identityCode)) {
                return emojicon;
            }
        }
        return null;
    }
}
