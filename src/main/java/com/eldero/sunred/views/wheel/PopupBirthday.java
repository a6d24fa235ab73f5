/*
 * Builds a three-wheel picker for year, month and day, and reports the picked date through
 * OnDoneListener. The constructor fills the years, months and days lists, inflates the layout,
 * creates one CalendarTextAdapter per wheel and then adds the layout to this view. In birthday
 * mode the lists run downward: years start 18 below the current year, and months and days stop at
 * the anchor month and day. Otherwise the lists run upward, starting from one day ahead. Scrolling
 * a wheel calls onChanged, which updates the matching field and rebuilds the lists below it, so
 * the fields follow the items shown.
 */
package com.eldero.sunred.views.wheel;

import android.content.Context;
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

/**
 * 生日弹窗弹窗(年月日)
 */
public class PopupBirthday extends FrameLayout implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {

    /**
     * Receives the date when the confirm view is clicked; while it is null, confirm only closes
     * the popup.
     */
    private OnDoneListener listener;

    private View datePopup;
    /**
     * One adapter per wheel; adapter2 and adapter3 are replaced whenever their lists are rebuilt,
     * so the handlers read these fields rather than keeping their own copies.
     */
    private CalendarTextAdapter adapter1, adapter2, adapter3;

    /**
     * Read from dimension resources in the constructor; setTextviewSize applies them to the
     * selected item and to the other items.
     */
    private int maxSize, minSize;//最大字体和最小字体

    private WheelView wheel1, wheel2, wheel3;

    /**
     * year, month and day hold the values shown as selected; initMonth and initDay also overwrite
     * month and day with the first item of the list they build.
     */
    private int year, month, day;//选中时间
    /**
     * In birthday mode currentYear is already 18 years back; in the other mode all three values
     * come from a moment one day ahead.
     */
    private int currentYear, currentMonth, currentDay;//当前时间
    /**
     * lastYear is compared in onChanged to see whether the year selection moved onto or off
     * currentYear.
     */
    private int lastYear, lastMonth, lastDay;//上一次选中时间
    /**
     * Backing lists shared with the adapters: initYear, initMonth and initDay clear and refill
     * them in place, and a new adapter is created after each refill.
     */
    private ArrayList<String> years = new ArrayList<>();
    private ArrayList<String> months = new ArrayList<>();
    private ArrayList<String> days = new ArrayList<>();
    /**
     * Selects birthday mode or validity mode in initYear, initMonth and initDay; the constructor
     * sets it before initYear runs because the lists depend on it.
     */
    private boolean isBirthday = true;

    /**
     * The call order matters: the sizes and lists must exist before initView builds adapters over
     * them, and initShow needs the wheels that initView looks up.
     */
    public PopupBirthday(Context context, boolean isBirthday) {
        super(context, null, 0);
        this.isBirthday = isBirthday;

        maxSize = (int) CsUtil.getDimension(R.dimen.maxSize);
        minSize = (int) CsUtil.getDimension(R.dimen.minSize);
        initYear();
        initView(context);
        initShow();
        addView(datePopup);
    }


    private void initView(Context context) {
        // Inflated without a parent; the constructor adds it to this layout once the wheels are
        // configured.
        datePopup = View.inflate(context, R.layout.wheel_list, null);
        TextView wheel_no = (TextView) datePopup.findViewById(R.id.wheel_no);
        TextView wheel_yes = (TextView) datePopup.findViewById(R.id.wheel_yes);
        TextView wheel_text = (TextView) datePopup.findViewById(R.id.wheel_text);
        wheel_no.setOnClickListener(this);
        wheel_yes.setOnClickListener(this);
        wheel1 = (WheelView) datePopup.findViewById(R.id.wheel_list1);
        // Adapters are only created here; initShow attaches them to the wheels.
        adapter1 = new CalendarTextAdapter(getContext(), years, maxSize, minSize);

        wheel2 = (WheelView) datePopup.findViewById(R.id.wheel_list2);
        adapter2 = new CalendarTextAdapter(getContext(), months, maxSize, minSize);

        wheel3 = (WheelView) datePopup.findViewById(R.id.wheel_list3);
        adapter3 = new CalendarTextAdapter(getContext(), days, maxSize, minSize);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wheel_no:
                PopupUtil.closePopup();
                break;
            case R.id.wheel_yes:
                // Both buttons close the popup, and confirm closes it before the listener runs.
                PopupUtil.closePopup();
                if (listener != null) {
                    // Builds a yyyy-MM-dd string by zero-padding month and day, e.g. month 3 and
                    // day 7 end the string with -03-07; the numbers are passed as well.
                    String date = year + "-";
                    if (month < 10) {
                        date += "0";
                    }
                    date += month + "-";
                    if (day < 10) {
                        date += "0";
                    }
                    date += day;
                    listener.onDoing(date, year, month, day);
                }
                break;
        }
    }

    public void setOnDateIosListener(OnDoneListener listener) {
        this.listener = listener;
    }

    private void initShow() {
        // Every wheel starts at index 0, which holds the year, month and day that initYear placed
        // first in each list.
        initAdapter(wheel1, adapter1, 0);
        initAdapter(wheel2, adapter2, 0);
        initAdapter(wheel3, adapter3, 0);
    }

    /**
     * Shared setup for all three wheels: this object is registered for both change and scroll
     * callbacks, so the handlers must tell the wheels apart by reference.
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
        if (wheel == wheel1) {
            // The selected text is read back from the adapter at the wheel's current index and
            // parsed as the year.
            String currentText = (String) adapter1.getItemText(wheel.getCurrentItem());
            setTextviewSize(currentText, adapter1);

            year = Integer.parseInt(currentText);
            // Month limits differ only for currentYear, so the month and day lists are rebuilt
            // only when the selection moves onto or off currentYear compared with lastYear; e.g.
            // going from currentYear to the year before rebuilds both, while moving between two
            // earlier years keeps them.
            if ((lastYear == currentYear && year != currentYear) || (lastYear != currentYear && year == currentYear)) {
                initMonth();
                adapter2 = new CalendarTextAdapter(getContext(), months, maxSize, minSize);
                wheel2.setViewAdapter(adapter2);
                // initMonth and initDay set month and day to the first item of their lists, so
                // index 0 keeps the wheels and the fields in step.
                wheel2.setCurrentItem(0);

                initDay();
                adapter3 = new CalendarTextAdapter(getContext(), days, maxSize, minSize);
                wheel3.setViewAdapter(adapter3);
                wheel3.setCurrentItem(0);
            } else if (month == 2) {
                // February's length depends on the year, so its day list is rebuilt as well.
                initDay();
                adapter3 = new CalendarTextAdapter(getContext(), days, maxSize, minSize);
                wheel3.setViewAdapter(adapter3);
                wheel3.setCurrentItem(0);
            }
            // Recorded after the comparison so the next change compares against this selection.
            lastYear = year;

        } else if (wheel == wheel2) {
            String currentText = (String) adapter2.getItemText(wheel.getCurrentItem());
            setTextviewSize(currentText, adapter2);

            // Any month change rebuilds the day list, since its length depends on the month, and
            // so does its bound in currentYear's currentMonth.
            month = Integer.parseInt(currentText);
            initDay();
            adapter3 = new CalendarTextAdapter(getContext(), days, maxSize, minSize);
            wheel3.setViewAdapter(adapter3);
            wheel3.setCurrentItem(0);
            lastMonth = month;

        } else if (wheel == wheel3) {
            String currentText = (String) adapter3.getItemText(wheel.getCurrentItem());
            setTextviewSize(currentText, adapter3);

            // Day changes affect no other wheel.
            day = Integer.parseInt(currentText);
        }
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // Runs when a scroll settles and reapplies the large and small text sizes to the wheel
        // that stopped.
        if (wheel == wheel1) {
            String currentText = (String) adapter1.getItemText(wheel.getCurrentItem());
            setTextviewSize(currentText, adapter1);
        }
        if (wheel == wheel2) {
            String currentText = (String) adapter2.getItemText(wheel.getCurrentItem());
            setTextviewSize(currentText, adapter2);
        }
        if (wheel == wheel3) {
            String currentText = (String) adapter3.getItemText(wheel.getCurrentItem());
            setTextviewSize(currentText, adapter3);
        }
    }

    /**
     * Walks the adapter's item views from getTestViews, enlarging each whose text equals
     * currentText and shrinking the rest; both branches use black, so only size marks the
     * selection, and duplicate texts would all be enlarged.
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
        //生日
        if (isBirthday) {
            // Birthday mode anchors on the date 18 years back and lists 100 years downward from
            // it, e.g. a current year Y gives Y-18 down to Y-117.
            currentYear = DateTimeUtil.getSomething(millis + "", Calendar.YEAR) - 18;
            currentMonth = DateTimeUtil.getSomething(millis + "", Calendar.MONTH);
            currentDay = DateTimeUtil.getSomething(millis + "", Calendar.DAY_OF_MONTH);
            years.clear();
            for (int i = 0; i < 100; i++) {
                years.add((currentYear - i) + "");
            }
        } else {//有效时间
            // Validity mode starts from one day ahead (24 hours in milliseconds) and lists 100
            // years upward from that year.
            millis = millis + (1000 * 60 * 60 * 24);
            currentYear = DateTimeUtil.getSomething(millis + "", Calendar.YEAR);
            currentMonth = DateTimeUtil.getSomething(millis + "", Calendar.MONTH);
            currentDay = DateTimeUtil.getSomething(millis + "", Calendar.DAY_OF_MONTH);
            years.clear();
            for (int i = 0; i < 100; i++) {
                years.add((currentYear + i) + "");
            }
        }

        // The popup starts on the anchor date, and lastYear is set to the same year so the first
        // year change compares against it.
        year = currentYear;
        month = currentMonth;
        day = currentDay;

        lastYear = year;
        lastMonth = month;
        lastDay = day;

        // Must follow the assignments above, since both methods read year and month.
        initMonth();
        initDay();
    }

    /*内部初始化*/
    private void initMonth() {
        // Cleared in place because the adapter holds this same list.
        months.clear();
        //生日
        if (isBirthday) {
            // Birthday mode counts months down from an upper bound: currentMonth in currentYear,
            // otherwise 12, e.g. bound 12 gives 12, 11 ... 01; month stays at that bound, which is
            // the first item.
            if (year == currentYear) {
                month = currentMonth;
            } else {
                month = 12;
            }
            for (int i = 0; i < month; i++) {
                int m = month - i;
                String mstring = m + "";
                if (m < 10) {
                    mstring = "0" + m;
                }
                months.add(mstring);
            }
        }//有效时间
        else {
            // Validity mode counts up to 12, starting at currentMonth in currentYear and otherwise
            // at 1; e.g. start 9 gives 09, 10, 11, 12.
            if (year == currentYear) {
                month = currentMonth;
            } else {
                month = 1;
            }
            for (int i = month; i < 13; i++) {
                String mstring = i + "";
                if (i < 10) {
                    mstring = "0" + i;
                }
                months.add(mstring);
            }
        }
    }

    private void initDay() {
        days.clear();
        //生日
        if (isBirthday) {
            // Birthday mode: the upper day bound is currentDay in currentYear's currentMonth,
            // otherwise the month length, with February given 29 days when year is divisible by 4.
            if (year == currentYear && month == currentMonth) {
                day = currentDay;
            } else {
                switch (month) {
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 10:
                    case 12:
                        day = 31;
                        break;
                    case 2:
                        if (year % 4 == 0) {
                            day = 29;
                        } else {
                            day = 28;
                        }
                        break;
                    default:
                        day = 30;
                        break;
                }
            }
            // Lists days downward from the bound, zero-padded, e.g. bound 30 gives 30 down to 01;
            // day stays at the bound, which is the first item.
            for (int i = 0; i < day; i++) {
                int d = day - i;
                String dstring = d + "";
                if (d < 10) {
                    dstring = "0" + d;
                }
                days.add(dstring);
            }
        }//有效时间
        else {
            // Validity mode: the first day is currentDay in currentYear's currentMonth, otherwise
            // 1, and the list runs up to the month length computed below.
            if (year == currentYear && month == currentMonth) {
                day = currentDay;
            } else {
                day = 1;
            }
            int totalDay = 0;
            switch (month) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    totalDay = 31;
                    break;
                case 2:
                    if (year % 4 == 0) {
                        totalDay = 29;
                    } else {
                        totalDay = 28;
                    }
                    break;
                default:
                    totalDay = 30;
                    break;
            }
            // The upper bound is inclusive of totalDay, e.g. day 28 in a 30-day month gives 28,
            // 29, 30.
            for (int i = day; i < totalDay + 1; i++) {
                String dstring = i + "";
                if (i < 10) {
                    dstring = "0" + i;
                }
                days.add(dstring);
            }
        }
    }

    /**
     * Receives the formatted date along with the numeric year, month and day after confirm.
     */
    public interface OnDoneListener {
        void onDoing(String date, int year, int month, int day);
    }

}
