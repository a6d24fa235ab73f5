package com.eldero.sunred.views.wheel;

/**
 * 滚轮被点击监听
 *
 */
public interface OnWheelClickedListener {
    /**
     * 回调方法
     * @param wheel
     * @param itemIndex
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
