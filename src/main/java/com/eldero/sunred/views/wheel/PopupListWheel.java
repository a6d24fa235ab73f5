/*
 * Shows a caller-supplied list of strings on a single wheel and reports the chosen index and text
 * when the user confirms. The constructor keeps the given list, preselects its first item,
 * inflates the layout and hides the layout's second and third wheels. onChanged records the
 * current text and position, and onClick closes the popup and then passes both values to the
 * listener.
 */
package com.eldero.sunred.views.wheel;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.PopupUtil;
import com.eldero.sunred.views.wheel.adapter.CalendarTextAdapter;

import java.util.ArrayList;

/**
 * String类型列表弹窗
 */
public class PopupListWheel extends FrameLayout implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {

    private OnDoneListener listener;

    private View wheelPopup;
    private CalendarTextAdapter adapter;
    private WheelView list1;

    private int maxSize, minSize;//最大字体和最小字体

    /**
     * The selected text and its index; text stays null for an empty list, and position starts at
     * 0.
     */
    private String text;
    private int position;
    private ArrayList<String> items = new ArrayList<>();

    public PopupListWheel(Context context, ArrayList<String> items) {
        super(context, null, 0);
        maxSize = (int) CsUtil.getDimension(R.dimen.maxSize);
        minSize = (int) CsUtil.getDimension(R.dimen.minSize);
        this.items = items;
        // Presetting the first item means confirming without scrolling reports index 0 and its
        // text.
        if (this.items.size() > 0) {
            this.text = this.items.get(0);
        }
        initView(context);
        initShow();
        addView(wheelPopup);
    }

    /**
     * Returns the currently selected text, or null if the list was empty.
     */
    public String getDate() {
        return text;
    }

    private void initView(Context context) {
        wheelPopup = View.inflate(context, R.layout.popup_list, null);
        TextView list_no = (TextView) wheelPopup.findViewById(R.id.list_no);
        TextView list_yes = (TextView) wheelPopup.findViewById(R.id.list_yes);
        TextView wheel_text = (TextView) wheelPopup.findViewById(R.id.list_text);
        list_no.setOnClickListener(this);
        list_yes.setOnClickListener(this);
        list1 = (WheelView) wheelPopup.findViewById(R.id.list1);
        adapter = new CalendarTextAdapter(getContext(), items, maxSize, minSize);

        // Only the first wheel is used, so the other two wheels in the layout are hidden.
        WheelView list2 = (WheelView) wheelPopup.findViewById(R.id.list2);
        WheelView list3 = (WheelView) wheelPopup.findViewById(R.id.list3);
        list2.setVisibility(View.GONE);
        list3.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.list_no:
                PopupUtil.closePopup();
                break;
            case R.id.list_yes:
                // Closes the popup first, then reports position and text if a listener is set.
                PopupUtil.closePopup();
                if (listener != null) {
                    listener.onDoing(position, text);
                }
                break;
        }
    }

    public void setOnAddressDoneListener(OnDoneListener listener) {
        this.listener = listener;
    }

    private void initShow() {
        initAdapter(list1, adapter, 0);
    }

    /**
     * Registers this object for change and scroll callbacks on the single wheel.
     */
    private void initAdapter(WheelView wheel, CalendarTextAdapter adapter, int currentItem) {
        wheel.setWheelBackground(android.R.color.white);
        wheel.setViewAdapter(adapter);
        wheel.addChangingListener(this);
        wheel.addScrollingListener(this);
        wheel.setCurrentItem(currentItem);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Reads the text at the wheel's current index and stores newValue as position; only one
        // wheel is attached, so no reference check is needed.
        String currentText = (String) adapter.getItemText(wheel.getCurrentItem());
        setTextviewSize(currentText, adapter);

        text = currentText;
        position = newValue;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        if (wheel == list1) {
            String currentText = (String) adapter.getItemText(wheel.getCurrentItem());
            setTextviewSize(currentText, adapter);
        }
    }

    /**
     * Enlarges the item view whose text matches the selection and shrinks the others; all of them
     * use black.
     */
    public void setTextviewSize(CharSequence currentText, CalendarTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            String currentText2 = textvew.getText().toString();
            if (currentText.equals(currentText2)) {
                textvew.setTextSize(maxSize);
                textvew.setTextColor(CsUtil.getColor(android.R.color.black));
            } else {
                textvew.setTextSize(minSize);
                textvew.setTextColor(CsUtil.getColor(android.R.color.black));
            }
        }
    }

    /**
     * Receives the selected index and its text.
     */
    public interface OnDoneListener {
        void onDoing(int position, String text);
    }

}
