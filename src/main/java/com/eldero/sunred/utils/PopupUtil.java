/*
 * Keeps a single static PopupWindow: every show method first calls closePopup, so opening a popup
 * dismisses the one before it. The three wheel helpers build a wheel view from the anchor
 * TextView's context and attach the caller's listener. They then pass the wheel to showButtom,
 * which hides the soft keyboard and shows it full width at the bottom of the anchor's window.
 * showViewDropDown and showViewEvery can also be called directly with any view.
 */
package com.eldero.sunred.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.views.wheel.PopupArrayWheel;
import com.eldero.sunred.views.wheel.PopupBirthday;
import com.eldero.sunred.views.wheel.PopupListWheel;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * 弹窗工具：全局只有一个弹窗，新弹窗会先关闭旧的
 */
public class PopupUtil {
    /**
     * The field stays set after a popup is dismissed by an outside tap or the back key, which is
     * why closePopup checks isShowing before dismissing.
     */
    private static PopupWindow popupWindow;

    /**
     * 关闭弹窗（没有弹窗时什么也不做）
     */
    public static void closePopup() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Cleared so that a second call does nothing and the next show starts fresh.
            popupWindow = null;
        }
    }

    /**
     * 底部弹出字符串列表滚轮
     */
    public static void showWheelButtom(TextView view, ArrayList<String> items, PopupListWheel.OnDoneListener listener) {
        PopupListWheel wheel = new PopupListWheel(view.getContext(), items);
        wheel.setOnAddressDoneListener(listener);
        showButtom(wheel, view);
    }

    /**
     * 底部弹出生日(年月日)滚轮
     */
    public static void showBirthdayButtom(TextView view, PopupBirthday.OnDoneListener listener) {
        showBirthdayButtom(view, listener, true);
    }

    /**
     * 底部弹出日期滚轮
     *
     * @param isBirthday true:生日(今天往前) false:有效时间(明天往后)
     */
    public static void showBirthdayButtom(TextView view, PopupBirthday.OnDoneListener listener, boolean isBirthday) {
        PopupBirthday wheel = new PopupBirthday(view.getContext(), isBirthday);
        wheel.setOnDateIosListener(listener);
        showButtom(wheel, view);
    }

    /**
     * 底部弹出最多三列的列表滚轮
     */
    public static void showWheelArray(TextView view, JSONArray array1, JSONArray array2, JSONArray array3,
                                      PopupArrayWheel.OnDoneListener listener) {
        PopupArrayWheel wheel = new PopupArrayWheel(view.getContext(), array1, array2, array3);
        wheel.setOnAddressDoneListener(listener);
        showButtom(wheel, view);
    }

    /**
     * 在anchor下方弹出下拉菜单
     */
    public static void showViewDropDown(Activity context, View view, View anchor) {
        closePopup();
        // The window is focusable, so the menu takes key and touch focus; its width comes from the
        // popup_drop_width dimension and its height wraps the content.
        popupWindow = new PopupWindow(view,
                (int) context.getResources().getDimension(R.dimen.popup_drop_width),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * 在parent所在窗口按gravity弹出view（满宽）
     *
     * @param outsideClose 点击弹窗外部是否关闭
     */
    public static void showViewEvery(View view, View parent, int gravity, boolean outsideClose) {
        closePopup();
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, outsideClose);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(outsideClose);
        // parent only supplies the window; the popup is placed by gravity with zero offset, so
        // Gravity.BOTTOM pins it to the bottom edge.
        popupWindow.showAtLocation(parent, gravity, 0, 0);
    }

    private static void showButtom(View view, TextView anchor) {
        InputMethodManager imm = (InputMethodManager) anchor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the keyboard for the anchor's window first, so the keyboard does not cover a
            // wheel shown at the bottom.
            imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
        }
        showViewEvery(view, anchor, Gravity.BOTTOM, true);
    }
}
