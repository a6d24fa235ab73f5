package com.eldero.hyphenate.domain;

import java.util.List;

/**
 * One page of the emoji menu: its tab icon and its keys.
 */
public class EaseEmojiconGroupEntity {

    private final int icon;
    private final List<EaseEmojicon> emojiconList;

    public EaseEmojiconGroupEntity(int icon, List<EaseEmojicon> emojiconList) {
        this.icon = icon;
        // The list is stored as given, not copied, so later changes the caller makes to it show up
        // in the menu.
        this.emojiconList = emojiconList;
    }

    public int getIcon() {
        return icon;
    }

    public List<EaseEmojicon> getEmojiconList() {
        return emojiconList;
    }
}
