/*
 * Shows a pop-up with up to three independent wheels, each filled from an optional JSON array of
 * objects with "id" and "name", and returns the chosen id and name of every wheel to a listener on
 * confirm. The constructor stores the arrays and builds the view; each non-null array fills a name
 * list, gets an adapter and makes its wheel visible, and its first entry seeds that wheel's id and
 * name. Unlike the address picker, a change on one wheel never touches the others.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wheel组件-列表滚轮
 *
 */
public class PopupArrayWheel extends FrameLayout implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {
    private View wheelPopup;
    private WheelView wheel1, wheel2, wheel3;
    private CalendarTextAdapter adapter1, adapter2, adapter3;

    /**
     * Selected id and name per wheel; they stay empty strings for a wheel whose array is null or
     * empty, and reach the listener that way.
     */
    String id1 = "", id2 = "", id3 = "";
    String name1 = "", name2 = "", name3 = "";
    private ArrayList<String> list1 = new ArrayList<String>();
    private ArrayList<String> list2 = new ArrayList<String>();
    private ArrayList<String> list3 = new ArrayList<String>();

    private OnDoneListener listener;
    /**
     * Field initializers run before the constructor body, so both sizes are ready when initView
     * builds the adapters.
     */
    private int maxSize = (int) CsUtil.getDimension(R.dimen.maxSize);
    private int minSize = (int) CsUtil.getDimension(R.dimen.minSize);

    private JSONArray array1, array2, array3;

    /**
     * 构造
     *
     * @param context 上下文
     * @param array1  数据组
     * @param array2  数据组
     * @param array3  数据组
     */
    public PopupArrayWheel(Context context, JSONArray array1, JSONArray array2, JSONArray array3) {
        super(context, null, 0);
        this.array1 = array1;
        this.array2 = array2;
        this.array3 = array3;

        initView(context);
        addView(wheelPopup);
    }

    /**
     * 初始化视图
     *
     * @param context 上下文
     */
    private void initView(Context context) {
        wheelPopup = View.inflate(context, R.layout.popup_list, null);
        TextView tv_no = (TextView) wheelPopup.findViewById(R.id.list_no);
        TextView tv_yes = (TextView) wheelPopup.findViewById(R.id.list_yes);
        TextView tv_text = (TextView) wheelPopup.findViewById(R.id.list_text);

        tv_no.setOnClickListener(this);
        tv_yes.setOnClickListener(this);

        wheel1 = (WheelView) wheelPopup.findViewById(R.id.list1);
        wheel2 = (WheelView) wheelPopup.findViewById(R.id.list2);
        wheel3 = (WheelView) wheelPopup.findViewById(R.id.list3);

        // All wheels start hidden and initAdapter shows only those that receive data, so a null
        // array leaves its wheel hidden.
        wheel1.setVisibility(GONE);
        wheel2.setVisibility(GONE);
        wheel3.setVisibility(GONE);

        if (array1 != null) {
            list1.clear();
            for (int i = 0; i < array1.length(); i++) {
                JSONObject obj = array1.optJSONObject(i);
                // Index 0 seeds the selection because initAdapter starts each wheel at item 0.
                if (i == 0) {
                    id1 = obj.optString("id");
                    name1 = obj.optString("name");
                }
                list1.add(obj.optString("name"));
            }
            // An empty array still produces an adapter and a visible wheel, with no entries and
            // the id and name left empty.
            adapter1 = new CalendarTextAdapter(getContext(), list1, maxSize, minSize);
            initAdapter(wheel1, adapter1, 0);
        }
        if (array2 != null) {
            list2.clear();
            for (int i = 0; i < array2.length(); i++) {
                JSONObject obj = array2.optJSONObject(i);
                if (i == 0) {
                    id2 = obj.optString("id");
                    name2 = obj.optString("name");
                }
                list2.add(obj.optString("name"));
            }
            adapter2 = new CalendarTextAdapter(getContext(), list2, maxSize, minSize);
            initAdapter(wheel2, adapter2, 0);
        }
        if (array3 != null) {
            list3.clear();
            for (int i = 0; i < array3.length(); i++) {
                JSONObject obj = array3.optJSONObject(i);
                if (i == 0) {
                    id3 = obj.optString("id");
                    name3 = obj.optString("name");
                }
                list3.add(obj.optString("name"));
            }
            adapter3 = new CalendarTextAdapter(getContext(), list3, maxSize, minSize);
            initAdapter(wheel3, adapter3, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_no:
                PopupUtil.closePopup();
                break;
            case R.id.list_yes:
                PopupUtil.closePopup();
                if (listener != null) {
                    // All six values are sent whichever wheels are shown; unused positions carry
                    // empty strings.
                    listener.onDoing(id1, name1, id2, name2, id3, name3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置数据完成后的监听
     *
     * @param listener 完成监听器
     */
    public void setOnAddressDoneListener(OnDoneListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化适配器
     *
     * @param wheel   滚轮
     * @param adapter 适配器
     * @param value   初始偏移位
     */
    private void initAdapter(WheelView wheel, CalendarTextAdapter adapter, int value) {
        // Every call here comes from a non-null array, so each wheel that gets an adapter is also
        // made visible.
        wheel.setVisibility(VISIBLE);
        wheel.setWheelBackground(android.R.color.white);
        wheel.setViewAdapter(adapter);
        wheel.addChangingListener(this);
        wheel.addScrollingListener(this);
        wheel.setCurrentItem(value);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The JSON entry is looked up by the wheel's current item; list position i matches array
        // entry i because each list was built in array order.
        int index = wheel.getCurrentItem();
        if (wheel == wheel1) {
            CharSequence text = adapter1.getItemText(wheel.getCurrentItem());
            setTextviewSize(text, adapter1);
            name1 = (String) text;
            id1 = array1.optJSONObject(index).optString("id");
        } else if (wheel == wheel2) {
            CharSequence text = adapter2.getItemText(wheel.getCurrentItem());
            setTextviewSize(text, adapter2);
            name2 = (String) text;
            id2 = array2.optJSONObject(index).optString("id");
        } else if (wheel == wheel3) {
            CharSequence text = adapter3.getItemText(wheel.getCurrentItem());
            setTextviewSize(text, adapter3);
            name3 = (String) text;
            id3 = array3.optJSONObject(index).optString("id");
        }
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // Re-applies the size highlight once the stopped wheel settles, using its current-item
        // text.
        if (wheel == wheel1) {
            CharSequence text = adapter1.getItemText(wheel.getCurrentItem());
            setTextviewSize((String) text, adapter1);
        }
        if (wheel == wheel2) {
            CharSequence text = adapter2.getItemText(wheel.getCurrentItem());
            setTextviewSize((String) text, adapter2);
        }
        if (wheel == wheel3) {
            CharSequence text = adapter3.getItemText(wheel.getCurrentItem());
            setTextviewSize((String) text, adapter3);
        }
    }

    /**
     * 改变文字大小
     *
     * @param currentItemText 当前选中项名称
     * @param adapter         适配器
     */
    public void setTextviewSize(CharSequence currentItemText, CalendarTextAdapter adapter) {
        // Enlarges each text view whose text matches the selected name and shrinks the rest; the
        // color is black either way.
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            if (currentItemText.equals(textvew.getText().toString())) {
                textvew.setTextSize(maxSize);
                textvew.setTextColor(CsUtil.getColor(android.R.color.black));
            } else {
                textvew.setTextSize(minSize);
                textvew.setTextColor(CsUtil.getColor(android.R.color.black));
            }
        }
    }

    /**
     * 回调响应接口
     */
    public interface OnDoneListener {
        /**
         * 回调响应方法
         *
         * @param id1   ID1
         * @param name1 name1
         * @param id2   ID2
         * @param name2 name2
         * @param id3   ID3
         * @param name3 name3
         */
        void onDoing(String id1, String name1, String id2, String name2, String id3, String name3);
    }
}
