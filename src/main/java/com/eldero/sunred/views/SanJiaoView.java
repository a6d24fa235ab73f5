/*
 * Fills a triangle inside the view's padding box. setUpDown stores the direction and invalidates,
 * and onDraw rebuilds the reused path from that flag on every draw.
 */
package com.eldero.sunred.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.eldero.sunred.R;
import com.eldero.sunred.utils.CsUtil;

/**
 * 小三角：朝上或朝下（下拉选项旁的展开/收起标记）
 */
public class SanJiaoView extends View {
    /**
     * true 朝上（展开），false 朝下（收起）
     */
    private boolean up = false;
    private Paint paint;
    private Path path = new Path();

    public SanJiaoView(Context context) {
        this(context, null);
    }

    public SanJiaoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SanJiaoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(CsUtil.getColor(R.color.widgets_sanjiao));
    }

    public void setUpDown(boolean up) {
        this.up = up;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // w and h are the content box inside the padding, and left/top are its origin. Example:
        // width 30 with padding 5 on each side and height 20 with no padding gives w 20 and left
        // 5, so up draws (15,0),(25,20),(5,20) and down draws (5,0),(25,0),(15,20).
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        path.reset();
        if (up) {
            path.moveTo(left + w / 2f, top);
            path.lineTo(left + w, top + h);
            path.lineTo(left, top + h);
        } else {
            path.moveTo(left, top);
            path.lineTo(left + w, top);
            path.lineTo(left + w / 2f, top + h);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
