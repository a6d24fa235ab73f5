/*
 * Draws a vertical strip of letters evenly spaced over the view's height and turns touches into
 * letter picks. setBarString fills the list from the map's keys in the map's iteration order and
 * clears the highlight. setChoose highlights a letter without firing the listener, while touches
 * both highlight and report through onLetterTouched. The optional TextView is a preview that shows
 * the touched letter while the finger is down.
 */
package com.eldero.sunred.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.utils.CsUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 右侧字母索引条：字母为setBarString传入的map的键（按插入顺序），
 * 按住/滑动时回调所触字母，并在setTextView给的文字框里显示该字母（松手隐藏）
 */
public class SideBar extends View {
    private ArrayList<String> letters = new ArrayList<>();
    /**
     * 高亮的字母位置，-1 为无
     */
    private int choose = -1;
    private Paint paint;
    private int textColor, chooseColor;
    private TextView textView;
    private OnTouchingLetterChangedListener listener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        textColor = CsUtil.getColor(R.color.widgets_sidebar_text);
        chooseColor = CsUtil.getColor(R.color.widgets_sidebar_choose);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置索引字母（map的键，按插入顺序）
     */
    public void setBarString(Map<String, Integer> map) {
        letters.clear();
        letters.addAll(map.keySet());
        choose = -1;
        invalidate();
    }

    /**
     * 高亮某个字母（列表滚动时调用，字母没变或不在索引里时什么也不做）
     */
    public void setChoose(String letter) {
        int index = letters.indexOf(letter);
        if (index >= 0 && index != choose) {
            choose = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        float itemHeight = (float) getHeight() / letters.size();
        float x = getWidth() / 2f;
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == choose ? chooseColor : textColor);
            paint.setFakeBoldText(i == choose);
            // Each letter gets an equal slot. Adding half the slot and subtracting the mean of
            // descent and ascent (ascent is negative) puts the text's middle on the slot centre.
            // Example: height 260 with 26 letters gives 10 px slots, so letter 0 is centred at y
            // 5.
            float y = itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letters.get(i), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        // Maps the touch y to a slot by proportion, then clamps it so a drag above or below the
        // view still picks the first or last letter. Example: height 260, 26 letters and y 133
        // give 13.3, which truncates to slot 13.
        int index = (int) (event.getY() / getHeight() * letters.size());
        index = Math.max(0, Math.min(letters.size() - 1, index));
        // Release only hides the preview; the highlight stays on the last touched letter.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            return true;
        }
        // A down always reports, even on the letter that is already highlighted. Moves report only
        // when the slot changes, so the listener is not called repeatedly while the finger stays
        // on one letter.
        if (action == MotionEvent.ACTION_DOWN || index != choose) {
            choose = index;
            String letter = letters.get(index);
            onLetterTouched(letter);
            if (textView != null) {
                textView.setText(letter);
                textView.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }

    /**
     * 手指触到一个字母
     */
    protected void onLetterTouched(String letter) {
        if (listener != null) {
            listener.onTouchingLetterChanged(letter);
        }
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
