/*
 * Fills a triangle whose apex is at the top centre and whose base runs along the bottom edge,
 * stretched over the full view size with padding ignored; the colour is read once in the
 * constructor.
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
 * 朝上的小三角（下拉菜单顶端指向按钮的尖角），没有状态
 */
public class SanJiaoNone extends View {
    private Paint paint;
    private Path path = new Path();

    public SanJiaoNone(Context context) {
        this(context, null);
    }

    public SanJiaoNone(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SanJiaoNone(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(CsUtil.getColor(R.color.widgets_sanjiao));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // The path object is reused on every draw, so it is reset before new points go in. For a
        // 20×10 view the points are (10,0), (20,10) and (0,10).
        path.reset();
        path.moveTo(w / 2f, 0);
        path.lineTo(w, h);
        path.lineTo(0, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
