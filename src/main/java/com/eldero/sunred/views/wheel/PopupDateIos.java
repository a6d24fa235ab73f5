/*
 * Builds a three-wheel picker of day, hour and minute that starts 30 minutes from now, and reports
 * the choice as a yyyy-MM-dd HH:mm string. The first wheel holds 366 day labels in the pattern
 * kept in formate, and the fields named year hold these labels. The constructor fills the lists,
 * creates and attaches the adapters, and adds the layout. When the first day is selected,
 * onChanged keeps the hour and minute lists from starting before the start time. On confirm,
 * getDate turns the selected label back into a date string.
 */
package com.eldero.sunred.views.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.DateTimeUtil;
import com.eldero.sunred.utils.PopupUtil;
import com.eldero.sunred.views.wheel.adapter.AbstractWheelTextAdapter;
import com.eldero.sunred.views.wheel.adapter.CalendarTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期弹窗(时分#精确到分)
 */
public class PopupDateIos extends FrameLayout implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {

    private OnDoneListener listener;

    private View datePopup;
    private CalendarTextAdapter yearAdapter, hourAdapter, minuteAdapter;

    private int maxSize, minSize;//最大字体和最小字体

    private WheelView ios_year, ios_hour, ios_minute;

    /**
     * year holds a formatted day label, not a number; hour and minute hold the numeric picks.
     */
    private String year;
    private int hour = 1, minute = 1;
    /**
     * The start moment's day label, hour and minute, taken 30 minutes after construction.
     */
    private String currentYear;
    private int currentHour, currentMinute;
    /**
     * Compared in onChanged to see whether the selection moved onto or off the first day.
     */
    private String lastYear;
    private int lastHour, lastMinute;
    /**
     * Lists shared with the adapters; they are refilled in place, and a new adapter is created
     * after each refill.
     */
    private ArrayList<String> years = new ArrayList<>();
    private ArrayList<String> hours = new ArrayList<>();
    private ArrayList<String> minutes = new ArrayList<>();
    /**
     * The same pattern builds the day labels and parses the selected label back in getDate, so
     * both uses depend on it.
     */
    private String formate = "yyyy-MM-dd E";

    public PopupDateIos(Context context) {
        super(context, null, 0);

        maxSize = (int) CsUtil.getDimension(R.dimen.maxSize);
        minSize = (int) CsUtil.getDimension(R.dimen.minSize);
        initYear();
        initView(context);
        initShow();
        addView(datePopup);
    }

    public String getDate() {
        // Parses the selected label back to milliseconds with formate, reformats only the date
        // part, then appends the zero-padded hour and minute, e.g. hour 9 and minute 5 give the
        // date followed by 09:05.
        String date = DateTimeUtil.parseToString(DateTimeUtil.parseToMillis(year, formate) + "", "yyyy-MM-dd") + " ";
        if (hour < 10) {
            date += "0";
        }
        date += hour + ":";
        if (minute < 10) {
            date += "0";
        }
        date += minute;
        return date;
    }

    private void initView(Context context) {
        datePopup = View.inflate(context, R.layout.popup_ios, null);
        TextView ios_cancel = (TextView) datePopup.findViewById(R.id.ios_cancel);
        TextView ios_done = (TextView) datePopup.findViewById(R.id.ios_done);
        ios_cancel.setOnClickListener(this);
        ios_done.setOnClickListener(this);

        ios_year = (WheelView) datePopup.findViewById(R.id.ios_year);
        yearAdapter = new CalendarTextAdapter(getContext(), years, maxSize, minSize);

        ios_hour = (WheelView) datePopup.findViewById(R.id.ios_hour);
        hourAdapter = new CalendarTextAdapter(getContext(), hours, maxSize, minSize);

        ios_minute = (WheelView) datePopup.findViewById(R.id.ios_minute);
        minuteAdapter = new CalendarTextAdapter(getContext(), minutes, maxSize, minSize);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ios_cancel:
                PopupUtil.closePopup();
                break;
            case R.id.ios_done:
                // Closes the popup first, then hands getDate's string to the listener if one is
                // set.
                PopupUtil.closePopup();
                if (listener != null) {
                    listener.onDoing(getDate());
                }
                break;
        }
    }

    public void setOnDateIosListener(OnDoneListener listener) {
        this.listener = listener;
    }

    private void initShow() {
        // Index 0 holds the start values, since initHour and initMinute begin their lists at hour
        // and minute.
        initAdapter(ios_year, yearAdapter, 0);
        initAdapter(ios_hour, hourAdapter, 0);
        initAdapter(ios_minute, minuteAdapter, 0);
    }

    /**
     * This object is registered for both callbacks on each wheel, so the handlers tell the wheels
     * apart by reference.
     */
    private void initAdapter(WheelView wheel, AbstractWheelTextAdapter adapter, int currentItem) {
        wheel.setWheelBackground(android.R.color.white);
        wheel.setViewAdapter(adapter);
        wheel.addChangingListener(this);
        wheel.addScrollingListener(this);
        wheel.setCurrentItem(currentItem);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == ios_year) {
            String currentText = (String) yearAdapter.getItemText(wheel.getCurrentItem());
            setTextviewSize(currentText, yearAdapter);

            year = currentText;
            // Moving onto the first day: hours cannot start before currentHour, and minutes start
            // at currentMinute unless the kept hour is later, in which case they run from 0.
            if (year.equals(currentYear) && !lastYear.equals(currentYear)) {
                initHour(currentHour);
                initMinute(hour > currentHour ? 0 : currentMinute);
                hourAdapter = new CalendarTextAdapter(getContext(), hours, maxSize, minSize);
                ios_hour.setViewAdapter(hourAdapter);
                // An earlier hour is raised to currentHour; otherwise the index is the offset into
                // a list starting at currentHour, e.g. currentHour 14 and hour 16 give index 2.
                if (hour < currentHour) {
                    hour = currentHour;
                    ios_hour.setCurrentItem(0);
                } else {
                    ios_hour.setCurrentItem(hour - currentHour);
                }

                minuteAdapter = new CalendarTextAdapter(getContext(), minutes, maxSize, minSize);
                ios_minute.setViewAdapter(minuteAdapter);
                // With currentHour 14 and currentMinute 20: hour 16 and minute 5 select index 5 in
                // a 00-59 list, while hour 14 and minute 5 raise the minute to 20 at index 0.
                if (hour > currentHour) {
                    ios_minute.setCurrentItem(minute);
                } else if (minute < currentMinute) {
                    minute = currentMinute;
                    ios_minute.setCurrentItem(0);
                } else {
                    ios_minute.setCurrentItem(minute - currentMinute);
                }
            } else if (!year.equals(currentYear) && lastYear.equals(currentYear)) {
                initHour(0);
                initMinute(0);
                hourAdapter = new CalendarTextAdapter(getContext(), hours, maxSize, minSize);
                ios_hour.setViewAdapter(hourAdapter);
                ios_hour.setCurrentItem(hour);

                minuteAdapter = new CalendarTextAdapter(getContext(), minutes, maxSize, minSize);
                ios_minute.setViewAdapter(minuteAdapter);
                ios_minute.setCurrentItem(minute);
            }
            // Updated after the checks, so moving between two later days rebuilds nothing.
            lastYear = year;

        } else if (wheel == ios_hour) {
            String currentText = (String) hourAdapter.getItemText(wheel.getCurrentItem());
            setTextviewSize(currentText, hourAdapter);

            hour = Integer.parseInt(currentText);
            // Minutes start at currentMinute only on today at currentHour; otherwise they start
            // at 0.
            if (TextUtils.equals(year, currentYear) && hour == currentHour) {
                minute = currentMinute;
            } else {
                minute = 0;
            }
            // The minute list starts at the value just chosen, so index 0 below selects it.
            initMinute(minute);
            minuteAdapter = new CalendarTextAdapter(getContext(), minutes, maxSize, minSize);
            ios_minute.setViewAdapter(minuteAdapter);
            ios_minute.setCurrentItem(0);
            lastHour = hour;

        } else if (wheel == ios_minute) {
            String currentText = (String) minuteAdapter.getItemText(wheel.getCurrentItem());
            setTextviewSize(currentText, minuteAdapter);

            // Minute changes affect no other wheel.
            minute = Integer.parseInt(currentText);
        }
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // Reapplies the text sizes to the wheel whose scroll settled.
        if (wheel == ios_year) {
            String currentText = (String) yearAdapter.getItemText(wheel.getCurrentItem());
            setTextviewSize(currentText, yearAdapter);
        }
        if (wheel == ios_hour) {
            String currentText = (String) hourAdapter.getItemText(wheel.getCurrentItem());
            setTextviewSize(currentText, hourAdapter);
        }
        if (wheel == ios_minute) {
            String currentText = (String) minuteAdapter.getItemText(wheel.getCurrentItem());
            setTextviewSize(currentText, minuteAdapter);
        }
    }

    /**
     * The item view whose text equals currentText gets maxSize and the others get minSize, all in
     * black.
     */
    public void setTextviewSize(CharSequence currentText, AbstractWheelTextAdapter adapter) {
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

    private void initYear() {
        long millis = System.currentTimeMillis();
        // The start moment is 30 minutes ahead; its hour and minute become the earliest selectable
        // time on the first day.
        millis = millis + (1000 * 60 * 30);
        Date date = new Date(millis);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);
        // Drops the milliseconds to whole seconds before the value is formatted.
        millis = (millis / 1000) * 1000;
        currentYear = DateTimeUtil.parseToString(millis + "", formate);

        year = currentYear;
        hour = currentHour;
        minute = currentMinute;

        lastYear = year;
        lastHour = hour;
        lastMinute = minute;

        // The lists are filled before initView creates adapters over them.
        initOne(millis);
        initHour(hour);
        initMinute(minute);
    }

    private void initOne(long millis) {
        // Adds 366 labels spaced 24 hours apart from the start moment, so the first label equals
        // currentYear.
        for (int i = 0; i < 366; i++) {
            years.add(DateTimeUtil.parseToString(millis + "", formate));
            millis += 1000 * 60 * 60 * 24;
        }
    }

    /*内部初始化*/
    private void initHour(int hour) {
        hours.clear();
        // Hours run from the given start to 23, zero-padded, e.g. 14 gives 14 to 23.
        for (int i = hour; i < 24; i++) {
            String m = i + "";
            if (i < 10) {
                m = "0" + i;
            }
            hours.add(m);
        }
    }

    private void initMinute(int minute) {
        minutes.clear();
        // Minutes run from the given start to 59; a start of 0 gives the full 00-59 list.
        for (int i = minute; i < 60; i++) {
            String m = i + "";
            if (i < 10) {
                m = "0" + i;
            }
            minutes.add(m);
        }
    }

    /**
     * Receives the yyyy-MM-dd HH:mm string built by getDate.
     */
    public interface OnDoneListener {
        void onDoing(String date);
    }

}
