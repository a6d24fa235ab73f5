package com.eldero.sunred.views.wheel;

/**
 * Adapter interface for wheel view.
 * 轮方配器的接口。
 */
public interface WheelAdapter {
    //获取的项目数量
    int getItemsCount();

    //获取指定位置的项目
    String getItem(int index);

    //项目的最大长度
    int getMaximumLength();

}
