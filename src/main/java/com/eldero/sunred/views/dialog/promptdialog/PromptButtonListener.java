/*
 * The clicked button is passed back, so one listener can serve several buttons.
 */
package com.eldero.sunred.views.dialog.promptdialog;

/**
 * 操作表按钮的点击监听
 */
public interface PromptButtonListener {
    void onClick(PromptButton button);
}
