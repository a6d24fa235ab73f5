/*
 * Called with the layout when pull-up loading starts; finishLoadmore ends it.
 */
package com.eldero.cs.smart.listener;

import com.eldero.cs.smart.api.RefreshLayout;

/**
 * 上拉加载更多监听
 */
public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
