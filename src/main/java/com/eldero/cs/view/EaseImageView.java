/*
 * Draws the image clipped to a circle for shapeType 1 or a rounded rectangle for shapeType 2, and
 * unclipped for any other value. The clip path is rebuilt on every draw from the current size, so
 * it follows resizes and applies to any image set later.
 */
package com.eldero.cs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 可显示为圆形或圆角的ImageView（绘制时裁剪，对之后设置的任何图片都有效）
 */
public class EaseImageView extends ImageView {
    /**
     * 0: 原样 1: 圆形 2: 圆角
     */
    private int shapeType = 0;
    /**
     * 圆角半径（dp）
     */
    private int radius = 0;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public EaseImageView(Context context) {
        super(context);
    }

    public EaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shapeType != 1 && shapeType != 2) {
            super.onDraw(canvas);
            return;
        }
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        if (shapeType == 1) {
            // The circle is centred with half the shorter side as radius, e.g. a 200x100 view gets
            // radius 50 at (100, 50).
            float r = Math.min(getWidth(), getHeight()) / 2f;
            clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
        } else {
            // radius is stored in dp and converted to pixels at each draw.
            float r = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius,
                    getResources().getDisplayMetrics());
            clipPath.addRoundRect(rect, r, r, Path.Direction.CW);
        }
        // The canvas state is saved and restored so the clip only limits the image drawing inside
        // this method.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
