/*
 * Extends SideBar so that touching a letter scrolls a bound RecyclerView. setListView stores the
 * list and the letter-to-position map, and passes the map and the letter TextView on to SideBar.
 * It must run before any touch, because onLetterTouched reads both fields.
 */
package com.eldero.sunred.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.LinkedHashMap;

/**
 * 与RecyclerView绑定的字母索引条：触到字母时把列表滚到该字母的第一行
 */
public class CsSidebar extends SideBar {
    private RecyclerView recyclerView;
    private LinkedHashMap<String, Integer> map;

    public CsSidebar(Context context) {
        super(context);
    }

    public CsSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CsSidebar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param map      字母 -> 该字母第一行的位置
     * @param textView 显示所触字母的文字框
     */
    public void setListView(RecyclerView recyclerView, LinkedHashMap<String, Integer> map, TextView textView) {
        this.recyclerView = recyclerView;
        this.map = map;
        setTextView(textView);
        setBarString(map);
    }

    @Override
    protected void onLetterTouched(String letter) {
        super.onLetterTouched(letter);
        // A letter with no entry in the map leaves the list where it is.
        Integer position = map.get(letter);
        if (position != null) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // With a LinearLayoutManager the row is put at the very top: letter C mapped to 12
            // makes row 12 the first visible one. Other managers only scroll until the row is in
            // view.
            if (manager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
    }
}
