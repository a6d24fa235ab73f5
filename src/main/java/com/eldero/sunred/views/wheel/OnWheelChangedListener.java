package com.eldero.sunred.views.wheel;

/**
 * 滚轮改变监听
 *
 */
public interface OnWheelChangedListener {
    /**
     * 回调方法
     * @param wheel
     * @param oldValue
     * @param newValue
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
