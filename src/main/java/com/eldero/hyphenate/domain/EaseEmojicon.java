package com.eldero.hyphenate.domain;

/**
 * One key of the emoji menu. A normal emoji is typed into the text as its code (emojiText, e.g.
 * "[微笑]") and drawn by EaseSmileUtils; a big expression is sent as a message of its own, named
 * and identified by identityCode.
 */
public class EaseEmojicon {

    /**
     * The type decides which fields are set: NORMAL has emojiText, BIG_EXPRESSION has name and
     * identityCode.
     */
    public enum Type {
        NORMAL,
        BIG_EXPRESSION
    }

    private final int icon;
    private final Type type;
    private final String emojiText;
    private final String name;
    private final String identityCode;

    /**
     * A normal emoji.
     */
    public EaseEmojicon(int icon, String emojiText) {
        this.icon = icon;
        this.type = Type.NORMAL;
        this.emojiText = emojiText;
        this.name = null;
        this.identityCode = null;
    }

    /**
     * A big expression.
     */
    public EaseEmojicon(int icon, String name, String identityCode) {
        this.icon = icon;
        this.type = Type.BIG_EXPRESSION;
        this.emojiText = null;
        this.name = name;
        this.identityCode = identityCode;
    }

    public int getIcon() {
        return icon;
    }

    public Type getType() {
        return type;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public String getName() {
        return name;
    }

    public String getIdentityCode() {
        return identityCode;
    }
}
