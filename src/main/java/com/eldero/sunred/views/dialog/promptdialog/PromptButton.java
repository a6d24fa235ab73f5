/*
 * Holds the label, text colour (black unless set) and optional listener of one action-sheet
 * button. The getters are package-private, so only code in this package reads them.
 */
package com.eldero.sunred.views.dialog.promptdialog;

import android.graphics.Color;

/**
 * 操作表里的一个按钮：文字、颜色和点击监听（可为null，只关闭操作表）
 */
public class PromptButton {
    private String text;
    private int textColor = Color.BLACK;
    private PromptButtonListener listener;

    public PromptButton(String text, PromptButtonListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    String getText() {
        return text;
    }

    int getTextColor() {
        return textColor;
    }

    PromptButtonListener getListener() {
        return listener;
    }
}
