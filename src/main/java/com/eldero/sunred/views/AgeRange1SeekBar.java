/*
 * A horizontal two-thumb slider for choosing an age range from smallAge to bigAge. It draws a red
 * segment between the thumbs over a grey track, inset by padding on each side. Thumb positions are
 * whole-pixel x values. onDraw turns the ages given to setRange into pixels using a whole-number
 * pixels-per-year factor. onTouchEvent moves a thumb and calls updateRange, which turns pixels
 * back into ages, keeps the ages at least one year apart and reports them to the listener. bili is
 * recomputed only in onDraw, so touch handling uses the value from the last draw.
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

public class AgeRange1SeekBar extends View {

    /**
     * Static, so these bounds are shared by every instance of this view; smallAge maps to the left
     * end of the track and bigAge to the right end.
     */
    public static int bigAge = 91;
    public static int smallAge = 18;
    private int inColor = 0xFFFF3E36;
    private int outColor = 0xFFE1E1E1;
    private Paint innerPaint;
    private Paint outPaint;
    private int leftLocation = 0;//左侧坐标
    private int rightLocation = 0;//右侧坐标
    private int padding = 50;//动画左起始、
    /**
     * Whole pixels per year of age; integer division drops the remainder, so the age steps may not
     * fill the track exactly.
     */
    private int bili = 1;
    private int lineY;
    private Bitmap leftBitmap;
    private Bitmap bitmapBig;
    private Paint bitmapPaint;
    private int bitmapHeight;
    private int bitmapWidth;
    private onRangeListener onRangeListener;
    /**
     * Set by setRange and cleared by the next onDraw, which applies setLeft and setRight once;
     * later draws keep the dragged positions.
     */
    public boolean isSet = false;//是否设置年龄
    public int setLeft = 0;//年龄最小值
    public int setRight = 0;//年龄最大值

    public AgeRange1SeekBar(Context context) {
        this(context, null);
    }

    public AgeRange1SeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgeRange1SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds two round-capped track paints 30 pixels wide and loads the thumb image; both thumbs
     * use the same resource, so the left image's size is used for both when centring and
     * hit-testing.
     */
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
        int end = getWidth() - padding;//终点
        // Example: a width of 780 gives start 50, end 730 and bili = 680 / 73 = 9 pixels per year.
        bili = (end - start) / (bigAge - smallAge);
        // Half a thumb above padding from the bottom, so a thumb's lower edge sits padding pixels
        // above the view's bottom edge.
        lineY = getHeight() - padding - bitmapHeight/2;
        if(isSet){
            isSet = false;
            // Offset from start, so the left thumb uses the same scale as the right thumb.
            leftLocation = start + (setLeft - smallAge) * bili;
            // With bili 9, setRange(30, 60) puts the left thumb at 50 + 12 * 9 = 158 and the right
            // thumb at 730 - 31 * 9 = 451, counted back from the end.
            rightLocation = end - ((bigAge - setRight)*bili);

        }

        // A left thumb still at its initial 0 is moved to the track start here.
        if (leftLocation < start) {
            leftLocation = padding;//设置左侧滑动按键最左侧距离
        }

        if (rightLocation > end) {
            rightLocation = end;//设置右侧滑动按键最右侧距离
        }

        //中间屏蔽线
        canvas.drawLine(leftLocation, lineY, rightLocation, lineY, innerPaint);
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
                // A press counts only if it lies within one thumb height of the track, measured
                // vertically.
                isOnLine = Math.abs(y - lineY) < bitmapHeight ? true : false;
                if (isOnLine) {//按下点在直线上
                    float left = Math.abs(x - leftLocation);
                    float right = Math.abs(x - rightLocation);
                    //判断点与点距离
                    isLeftDown = left < right ? true : false;

                    if (isLeftDown) {
                        // A later drag is allowed only if the press landed within half a thumb
                        // width of that thumb's centre; otherwise the thumb just jumps to the
                        // press point.
                        isLeftMove = left < bitmapWidth / 2 ? true : false;
                    } else {
                        isRightMove = right < bitmapWidth / 2 ? true : false;
                    }

                    // The chosen thumb jumps to the press x, clamped only to its own end of the
                    // track; updateRange then separates the thumbs if they crossed.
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
                    updateRange(x1, x2,isLeftDown);
                    postInvalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isOnLine) {
                    if (isLeftDown) {
                        // A move that would go past half a thumb width from the other thumb leaves
                        // this thumb where it was, but the listener is still called.
                        if (isLeftMove) {
                            if (x < x1) {
                                leftLocation = x1;
                            } else {
                                if (x < rightLocation - bitmapWidth/2) {//左侧点不越过右侧按钮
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
                                if (x > leftLocation + bitmapWidth/2) {//右侧点不越过左侧按钮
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
                // Clearing isOnLine makes the up event itself fall through to the default View
                // handling.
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
     * Converts pixels to ages with the bili from the last draw; when no listener is set, nothing
     * runs, including the overlap correction.
     */
    private void updateRange(int x1, int x2,boolean isLeftDown) {
        if (onRangeListener != null) {
            int left;
            if (leftLocation == x1) {
                left = smallAge;
            } else {
                // Divides the offset of leftLocation from the track start, which matches the
                // offset used in onDraw for setRange.
                int l =  (int)((leftLocation - x1) / bili) ;
                left = smallAge + l;
            }
            // Counts back from bigAge: a right thumb at 451 gives 91 - 279 / 9 = 60; integer
            // division rounds each thumb toward its own end of the track.
            int right = rightLocation == x2 ? bigAge : bigAge - (x2 - rightLocation) / bili;
            // Equal or crossed ages are moved one year apart and the adjusted thumb is
            // repositioned; with left at 18, right becomes 19 and rightLocation 730 - 72 * 9 = 82.
            if (left >= right) {
                if(left == smallAge){
                    right = left + 1;
                    rightLocation = x2 -((bigAge - right ) * bili);
                }else{
                    // Only the thumb being dragged gives way, so the other thumb stays put.
                    if (isLeftDown) {//若滑动左侧节点

                        left = right - 1;
                        leftLocation = x1 + (left - smallAge) * bili;

                    } else {//若滑动右侧节点
                        right = left + 1;
                        rightLocation = x2 - ((bigAge - right ) * bili);

                    }
                }
            }
            // The int ages are widened to float for the listener.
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

    /**
     * Called with the selected ages after a press or move on a thumb.
     */
    public interface onRangeListener {
        void onRange(float left, float right);
    }
}
