package com.eldero.sunred.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eldero.sunred.R;

import java.math.BigDecimal;

/**
 * 意向集体规模（人数）的双滑块范围选择，两端分别是smallScale和bigScale
 */
public class ScaleRangeSeekBar extends View {

    public static int bigScale = 300;
    public static int smallScale = 2;
    private int inColor = 0xFFFF3E36;
    private int outColor = 0xFFE1E1E1;
    private Paint innerPaint;
    private Paint outPaint;
    private int end;//终点
    private float leftLocation = 0;//左侧坐标
    private float rightLocation = 0;//右侧坐标
    private int padding = 50;//动画左起始、
    private BigDecimal bili;
    private int lineY;
    private Bitmap leftBitmap;
    private Bitmap bitmapBig;
    private Paint bitmapPaint;
    private int bitmapHeight;
    private int bitmapWidth;
    private onRangeListener onRangeListener;
    public boolean isSet = false;//是否设置规模
    public int setLeft = 0;//规模最小值
    public int setRight = 0;//规模最大值

    public ScaleRangeSeekBar(Context context) {
        this(context, null);
    }

    public ScaleRangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleRangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setStrokeWidth(30);
        innerPaint.setColor(inColor);
        innerPaint.setStrokeCap(Paint.Cap.ROUND);

        outPaint = new Paint();
        outPaint.setAntiAlias(true);
        outPaint.setStrokeWidth(30);
        outPaint.setColor(outColor);
        outPaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint();
        if (leftBitmap == null)
            leftBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.seek_button);
        if (bitmapBig == null)
            bitmapBig = BitmapFactory.decodeResource(getResources(), R.mipmap.seek_button);
        bitmapHeight = leftBitmap.getHeight();
        bitmapWidth = leftBitmap.getWidth();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int start = padding;
        end = getWidth() - padding;
        String x = "" + (end - start);
        String y = "" + (bigScale- smallScale);
        BigDecimal bigDecimalX = new BigDecimal(x);
        BigDecimal bigDecimalY = new BigDecimal(y);
        BigDecimal bigDecimalPadding = new BigDecimal(padding);

        bili = bigDecimalX.divide(bigDecimalY,2, BigDecimal.ROUND_HALF_UP);
        lineY = getHeight() - padding - bitmapHeight / 2;
        if (isSet) {
            isSet = false;
            String left = "" + (setLeft - smallScale);
            String right = "" + (setRight - smallScale);

            leftLocation = new BigDecimal(left).multiply(bili).floatValue() + padding;
            rightLocation = new BigDecimal(right).multiply(bili).floatValue() + padding;
        }

        if (leftLocation < start) {
            leftLocation = padding;//设置左侧滑动按键最左侧距离
        }

        if (rightLocation > end) {
            rightLocation = end;//设置右侧滑动按键最右侧距离
        }

        //中间屏蔽线
        canvas.drawLine(leftLocation,  lineY, rightLocation, lineY, innerPaint);
        //左边屏蔽线
        canvas.drawLine(start, lineY, leftLocation, lineY, outPaint);
        //右边屏蔽线
        canvas.drawLine(rightLocation, lineY, end, lineY, outPaint);
        //左侧滑动按钮，以图片中心为参照
        canvas.drawBitmap(leftBitmap, leftLocation - bitmapWidth / 2, lineY - bitmapHeight / 2, bitmapPaint);
        //右侧滑动按钮，以图片中心为参照
        canvas.drawBitmap(bitmapBig, rightLocation - bitmapWidth / 2, lineY - bitmapHeight / 2, bitmapPaint);
    }

    boolean isOnLine = false;
    boolean isLeftDown = false;
    boolean isLeftMove = false;
    boolean isRightMove = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x1 = padding;//更新最左边起点
        int x2 = getWidth() - padding;//更新右边终点
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://判断按下点在不在直线上
                isOnLine = Math.abs(y -  lineY) < bitmapHeight ? true : false;
                if (isOnLine) {//按下点在直线上
                    float left = Math.abs(x - leftLocation);
                    float right = Math.abs(x - rightLocation);
                    //判断点与点距离
                    isLeftDown = left < right ? true : false;

                    if (isLeftDown) {
                        isLeftMove = left < bitmapWidth / 2 ? true : false;
                    } else {
                        isRightMove = right < bitmapWidth / 2 ? true : false;
                    }

                    if (isLeftDown) {//若滑动左侧节点
                        if (x < x1) {
                            leftLocation = x1;
                        } else {
                            leftLocation = (int) x;
                        }

                    } else {//若滑动右侧节点
                        if (x > x2) {
                            rightLocation = x2;
                        } else {
                            rightLocation = (int) x;
                        }

                    }
                    updateRange(x1, x2, isLeftDown);
                    postInvalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isOnLine) {
                    if (isLeftDown) {
                        if (isLeftMove) {
                            if (x < x1) {
                                leftLocation = x1;
                            } else {
                                if (x < rightLocation) {//左侧点不越过右侧按钮
                                    leftLocation = (int) x;
                                }

                            }
                            updateRange(x1, x2,isLeftDown);
                            postInvalidate();
                        }
                    } else {
                        if (isRightMove) {
                            if (x > x2) {
                                rightLocation = x2;
                            } else {
                                if (x > leftLocation + new BigDecimal("1").multiply(bili).floatValue()) {
                                    rightLocation = (int) x;
                                }

                            }
                            updateRange(x1, x2,isLeftDown);
                            postInvalidate();
                        }
                    }

                }
                break;

            case MotionEvent.ACTION_UP:
                isOnLine = false;
                isLeftMove = false;
                isRightMove = false;

                break;

            default:
                break;
        }
        return isOnLine ? true : super.onTouchEvent(event);
    }

    private void updateRange(int x1, int x2,boolean isLeftDown) {
        if (onRangeListener != null) {

            int left, right;
            if (leftLocation == x1) {
                left = smallScale;
            } else {
                BigDecimal bigDecimal = new BigDecimal(""+(leftLocation-padding));
                BigDecimal divide = bigDecimal.divide(bili,2,BigDecimal.ROUND_HALF_UP);
                left = divide.intValue() + smallScale;
            }
            if (rightLocation == x2) {
                right = bigScale;
            } else {
                String bigDecimal = ""+(rightLocation-padding);
                BigDecimal bigDecimalRightLocation = new BigDecimal(bigDecimal);
                BigDecimal divide = bigDecimalRightLocation .divide(bili,2,BigDecimal.ROUND_HALF_UP);
                right = smallScale+divide.intValue();
            }
            onRangeListener.onRange(left, right);
        }
    }

    /**
     * 设置滑块点移动范围监听事件
     *
     * @param onRangeListener
     */
    public void setOnRangeListener(onRangeListener onRangeListener) {
        this.onRangeListener = onRangeListener;
    }

    /**
     * 外部修改滑动范围
     *
     * @param left  左侧位置的人数
     * @param right 右侧位置的人数
     */
    public void setRange(int left, int right) {
        setLeft = left;
        setRight = right;
        isSet = true;
        postInvalidate();
    }

    public interface onRangeListener {
        void onRange(float left, float right);
    }
}
