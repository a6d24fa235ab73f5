/*
 * Formats and parses times for display. Epoch timestamps given as strings, in seconds or
 * milliseconds, are padded to milliseconds and formatted, and formatted strings are parsed back
 * into milliseconds. parseCreatTime compares a timestamp with the current date and time, both
 * formatted as text, to choose a relative label. On failure, parseToString returns an empty
 * string, parseToMillis returns zero, and the timedate methods return their input unchanged.
 */
package com.eldero.sunred.utils;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.beans.KeyBean;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间基本功能封装
 *
 */
public class DateTimeUtil {
    /**
     * 年月日时分的日期格式
     */
    public static final String FORMAT_EN = "yyyy-MM-dd HH:mm";

    /**
     * 年月日时分的日期格式
     */
    public static final String FORMAT_CN = "yyyy年MM月dd日 HH:mm";

    /**
     * 年月日的日期格式
     */
    public static final String FORMAT_DATA = "yyyy-MM-dd";

    /**
     * 时分的日期格式
     */
    public static final String FORMAT_TIME = "HH:mm";

    /**
     * 解析创建时间
     *
     * @param time
     * @return
     */
    public static String parseCreatTime(String time) {
        // Right-pads the digits with zeros to 13 characters so a timestamp in seconds becomes
        // milliseconds. A 10-digit value gains 000, and a value of 13 or more digits is left as it
        // is. Non-numeric input throws NumberFormatException.
        String nullStr = "";
        // 不足13位的时间戳补0到毫秒
        String parseLong = "";
        for (int i = 0; i < 13 - time.length(); i++) {
            nullStr += "0";
        }
        parseLong = time + nullStr;
        Date date = new Date(Long.parseLong(parseLong));
        // 创建时间的 时间和日期
        String getTime = new SimpleDateFormat(" HH:mm", Locale.CHINA).format(date);
        String getDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);

        String data = "";

        // 当前的日期和时间
        String currentDate = getCurrenDate();
        String currentData = getCurrenTime();

        // 如果创建的年月和现在的年月相同,则显示创建时间是当天,昨天,或者日期
        String[] currentArray = currentDate.split("-");
        String[] creatArray = getDate.split("-");
        // Relative labels are used only when both the year and the month match the current ones. A
        // creation time on the last day of the previous month therefore falls through to the full
        // date format.
        if (currentArray[0].equals(creatArray[0]) && currentArray[1].equals(creatArray[1])) {
            int currentDay = Integer.parseInt(currentArray[2]);// 当前日
            int creatDay = Integer.parseInt(creatArray[2]);// 创建的日
            int countDay = creatDay - currentDay; // 天数差

            if (countDay == 0) {// 当天,相差不足6小时显示"几小时前",否则显示创建时间
                String currentNewTime = currentData.trim();
                String[] currentArrayTime = currentNewTime.split(":");
                // getTime starts with a space so that a label followed by the time reads
                // naturally; the space is trimmed here before splitting.
                String creatTime = getTime.trim();
                String[] creatArrayTime = creatTime.split(":");
                int currentHour = Integer.parseInt(currentArrayTime[0]);
                int createHour = Integer.parseInt(creatArrayTime[0]);
                int currentMinute = Integer.parseInt(currentArrayTime[1]);
                int creatMinute = Integer.parseInt(creatArrayTime[1]);
                int countHour = currentHour - createHour;// 时差

                if (countHour == 0) {// 同一个小时
                    // Minutes are compared as an absolute difference: now 14:50 and created 14:05
                    // give 45 followed by the minute_ago string.
                    data = Math.abs(currentMinute - creatMinute) + CsUtil.getString(R.string.minute_ago);
                } else {// 不同一个小时
                    // Only the clock hours are compared, so now 14:10 and created 11:50 give
                    // countHour 3 and the text 3 plus hour_ago. A gap of six or more hours shows
                    // the today label with the time.
                    if (Math.abs(countHour) < 6) {
                        data = Math.abs(countHour) + CsUtil.getString(R.string.hour_ago);
                    } else {
                        data = CsUtil.getString(R.string.today) + getTime;
                    }
                }
            } else {

                // Any one-day gap, earlier or later, gets the yesterday label with the creation
                // time.
                if (Math.abs(countDay) == 1) {
                    data = CsUtil.getString(R.string.yesterday) + getTime;
                } else {
                    String date1 = new SimpleDateFormat(FORMAT_CN, Locale.CHINA).format(date);
                    data = date1;
                }
            }

        } else {
            String date2 = new SimpleDateFormat(FORMAT_CN, Locale.CHINA).format(date);
            data = date2;
        }


        return data;
    }

    /**
     * 获取当前日期
     *
     * @return
     */
    public static String getCurrenDate() {

        // This and getCurrenTime format in the default time zone, as the formatters in
        // parseCreatTime do, so their text comparisons line up.
        Date date = new Date(System.currentTimeMillis());// 当前日期

        String currentDate = new SimpleDateFormat(FORMAT_DATA, Locale.CHINA).format(date);
        return currentDate;
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    public static String getCurrenTime() {

        Date date = new Date(System.currentTimeMillis());// 当前日期

        String currentDate = new SimpleDateFormat(FORMAT_TIME, Locale.CHINA).format(date);
        return currentDate;
    }

    /**
     * 时间转换
     *
     * @param time
     * @param regex
     * @return
     */
    public static String parseToString(String time, String regex) {
        String datetime = "";
        try {
            if (TextUtils.isEmpty(time) || TextUtils.isEmpty(regex)) {
                return datetime;
            }
            // Strings shorter than 11 characters are treated as seconds and given three zeros, so
            // a 10-digit value becomes 13 digits of milliseconds. Empty input, an empty pattern,
            // or any parse or format failure returns the empty string.
            String fullTime = time.length() < 11 ? time + "000" : time;
            Date date = new Date(Long.parseLong(fullTime));
            datetime = new SimpleDateFormat(regex, Locale.getDefault()).format(date);
        } catch (Exception e) {

        }
        return datetime;
    }

    /**
     * 日期字符转换为时间戳
     *
     * @param dateTime
     * @param format
     * @return
     */
    public static long parseToMillis(String dateTime, String format) {
        long millis = 0;
        try {
            // parseToDate returns null when parsing fails, so getTime throws a
            // NullPointerException, which this catch turns into 0.
            millis = parseToDate(dateTime, format).getTime();
        } catch (Exception e) {
            millis = 0;
        }
        return millis;
    }

    /**
     * 日期字符转换为Data
     *
     * @param datetime
     * @param format
     * @return
     */
    private static Date parseToDate(String datetime, String format) {
        DateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        Date date = null;
        try {
            date = simpleDateFormat.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    public static String timedate(String time) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");// 这个是你要转成后的时间的格式
        try {
            // Both parses must succeed. Text that is not a number, or a number beyond int range,
            // throws NumberFormatException, and the input is returned unchanged. A valid value is
            // read as seconds and formatted as a date only.
            long i = Long.valueOf(time);
            i = Integer.parseInt(time);
            time = simpleDateFormat.format(new Date(i * 1000L));   // 时间戳转换成时间
        } catch (NumberFormatException e) {
            // 不是数字时返回字符串本身
        }
        return time;


    }

    public static String timedate1(String time) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 这个是你要转成后的时间的格式
        try {
            // Works like timedate, but the output includes hours and minutes.
            long i = Long.valueOf(time);
            i = Integer.parseInt(time);
            time = simpleDateFormat.format(new Date(i * 1000L));   // 时间戳转换成时间
        } catch (NumberFormatException e) {
            // 不是数字时返回字符串本身
        }
        return time;


    }

    public static long parseTimestamp(String std, String parttern) {

        SimpleDateFormat sd = new SimpleDateFormat(parttern, Locale.CHINA);
        // Parsing with a ParsePosition returns null instead of throwing on a mismatch, so std must
        // match the pattern or the next line throws NullPointerException.
        Date day = sd.parse(std, new ParsePosition(0));
        Timestamp t4 = new Timestamp(day.getTime());
        return t4.getTime();
    }

    public static int getSomething(String creatTime, int where) {
        String nullStr = "";
        String parseLong = "";
        // Pads to milliseconds exactly as parseCreatTime does.
        for (int i = 0; i < 13 - creatTime.length(); i++) {
            nullStr += "0";
        }
        parseLong = creatTime + nullStr;
        Date date = new Date(Long.parseLong(parseLong));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // where is a Calendar field; MONTH is zero-based, hence the plus one.
        if (Calendar.MONTH == where) {
            if (1 == SharedpUtil.getInt(KeyBean.language, 0)) {// 英文
                // Returns the month number of the given time, one-based.
                return calendar.get(where) + 1;
            } else {// 其他
                return calendar.get(where) + 1;
            }
        } else {
            return calendar.get(where);
        }
    }

    /*当前时间是否晚于 2021-06-05*/
    public static boolean isTime() {
        long time = new Date().getTime();
        // The cutoff is parsed in the default time zone, so it is local midnight of that day, and
        // the result is true only strictly after it.
        long gptime = DateTimeUtil.parseTimestamp("20210605", "yyyyMMdd");
        if (time > gptime) {
            return true;
        } else {
            return false;
        }
    }
}
