package com.eldero.cs.smart.api;

/**
 * 刷新布局：刷新/加载监听回调时传回的布局本身
 */
public interface RefreshLayout {
}
