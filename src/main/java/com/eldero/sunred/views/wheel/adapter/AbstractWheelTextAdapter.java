/*
 * Supplies wheel rows as single-line, centred, black TextViews and reuses a passed-in view when
 * there is one. Subclasses only provide the item count and the text for each index.
 */
package com.eldero.sunred.views.wheel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 滚轮文字适配器基类：每一项是一个TextView，选中项用大字，其余用小字
 */
public abstract class AbstractWheelTextAdapter {
    protected Context context;
    /**
     * 选中项和普通项的字体大小（sp）
     */
    protected int maxSize, minSize;
    /**
     * 本适配器创建过的所有项（TextView），弹窗用它们按文字调整字体大小
     */
    private ArrayList<View> testViews = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context, int maxSize, int minSize) {
        this.context = context;
        this.maxSize = maxSize;
        this.minSize = minSize;
    }

    /**
     * 项目数量
     */
    public abstract int getItemsCount();

    /**
     * 指定位置的文字
     */
    public abstract CharSequence getItemText(int index);

    /**
     * 取得(或复用convertView)第index项的视图
     *
     * @param current 是否为滚轮当前选中项
     */
    public View getItem(int index, View convertView, ViewGroup parent, boolean current) {
        // The convert view is cast, so it must be a TextView. Only newly created views are added
        // to testViews, so the list grows with each new view, not with each call.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setTextColor(Color.BLACK);
            testViews.add(textView);
        }
        textView.setText(getItemText(index));
        // The size is set on every call because a recycled view may have been the selected row
        // before. The int is read as sp.
        textView.setTextSize(current ? maxSize : minSize);
        return textView;
    }

    public ArrayList<View> getTestViews() {
        return testViews;
    }
}
