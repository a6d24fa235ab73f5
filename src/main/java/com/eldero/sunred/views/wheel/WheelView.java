/*
 * Draws a vertical picker whose centre row is the selected item. It snaps to whole rows when
 * motion ends and stops at both ends instead of wrapping. Drags call doScroll directly, while
 * flings and snaps drive the Scroller through the animator runnable. doScroll turns the pixels it
 * accumulates into changes of currentItem plus a leftover scrollingOffset. Only rows near the
 * current item exist as views; buildItems keeps them in an off-screen LinearLayout that onDraw
 * lays out and draws shifted by the offset.
 */
package com.eldero.sunred.views.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.eldero.sunred.views.wheel.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器：竖直滚动，选中项居中，松手后对齐到整项，不循环
 */
public class WheelView extends View {
    /**
     * 默认可见项数
     */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /**
     * 每项高度（dp）
     */
    private static final int ITEM_HEIGHT_DP = 40;
    /**
     * 对齐动画时长
     */
    private static final int JUSTIFY_DURATION = 300;

    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Row height in pixels, fixed at 40 dp by the constructor; all scroll math works in multiples
     * of it.
     */
    private int itemHeight;

    /**
     * 当前项相对居中位置的偏移（像素，向下为正）
     */
    private int scrollingOffset;
    /**
     * isScrollingPerformed stays true from the first scroll or fling until finishScrolling, so the
     * start and finish callbacks each fire once per motion. justifying marks that the running
     * animation is the final snap rather than a fling.
     */
    private boolean isScrollingPerformed;
    private boolean justifying;

    /**
     * 承载项视图，由本View自行测量和绘制
     */
    private LinearLayout itemsLayout;
    /**
     * These are the index range of the rows now in itemsLayout, or -1 when there are none.
     * itemsInvalid forces a rebuild even when the range is unchanged, for example after the
     * current row changes and its text size must change.
     */
    private int firstItem = -1, lastItem = -1;
    private boolean itemsInvalid = true;
    private LinkedList<View> recycle = new LinkedList<>();

    private GestureDetector gestureDetector;
    private Scroller scroller;
    private int lastScrollY;
    private Paint linePaint;

    private List<OnWheelChangedListener> changingListeners = new LinkedList<>();
    private List<OnWheelScrollListener> scrollingListeners = new LinkedList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                getResources().getDisplayMetrics());
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        linePaint = new Paint();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(Math.max(1, itemHeight / 40));
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Stops any running fling or snap. The old adapter's views and the recycle pool are
        // dropped, so they are never passed to the new adapter.
        stopScrolling();
        scrollingOffset = 0;
        // 新列表可能更短：当前项收回到范围内（不通知）
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        itemsLayout.removeAllViews();
        recycle.clear();
        firstItem = lastItem = -1;
        itemsInvalid = true;
        requestLayout();
        invalidate();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 设置当前项；空列表或越界时不做任何事，只在真正改变时通知
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        if (index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        // A direct jump stops any motion and centres the row exactly. stopScrolling clears the
        // scrolling flag without calling onScrollingFinished.
        if (index != currentItem) {
            stopScrolling();
            scrollingOffset = 0;
            changeCurrent(index);
        }
    }

    private void changeCurrent(int index) {
        int old = currentItem;
        currentItem = index;
        itemsInvalid = true;
        // The loop runs over a copy, so a listener can add or remove listeners during the
        // callback.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * 重建可见范围内的项视图（复用移出的视图）
     */
    private void buildItems() {
        int count = getItemsCount();
        if (count == 0) {
            itemsLayout.removeAllViews();
            firstItem = lastItem = -1;
            return;
        }
        // Builds one row more than half the visible count on each side of the current row, so rows
        // pulled in by the offset already exist. Example: 5 visible gives half 3; current 10 of 20
        // builds rows 7..13, and current 1 builds rows 0..4.
        int half = visibleItems / 2 + 1;
        int first = Math.max(0, currentItem - half);
        int last = Math.min(count - 1, currentItem + half);
        if (!itemsInvalid && first == firstItem && last == lastItem) {
            return;
        }
        // All rows go to the recycle pool first and are then requested again in order. This keeps
        // the layout order and lets the adapter refresh the text and size of every row.
        while (itemsLayout.getChildCount() > 0) {
            View child = itemsLayout.getChildAt(0);
            itemsLayout.removeViewAt(0);
            recycle.add(child);
        }
        for (int i = first; i <= last; i++) {
            View convert = recycle.isEmpty() ? null : recycle.removeFirst();
            View item = viewAdapter.getItem(i, convert, itemsLayout, i == currentItem);
            itemsLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
        firstItem = first;
        lastItem = last;
        itemsInvalid = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        // Unless the width is exact, it is the rows' natural width plus padding, capped by an
        // AT_MOST limit. The rows have to be built before they can be measured.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            buildItems();
            itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
            width = Math.max(width, getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getItemsCount() > 0) {
            buildItems();
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());

            // top is the y in itemsLayout that lands at the view's top edge when the offset is 0.
            // Example: height 400, rows of 80 px, current 10 and first 7. The current row starts
            // at 240, and top is 240 + (80 − 400) / 2 = 80, so the row is drawn at 160..240,
            // centred on 200.
            int top = (currentItem - firstItem) * itemHeight + (itemHeight - getHeight()) / 2;
            canvas.save();
            canvas.translate(getPaddingLeft(), -top + scrollingOffset);
            itemsLayout.draw(canvas);
            canvas.restore();
        }
        // 选中区域的上下两条线
        int center = getHeight() / 2;
        int half = itemHeight / 2;
        canvas.drawLine(0, center - half, getWidth(), center - half, linePaint);
        canvas.drawLine(0, center + half, getWidth(), center + half, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean flung = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // On release the detector returns true when onFling handled the event, and the animator
        // snaps later. Otherwise the snap starts here.
        if (!flung && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch during a fling or snap stops the animation. The scrolling flag stays set, so
            // the drag that follows does not report a second start.
            if (isScrollingPerformed) {
                stopAnimation();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is positive when the finger moves up, so its sign is flipped. A downward
            // drag then gives a positive delta, which brings earlier items toward the centre.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            lastScrollY = 0;
            int max = getItemsCount() * itemHeight;
            // The fling starts at 0 and is bounded by the list height in both directions. doScroll
            // does the real clamping at the ends.
            scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -max, max);
            justifying = false;
            postOnAnimation(animator);
            return true;
        }
    };

    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            // The Scroller's movement is negated so that it follows the same sign rule as drag
            // deltas.
            int delta = lastScrollY - currY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            // When the Scroller ends, a finished fling moves on to the snap, and a finished snap
            // ends the motion.
            if (more && !scroller.isFinished()) {
                postOnAnimation(this);
            } else if (!justifying) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        justifying = false;
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    /**
     * 滚动delta像素：越过半项以上时切换当前项，两端不越界
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scrollingOffset += delta;
        // Integer division gives the whole rows crossed, truncated toward zero, and the remainder
        // stays as offset. Example with rows of 80 px: an offset of 170 moves back two rows and
        // leaves 10. If current is 1 and the offset is 250, the wheel stops at row 0 with 170,
        // which is then clamped to 80.
        int itemsToScroll = scrollingOffset / itemHeight;
        int pos = currentItem - itemsToScroll;
        if (pos < 0) {
            itemsToScroll = currentItem;
            pos = 0;
        } else if (pos >= count) {
            itemsToScroll = currentItem - count + 1;
            pos = count - 1;
        }
        int offset = scrollingOffset - itemsToScroll * itemHeight;
        // 两端最多拉出一项
        if (pos == 0 && offset > itemHeight) {
            offset = itemHeight;
        } else if (pos == count - 1 && offset < -itemHeight) {
            offset = -itemHeight;
        }
        scrollingOffset = offset;
        if (pos != currentItem) {
            changeCurrent(pos);
        } else {
            invalidate();
        }
    }

    /**
     * 对齐到最近的整项
     */
    private void justify() {
        int offset = scrollingOffset;
        // Picks the nearest row and animates by the distance to it. Example with rows of 80 px: an
        // offset of 50 becomes −30, so the wheel scrolls 30 further down to 80, and doScroll then
        // steps back one row to offset 0. An offset of 30 scrolls back to 0. An overscroll at
        // either end is always pulled back.
        if (offset > itemHeight / 2 && currentItem > 0) {
            offset -= itemHeight;
        } else if (offset < -itemHeight / 2 && currentItem < getItemsCount() - 1) {
            offset += itemHeight;
        }
        if (offset != 0) {
            startScrolling();
            justifying = true;
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, offset, JUSTIFY_DURATION);
            postOnAnimation(animator);
        } else {
            finishScrolling();
        }
    }

    private void stopAnimation() {
        scroller.forceFinished(true);
        removeCallbacks(animator);
        justifying = false;
    }

    private void stopScrolling() {
        stopAnimation();
        isScrollingPerformed = false;
    }
}
