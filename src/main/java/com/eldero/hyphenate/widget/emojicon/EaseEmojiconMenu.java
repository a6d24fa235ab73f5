/*
 * Builds an emoji panel whose grid shows one group at a time. Each group is appended to groups and
 * gets a tab appended to tabs in the same order, so a tab's child index equals its group's index.
 * select relies on that to highlight the tab and load the group's list into a fresh
 * EmojiconAdapter. Grid taps and the delete key go to the listener held by EaseEmojiconMenuBase,
 * each guarded by a null check because no listener may be set yet.
 */
package com.eldero.hyphenate.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldero.hyphenate.domain.EaseEmojicon;
import com.eldero.hyphenate.domain.EaseEmojiconGroupEntity;
import com.eldero.sunred.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel of the chat input: the keys of the chosen group in a grid, a tab per group and a
 * delete key.
 */
public class EaseEmojiconMenu extends EaseEmojiconMenuBase {

    private final GridView grid;
    private final LinearLayout tabs;
    /**
     * Kept in step with the children of tabs: entry i belongs to tab i.
     */
    private final List<EaseEmojiconGroupEntity> groups = new ArrayList<>();

    public EaseEmojiconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ease_emojicon_menu, this);
        grid = findViewById(R.id.ease_emoji_grid);
        tabs = findViewById(R.id.ease_emoji_tabs);
        findViewById(R.id.ease_emoji_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteImageClicked();
                }
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // getItemAtPosition returns what EmojiconAdapter.getItem gives, an
                    // EaseEmojicon, so the cast matches.
                    listener.onExpressionClicked((EaseEmojicon) parent.getItemAtPosition(position));
                }
            }
        });
    }

    /**
     * Shows these groups, the first one chosen.
     */
    public void init(List<EaseEmojiconGroupEntity> groupEntities) {
        // Both lists are cleared together so the index rule holds; with an empty list no group is
        // chosen.
        groups.clear();
        tabs.removeAllViews();
        for (EaseEmojiconGroupEntity group : groupEntities) {
            addEmojiconGroup(group);
        }
    }

    /**
     * Adds a group with its tab; the first group added is chosen.
     */
    public void addEmojiconGroup(EaseEmojiconGroupEntity groupEntity) {
        // The index is read before the add and captured by the tab's listener, so each tab keeps
        // selecting its own group.
        final int index = groups.size();
        groups.add(groupEntity);
        ImageView tab = new ImageView(getContext());
        int size = getResources().getDimensionPixelSize(R.dimen.ease_emoji_tab);
        tab.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        // A fifth of the tab size on each side; a 50 px tab, for example, leaves a 30 px icon
        // area.
        int padding = size / 5;
        tab.setPadding(padding, padding, padding, padding);
        tab.setImageResource(groupEntity.getIcon());
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
            }
        });
        tabs.addView(tab);
        // Only the first group added is selected automatically; later additions leave the current
        // choice as it is.
        if (index == 0) {
            select(0);
        }
    }

    private void select(int index) {
        // Every tab is reset, so only the tab at index shows the selected colour.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setBackgroundResource(i == index ? R.color.ease_tab_selected : android.R.color.transparent);
        }
        List<EaseEmojicon> emojicons = groups.get(index).getEmojiconList();
        // The first emoji decides the layout for the whole group: big expressions get 4 columns at
        // ease_emoji_big, others 7 at ease_emoji_normal, and an empty group counts as normal.
        boolean big = !emojicons.isEmpty() && emojicons.get(0).getType() == EaseEmojicon.Type.BIG_EXPRESSION;
        grid.setNumColumns(big ? 4 : 7);
        // A new adapter per selection carries the cell size, so the cells of one grid never mix
        // sizes.
        grid.setAdapter(new EmojiconAdapter(emojicons, getResources().getDimensionPixelSize(big ? R.dimen.ease_emoji_big : R.dimen.ease_emoji_normal)));
    }

    private static class EmojiconAdapter extends BaseAdapter {
        private final List<EaseEmojicon> emojicons;
        private final int size;

        EmojiconAdapter(List<EaseEmojicon> emojicons, int size) {
            this.emojicons = emojicons;
            this.size = size;
        }

        @Override
        public int getCount() {
            return emojicons.size();
        }

        @Override
        public Object getItem(int position) {
            return emojicons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused when one is given; its size and scale type were set when
            // it was created and still fit, because one adapter uses one size.
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(parent.getContext());
                view.setLayoutParams(new GridView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            view.setImageResource(emojicons.get(position).getIcon());
            return view;
        }
    }
}
