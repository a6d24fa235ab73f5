/*
 * Forces vertical orientation in every constructor and treats child 0 as a header whose click
 * toggles the panel. Expanding and collapsing both change the expanded flag, set the visibility of
 * every other child, and then notify the registered listeners synchronously, in the order they
 * were added. The initial hidden state is applied in onFinishInflate, so it covers children
 * inflated from XML. The click handler is attached only if at least one child exists at that
 * point.
 */
package com.eldero.sunred.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 可展开的面板（竖直排列）：第一个子视图是头部，常显示，点击头部展开/收起；
 * 其余子视图是展开部分，收起时隐藏。默认收起。
 */
public class ExpansionLayout extends LinearLayout {
    private boolean expanded = false;
    private final List<Listener> listeners = new ArrayList<>();

    public ExpansionLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpansionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ExpansionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            getChildAt(0).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expanded) {
                        collapse(true);
                    } else {
                        expand(true);
                    }
                }
            });
        }
        // Children inflated from XML start visible, so the collapsed default is applied to them
        // here.
        showContent(expanded);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * 展开（已展开时什么也不做）
     */
    public void expand(boolean animated) {
        // Returning early when nothing changes means listeners only hear real transitions, which
        // lets ExpansionLayoutCollection collapse panels from inside a listener without looping.
        if (expanded) {
            return;
        }
        expanded = true;
        showContent(true);
        notifyListeners();
    }

    /**
     * 收起（已收起时什么也不做，也不通知）
     */
    public void collapse(boolean animated) {
        if (!expanded) {
            return;
        }
        expanded = false;
        showContent(false);
        notifyListeners();
    }

    private void showContent(boolean show) {
        for (int i = 1; i < getChildCount(); i++) {
            // GONE rather than INVISIBLE, so a collapsed panel takes up only the header's height.
            getChildAt(i).setVisibility(show ? VISIBLE : GONE);
        }
    }

    private void notifyListeners() {
        // 按添加顺序同步通知（监听里可能再添加监听，所以遍历副本）
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onExpansionChanged(this, expanded);
        }
    }

    public interface Listener {
        void onExpansionChanged(ExpansionLayout expansionLayout, boolean expanded);
    }
}
