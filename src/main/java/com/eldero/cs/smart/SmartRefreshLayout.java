/*
 * Wraps the first inflated child in a pull-to-refresh and pull-to-load container, with text bars
 * above and below it. The spinner offset drives all positioning: drags and animations only set it
 * and request layout, and onLayout places the header, footer and content from it. A drag starts
 * once the finger passes touch slop toward an edge the content can no longer scroll past.
 * Releasing past one bar height enters refreshing or loading and calls the listener; otherwise the
 * spinner animates back. Callers end those states with finishRefresh or finishLoadmore, and no
 * touches are intercepted until they do.
 */
package com.eldero.cs.smart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.sunred.R;

/**
 * 下拉刷新、上拉加载更多布局：包住布局里的一个内容视图（列表），自带简单的文字头部和尾部。
 * 进入刷新/加载状态后才回调监听，finishRefresh/finishLoadmore 结束状态并收回头部/尾部。
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    /**
     * The PULL states last only while a finger drags; REFRESHING and LOADING last until the
     * matching finish call.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_PULL_DOWN = 1;
    private static final int STATE_PULL_UP = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_LOADING = 4;
    /**
     * 拖动距离与位移的比例（阻尼）
     */
    private static final float DRAG_RATE = 0.5f;

    private View content;
    private TextView header, footer;
    /**
     * Used both as the height of each bar and as the pull distance a release must reach to start
     * refreshing or loading.
     */
    private int headerHeight;
    private int touchSlop;

    private int state = STATE_NONE;
    /**
     * 头部拉出为正，尾部拉出为负（像素）
     */
    private int spinner;
    private ValueAnimator animator;

    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableHeaderTranslationContent = true;

    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;

    private float downY;
    /**
     * Set once a move passes the slop toward a usable edge, and cleared on up or cancel.
     */
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 60dp, e.g. 120px on a screen with density 2.
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = createBar(context, R.string.widgets_pull_refresh);
        footer = createBar(context, R.string.widgets_pull_load);
    }

    private TextView createBar(Context context, int text) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(Color.GRAY);
        bar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bar.setText(text);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child becomes the content; any other inflated children are never measured
        // or laid out by this class.
        if (getChildCount() > 0) {
            content = getChildAt(0);
        }
        // 头部和尾部在内容之后加入，画在内容上面
        addView(header);
        addView(footer);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        this.loadmoreListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        this.enableRefresh = enable;
        // Disabling during a pull drops the pull and retracts the header; a refresh that is
        // already running is left as it is.
        if (!enable && state == STATE_PULL_DOWN) {
            state = STATE_NONE;
            animateSpinner(0);
        }
    }

    public void setEnableLoadmore(boolean enable) {
        this.enableLoadmore = enable;
        if (!enable && state == STATE_PULL_UP) {
            state = STATE_NONE;
            animateSpinner(0);
        }
    }

    /**
     * 下拉时内容是否跟着头部下移
     */
    public void setEnableHeaderTranslationContent(boolean enable) {
        this.enableHeaderTranslationContent = enable;
        // The content's offset is worked out in onLayout, so a new layout pass is needed for the
        // change to show.
        requestLayout();
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    public boolean isLoading() {
        return state == STATE_LOADING;
    }

    /**
     * 自动刷新：显示头部并回调onRefresh（投递到消息队列，调用者可在之后再设置监听）
     */
    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                // The state is checked when the posted task runs, so nothing happens if refresh is
                // disabled or a drag or refresh is active by then.
                if (state == STATE_NONE && enableRefresh) {
                    startRefresh();
                }
            }
        });
    }

    public void finishRefresh() {
        // Does nothing unless a refresh is running, so extra calls are harmless.
        if (state == STATE_REFRESHING) {
            state = STATE_NONE;
            header.setText(R.string.widgets_pull_refresh);
            animateSpinner(0);
        }
    }

    public void finishLoadmore() {
        if (state == STATE_LOADING) {
            state = STATE_NONE;
            footer.setText(R.string.widgets_pull_load);
            animateSpinner(0);
        }
    }

    private void startRefresh() {
        // State and text change before the listener runs, so a listener that calls finishRefresh
        // at once simply animates the header back.
        state = STATE_REFRESHING;
        header.setText(R.string.widgets_refreshing);
        animateSpinner(headerHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        state = STATE_LOADING;
        footer.setText(R.string.widgets_loading);
        animateSpinner(-headerHeight);
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
    }

    private void animateSpinner(int target) {
        // Cancelling the old animation and starting from the current spinner lets a new target
        // take over from wherever the previous animation stopped.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(spinner, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void moveSpinner(int value) {
        spinner = value;
        // Every step requests layout, because onLayout is where spinner is turned into child
        // positions.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            // Without an exact spec the layout takes the content's measured size; without content
            // it keeps the spec sizes.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
                width = content.getMeasuredWidth();
            }
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                height = content.getMeasuredHeight();
            }
        }
        int barWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // Both bars are measured to exactly the layout's width by headerHeight.
        int barHeight = MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY);
        header.measure(barWidth, barHeight);
        footer.measure(barWidth, barHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            // A footer pull always shifts the content up, while a header pull shifts it down only
            // when translation is enabled, otherwise the header is drawn over the content; e.g.
            // spinner 80 with translation off leaves the content at 0.
            int offset = spinner < 0 || enableHeaderTranslationContent ? spinner : 0;
            content.layout(0, offset, content.getMeasuredWidth(), offset + content.getMeasuredHeight());
        }
        // The header's bottom edge sits on the spinner line, so it is fully shown when spinner
        // equals headerHeight.
        header.layout(0, spinner - headerHeight, width, spinner);
        // The footer starts just below the bottom edge and rises by the negative spinner.
        footer.layout(0, height + spinner, width, height + spinner + headerHeight);
        header.setVisibility(spinner > 0 ? VISIBLE : INVISIBLE);
        footer.setVisibility(spinner < 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing or loading nothing is intercepted, so the content receives touches
        // normally.
        if (content == null || state == STATE_REFRESHING || state == STATE_LOADING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A downward move past slop starts a pull only when refresh is enabled and the
                // content is already at its top.
                if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
                    state = STATE_PULL_DOWN;
                    dragging = true;
                    // downY is moved to the crossing point so the spinner starts from 0 instead of
                    // jumping by the slop distance.
                    downY = ev.getY();
                } else if (dy < -touchSlop && enableLoadmore && !content.canScrollVertically(1)) {
                    state = STATE_PULL_UP;
                    dragging = true;
                    downY = ev.getY();
                }
                break;
        }
        // Returning true takes the rest of the gesture away from the content.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // 内容没有接手触摸时，事件直接到这里：同样判断是否开始拖动
            onInterceptTouchEvent(ev);
            if (!dragging) {
                // ACTION_DOWN is accepted so this layout keeps getting the gesture and a later
                // move can still start a pull; other events fall back to the default handling.
                return ev.getActionMasked() == MotionEvent.ACTION_DOWN || super.onTouchEvent(ev);
            }
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Example: a finger 240px below downY gives move = 120; with headerHeight 120 the
                // header then reads release-to-refresh.
                int move = (int) ((ev.getY() - downY) * DRAG_RATE);
                if (state == STATE_PULL_DOWN) {
                    // Clamped at 0 so moving back past the start of a pull-down never pulls the
                    // footer.
                    moveSpinner(Math.max(0, move));
                    header.setText(spinner >= headerHeight ? R.string.widgets_release_refresh : R.string.widgets_pull_refresh);
                } else if (state == STATE_PULL_UP) {
                    moveSpinner(Math.min(0, move));
                    footer.setText(-spinner >= headerHeight ? R.string.widgets_release_load : R.string.widgets_pull_load);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // CANCEL is handled like UP, and the enable flags are checked again because they
                // may have changed during the drag.
                if (state == STATE_PULL_DOWN && spinner >= headerHeight && enableRefresh) {
                    startRefresh();
                } else if (state == STATE_PULL_UP && -spinner >= headerHeight && enableLoadmore) {
                    startLoadmore();
                } else {
                    state = STATE_NONE;
                    animateSpinner(0);
                }
                return true;
        }
        return true;
    }
}
