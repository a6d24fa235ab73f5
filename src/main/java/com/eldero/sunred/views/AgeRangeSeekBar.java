/*
 * A two-thumb age range slider with the same drawing and touch flow as AgeRange1SeekBar. Here
 * thumb positions are floats and the pixels-per-year factor is a BigDecimal rounded to two
 * decimals. Both thumbs are measured from the track start, both when onDraw applies setRange and
 * when updateRange reports ages. The bounds are read through small() and big(), which return the
 * shared static fields unless overridden. bili is set only in onDraw, so touches use the factor
 * from the last draw.
 */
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

public class AgeRangeSeekBar extends View {

    public static int bigAge = 91;
    public static int smallAge = 18;
    private int inColor = 0xFFFF3E36;
    private int outColor = 0xFFE1E1E1;
    private Paint innerPaint;
    private Paint outPaint;
    /**
     * Right end of the track, refreshed on every draw.
     */
    private int end;//终点
    private float leftLocation = 0;//左侧坐标
    private float rightLocation = 0;//右侧坐标
    private int padding = 50;//动画左起始、
    /**
     * Pixels per year to two decimals, rounded half up; set only in onDraw.
     */
    private BigDecimal bili;
    private int lineY;
    private Bitmap leftBitmap;
    private Bitmap bitmapBig;
    private Paint bitmapPaint;
    private int bitmapHeight;
    private int bitmapWidth;
    private onRangeListener onRangeListener;
    public boolean isSet = false;//是否设置年龄
    public int setLeft = 0;//年龄最小值
    public int setRight = 0;//年龄最大值

    public AgeRangeSeekBar(Context context) {
        this(context, null);
    }

    public AgeRangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgeRangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The track width and age span go into BigDecimal through decimal strings, so the division
        // is not whole-number division.
        String x = "" + (end - start);
        String y = "" + (big()- small());
        BigDecimal bigDecimalX = new BigDecimal(x);
        BigDecimal bigDecimalY = new BigDecimal(y);
        BigDecimal bigDecimalPadding = new BigDecimal(padding);

        // Example: a width of 780 gives end 730 and bili = 680 / 73 = 9.315…, rounded to 9.32.
        bili = bigDecimalX.divide(bigDecimalY,2, BigDecimal.ROUND_HALF_UP);
        lineY = getHeight() - padding - bitmapHeight / 2;
        if (isSet) {
            isSet = false;
            String left = "" + (setLeft - small());
            String right = "" + (setRight - small());

            // setRange(30, 60) places the thumbs at 12 * 9.32 + 50 = 161.84 and 42 * 9.32 + 50 =
            // 441.44.
            leftLocation = new BigDecimal(left).multiply(bili).floatValue() + padding;
            rightLocation = new BigDecimal(right).multiply(bili).floatValue() + padding;
        }

        if (leftLocation < start) {
            leftLocation = padding;//设置左侧滑动按键最左侧距离
        }

        // Rounding bili up can push the top age past the end: 73 * 9.32 + 50 = 730.36 is clamped
        // here to 730.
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

    /**
     * Gesture state is set on ACTION_DOWN and read on ACTION_MOVE; isOnLine also decides whether
     * the event is consumed.
     */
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
                // A press counts only within one thumb height of the track, measured vertically.
                isOnLine = Math.abs(y -  lineY) < bitmapHeight ? true : false;
                if (isOnLine) {//按下点在直线上
                    float left = Math.abs(x - leftLocation);
                    float right = Math.abs(x - rightLocation);
                    //判断点与点距离
                    isLeftDown = left < right ? true : false;

                    if (isLeftDown) {
                        // A later drag is allowed only if the press landed within half a thumb
                        // width of that thumb's centre.
                        isLeftMove = left < bitmapWidth / 2 ? true : false;
                    } else {
                        isRightMove = right < bitmapWidth / 2 ? true : false;
                    }

                    if (isLeftDown) {//若滑动左侧节点
                        if (x < x1) {
                            leftLocation = x1;
                        } else {
                            // The press x is cut to a whole pixel, even though positions are
                            // floats.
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
                                // The test is strict, so the left thumb stops short of the right
                                // thumb's position.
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
                                // The right thumb must stay more than one age step, one bili, to
                                // the right of the left thumb; otherwise it stays in place.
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
        // Returning true while the press is on the track keeps the rest of the gesture coming to
        // this view.
        return isOnLine ? true : super.onTouchEvent(event);
    }

    /**
     * Maps both thumbs to ages from the track start by dividing by bili to two decimals and
     * truncating with intValue; nothing is computed without a listener.
     */
    private void updateRange(int x1, int x2,boolean isLeftDown) {
        if (onRangeListener != null) {

            int left, right;
            if (leftLocation == x1) {
                left = small();
            } else {
                BigDecimal bigDecimal = new BigDecimal(""+(leftLocation-padding));
                BigDecimal divide = bigDecimal.divide(bili,2,BigDecimal.ROUND_HALF_UP);
                // A left thumb at 162 gives 112 / 9.32 = 12.02, truncated to 12, so the age is 30.
                left = divide.intValue() + small();
            }
            // A thumb at either end of the track reports the exact bound, which avoids the
            // rounding in bili there.
            if (rightLocation == x2) {
                right = big();
            } else {
                String bigDecimal = ""+(rightLocation-padding);
                BigDecimal bigDecimalRightLocation = new BigDecimal(bigDecimal);
                BigDecimal divide = bigDecimalRightLocation .divide(bili,2,BigDecimal.ROUND_HALF_UP);
                // A right thumb at 441 gives 391 / 9.32 = 41.95, truncated to 41, so the age is
                // 59; truncation rounds both ages down toward small().
                right = small()+divide.intValue();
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
     * @param left  左侧位置的年龄
     * @param right 右侧位置的年龄
     */
    public void setRange(int left, int right) {
        // Only stores the ages; pixel positions are computed on the next onDraw, because bili
        // depends on the current width.
        setLeft = left;
        setRight = right;
        isSet = true;
        postInvalidate();
    }

    /** The smallest value of the range. */
    protected int small() {
        // onDraw and updateRange read the bounds through this method and big(), so an override
        // changes the age-to-pixel mapping.
        return smallAge;
    }

    /** The largest value of the range. */
    protected int big() {
        return bigAge;
    }

    /**
     * Called with the selected ages after a press or move on a thumb.
     */
    public interface onRangeListener {
        void onRange(float left, float right);
    }
}
