/*
 * Holds the tap callback that PhotoView reports single taps through.
 */
package com.eldero.cs.photoview;

import android.view.View;

/**
 * PhotoView的监听定义
 */
public class PhotoViewAttacher {

    /**
     * 单击图片的监听，x、y为点击位置在图片上的相对坐标(0~1)，点在图片外时为-1
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
