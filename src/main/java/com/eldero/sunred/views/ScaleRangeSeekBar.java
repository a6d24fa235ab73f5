/*
 * Reuses the age range seek bar and only swaps the bounds it gets from small() and big() for
 * group-size values.
 */
package com.eldero.sunred.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 意向集体规模（人数）的双滑块范围选择，两端分别是smallScale和bigScale
 */
public class ScaleRangeSeekBar extends AgeRangeSeekBar {

    /**
     * Both bounds are static and mutable, so assigning them changes the values returned by every
     * instance, including ones already created.
     */
    public static int bigScale = 300;
    public static int smallScale = 2;

    public ScaleRangeSeekBar(Context context) {
        super(context);
    }

    public ScaleRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleRangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int small() {
        return smallScale;
    }

    @Override
    protected int big() {
        return bigScale;
    }
}
