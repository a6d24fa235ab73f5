/*
 * Shows a pop-up of up to three linked wheels for choosing a province, a city and a county from a
 * JSON list kept in shared preferences, and hands the chosen ids and names to a listener. The
 * constructor parses the data and seeds the first entry at every level, then builds the wheels and
 * binds their adapters. Moving a higher wheel rebuilds the lists below it and sets those wheels
 * back to their first item, while the name and code fields follow the current pick. The confirm
 * button joins the visible levels with "-" and passes them on.
 */
package com.eldero.sunred.views.wheel;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.PopupUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.wheel.adapter.CalendarTextAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wheel组件-省市区
 *
 */
public class PopupAddressWheel extends FrameLayout implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {
    private View addressPopup;
    /**
     * Province, city and county wheels in that order; count decides how many of them are shown.
     */
    private WheelView wheel1, wheel2, wheel3;
    private CalendarTextAdapter adapter1, adapter2, adapter3;

    /**
     * Display names for each level, filled from the JSON before the adapters are built over them,
     * and cleared and refilled when a higher level changes.
     */
    private ArrayList<String> shengList = new ArrayList<String>();
    private ArrayList<String> shiList = new ArrayList<String>();
    private ArrayList<String> quList = new ArrayList<String>();

    /**
     * Parsed levels: the province array, the city array of the chosen province and the county
     * array of the chosen city; shis and qus are replaced whenever a higher level changes.
     */
    private JSONArray shengs, shis, qus;

    /**
     * Number of visible levels: above 1 shows the city wheel, above 2 the county wheel, and 0
     * shows only the province wheel with a leading "不限" entry.
     */
    private int count = 1;
    private int maxSize, minSize;

    /**
     * Current id and name at each level, reported on confirm; a level with no entries gets empty
     * strings.
     */
    private String code1, code2, code3;
    private String name1, name2, name3;

    private OnAddressDoneListener listener;

    /**
     * 构造
     *
     * @param context 上下文
     */
    public PopupAddressWheel(Context context, int showCount) {
        super(context, null, 0);
        this.count = showCount;
        maxSize = (int) CsUtil.getDimension(R.dimen.maxSize);
        minSize = (int) CsUtil.getDimension(R.dimen.minSize);

        // Order matters: the JSON must be parsed and the lists filled before initView builds
        // adapters over them, and initShow then binds those adapters to the wheels.
        initJsonData();
        initView(context);
        initShow();

        addView(addressPopup);
    }

    /**
     * 初始化视图
     *
     * @param context 上下文
     */
    private void initView(Context context) {
        addressPopup = View.inflate(context, R.layout.wheel_list, null);
        TextView tv_no = (TextView) addressPopup.findViewById(R.id.wheel_no);
        TextView tv_yes = (TextView) addressPopup.findViewById(R.id.wheel_yes);
        TextView tv_text = (TextView) addressPopup.findViewById(R.id.wheel_text);

        tv_no.setOnClickListener(this);
        tv_yes.setOnClickListener(this);

        wheel1 = (WheelView) addressPopup.findViewById(R.id.wheel_list1);
        adapter1 = new CalendarTextAdapter(getContext(), shengList, maxSize, minSize);

        wheel2 = (WheelView) addressPopup.findViewById(R.id.wheel_list2);
        adapter2 = new CalendarTextAdapter(getContext(), shiList, maxSize, minSize);

        wheel3 = (WheelView) addressPopup.findViewById(R.id.wheel_list3);
        adapter3 = new CalendarTextAdapter(getContext(), quList, maxSize, minSize);

        // Both lower wheels start hidden and are revealed by count, e.g. count 2 shows the
        // province and city wheels only.
        wheel2.setVisibility(GONE);
        wheel3.setVisibility(GONE);

        if (count > 1) {
            wheel2.setVisibility(VISIBLE);
            if (count > 2) {
                wheel3.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wheel_no:
                PopupUtil.closePopup();
                break;
            case R.id.wheel_yes:
                // The pop-up is closed before the listener runs, just as on cancel.
                PopupUtil.closePopup();
                if (listener != null) {
                    String names, ids;
                    // Only the visible levels are joined, e.g. count 3 with picks A, B, C gives
                    // names "A-B-C" and their ids in the same order; a count of 0 or 1 sends the
                    // province alone.
                    if (count > 2) {
                        names = name1 + "-" + name2 + "-" + name3;
                        ids = code1 + "-" + code2 + "-" + code3;
                    } else if (count > 1) {
                        names = name1 + "-" + name2;
                        ids = code1 + "-" + code2;
                    } else {
                        names = name1;
                        ids = code1;
                    }
                    listener.onDoing(ids, names);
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
    public void setOnAddressDoneListener(OnAddressDoneListener listener) {
        this.listener = listener;
    }

    /**
     * 数据初始化
     */
    private void initShow() {
        // Lower wheels get adapters and listeners only when count shows them, so change events
        // from a hidden wheel are not received here.
        initAdapter(wheel1, adapter1, 0);
        if (count > 1) {
            initAdapter(wheel2, adapter2, 0);
            if (count > 2) {
                initAdapter(wheel3, adapter3, 0);
            }
        }
    }

    /**
     * 初始化适配器
     *
     * @param wheel   滚轮
     * @param adapter 适配器
     * @param value   初始偏移位
     */
    private void initAdapter(WheelView wheel, CalendarTextAdapter adapter, int value) {
        wheel.setWheelBackground(android.R.color.white);
        wheel.setViewAdapter(adapter);
        // Registering for change and scroll events drives the cascade in onChanged and the text
        // highlighting in onScrollingFinished.
        wheel.addChangingListener(this);

        wheel.addScrollingListener(this);
        wheel.setCurrentItem(value);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change resets the chain: initQu refills the city list, and through initXian
        // the county list, then both lower wheels get fresh adapters over the new lists and return
        // to item 0, matching the first-entry names and codes initQu stored.
        if (wheel == wheel1) {
            CharSequence text = adapter1.getItemText(wheel.getCurrentItem());
            setTextviewSize(text, adapter1);
            name1 = (String) text;
            // The code is taken from the JSON entry at newValue, while the name is the adapter
            // text at the wheel's current item.
            code1 = shengs.optJSONObject(newValue).optString("id");
            initQu(newValue);
            adapter2 = new CalendarTextAdapter(getContext(), shiList, maxSize, minSize);
            wheel2.setViewAdapter(adapter2);
            wheel2.setCurrentItem(0);
            adapter3 = new CalendarTextAdapter(getContext(), quList, maxSize, minSize);
            wheel3.setViewAdapter(adapter3);
            wheel3.setCurrentItem(0);
        } else if (wheel == wheel2) {
            // The count checks skip hidden levels here; the province branch has none, so it sets
            // adapters on wheel2 and wheel3 even when they are hidden.
            if (count > 1) {
                CharSequence text = adapter2.getItemText(wheel.getCurrentItem());
                setTextviewSize(text, adapter2);
                name2 = (String) text;
                code2 = shis.optJSONObject(newValue).optString("id");
                initXian(newValue);
                adapter3 = new CalendarTextAdapter(getContext(), quList, maxSize, minSize);
                wheel3.setViewAdapter(adapter3);
                wheel3.setCurrentItem(0);
            }
        } else if (wheel == wheel3) {
            if (count > 2) {
                CharSequence text = adapter3.getItemText(wheel.getCurrentItem());
                setTextviewSize(text, adapter3);
                name3 = (String) text;
                code3 = qus.optJSONObject(newValue).optString("id");
            }
        }
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // Re-applies the size highlight for whichever wheel stopped, using the same current-item
        // text that onChanged uses.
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
        // Enlarges each text view the adapter exposes whose text equals the current item and
        // shrinks every other; both branches set black, so only size marks the selection, and
        // duplicate names in one list are all enlarged.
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
    public interface OnAddressDoneListener {
        /**
         * 回调响应方法
         *
         * @param ids   ID组合字串
         * @param names 名字组合字串
         */
        void onDoing(String ids, String names);
    }

    /**
     * 初始数据
     */
    private void initJsonData() {
        shengList.clear();
        try {
            // A parse failure is printed and leaves shengList empty, which leads to the
            // blank-field branch below.
            String cityStr = SharedpUtil.getString(KeyBean.use_city, "");
            shengs = new JSONArray(cityStr);
            if (shengs == null) {
                shengs = new JSONArray();
            }
            // Wheel positions then map one-to-one onto this combined array, which is why shengs
            // itself is replaced and not only the name list; position 0 means no limit and each
            // stored province moves up by one.
            if (count == 0) {// 显示不限时
                JSONObject obj = new JSONObject();
                obj.put("id", "0");
                obj.put("name", "不限");
                // "不限" is placed ahead of the stored provinces, which all follow it in order.
                JSONArray all = new JSONArray();
                all.put(obj);
                for (int i = 0; i < shengs.length(); i++) {
                    all.put(shengs.opt(i));
                }
                shengs = all;
            }
            for (int i = 0; i < shengs.length(); i++) {
                shengList.add(shengs.optJSONObject(i).optString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Seeds the first province and, through initQu, its first city and county, so confirming
        // without scrolling still reports the top entries.
        if (shengList.size() > 0) {
            name1 = shengs.optJSONObject(0).optString("name");
            code1 = shengs.optJSONObject(0).optString("id");
            initQu(0);
        } else {
            name1 = "";
            code1 = "";
            name2 = "";
            code2 = "";
            name3 = "";
            code3 = "";
        }
    }

    /**
     * 获取市列表数据
     */
    private void initQu(int i) {
        // Does nothing when the city level is hidden, leaving shis and the city fields untouched.
        if (count > 1) {
            shiList.clear();
            // A province without a "city" array gets an empty one, giving an empty wheel and blank
            // city and county fields.
            shis = shengs.optJSONObject(i).optJSONArray("city");
            if (shis == null) {
                shis = new JSONArray();
            }
            for (int j = 0; j < shis.length(); j++) {
                shiList.add(shis.optJSONObject(j).optString("name"));
            }
            if (shiList.size() > 0) {
                name2 = shis.optJSONObject(0).optString("name");
                code2 = shis.optJSONObject(0).optString("id");
                // Cascades to the counties of the first city.
                initXian(0);
            } else {
                name2 = "";
                code2 = "";
                name3 = "";
                code3 = "";
            }
        }
    }

    /**
     * 获取县区列表数据
     */
    private void initXian(int i) {
        // Does nothing when the county level is hidden.
        if (count > 2) {
            quList.clear();
            // Reads the counties of city i from the current shis, so initQu must already have run
            // for the chosen province.
            qus = shis.optJSONObject(i).optJSONArray("county");
            if (qus == null) {
                qus = new JSONArray();
            }
            for (int j = 0; j < qus.length(); j++) {
                quList.add(qus.optJSONObject(j).optString("name"));
            }
            if (quList.size() > 0) {
                name3 = qus.optJSONObject(0).optString("name");
                code3 = qus.optJSONObject(0).optString("id");
            } else {
                name3 = "";
                code3 = "";
            }
        }
    }
}
