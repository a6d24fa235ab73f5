/*
 * Supplies a wheel with its item texts straight from the caller's list, kept by reference, so the
 * count and texts follow any later change to that list.
 */
package com.eldero.sunred.views.wheel.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 字符串列表适配器（直接使用调用者的列表，不复制）
 */
public class CalendarTextAdapter extends AbstractWheelTextAdapter {
    private ArrayList<String> list;

    public CalendarTextAdapter(Context context, ArrayList<String> list, int maxSize, int minSize) {
        super(context, maxSize, minSize);
        this.list = list;
    }

    @Override
    public int getItemsCount() {
        return list.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index outside the list gives an empty text instead of an exception.
        if (index < 0 || index >= list.size()) {
            return "";
        }
        return list.get(index);
    }
}
