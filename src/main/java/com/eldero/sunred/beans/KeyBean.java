/*
 * Holds the preference keys (most prefixed with app_sign), fixed message strings and the option
 * lists that screens offer as choices. The login flag and the hx credentials are stored through
 * SharedpUtil, and changing the login flag also calls CSApplication.login or logout. Each option
 * list is a static ArrayList built from a matching string array into BaseBean items. Some lists
 * are filled once and then reused, while others are rebuilt on every call. Because every getter
 * returns the same list instance, a caller that keeps or edits a list shares it with every other
 * caller.
 */
package com.eldero.sunred.beans;

import android.text.TextUtils;

import com.eldero.sunred.app.CSApplication;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.SharedpUtil;

import java.util.ArrayList;

public class KeyBean {
    /**
     * Static fields are initialised in textual order, so app_sign must stay first for the
     * concatenated keys below to include it. The keys are built once at class load, so reassigning
     * app_sign later leaves them unchanged. Changing its literal renames every stored key, and
     * values saved under the old names are no longer found.
     */
    public static String app_sign = "com.eldero.sunred";
    public static final String FG = "@@";
    public static boolean lo;
    public static String ni = "当前信息错误";
    public static String nt = "登录已过期，请重新登录";
    public static String vc = app_sign + "versionCode";
    public static String vn = app_sign + "versionName";
    public static String yd = app_sign + "yindao";
    public static String pay = app_sign + "pay";
    public static String privateFile = "sunred_cache.png";
    public static String privateFile1 = "sunred_cache1.png";
    public static String privateFile2 = "sunred_cache2.png";
    public static String language = app_sign + "language";
    public static String size = app_sign + "size";
    /**
     * Unlike the keys around them, these two strings are not prefixed with app_sign.
     */
    public static String OKTOKEN = "GXXYH-Token";
    public static String OKDEVICE = "GXXYH-Device-Type";
    public static String id = app_sign + "id";
    public static String token = app_sign + "token";

    /**
     * The key is private and final, so the flag can only be changed through setLoginState, which
     * also runs the login or logout callback.
     */
    private static final String ls = app_sign + "loginstate";
    private static String hxId = app_sign + "hxId";
    private static String hxPass = app_sign + "hxPass";

    public static String lat = app_sign + "lat";
    public static String lng = app_sign + "lng";

    public static String mobile = app_sign + "mobile";
    public static String lastMobile = app_sign + "lastMobile";
    public static String kefu = app_sign + "kefu";

    public static String agree = app_sign + "agree";

    public static String user_notification = app_sign + "user_notification";
    public static String user_noring = app_sign + "user_noring";
    public static String user_top = app_sign + "user_top";
    public static String user_real = app_sign + "user_real";
    public static String user_avatar = app_sign + "user_avatar";
    public static String user_name = app_sign + "user_name";
    public static String user_type = app_sign + "user_type";
    public static String group_avatar = app_sign + "group_avatar";
    public static String group_name = app_sign + "group_name";
    public static String user_age = app_sign + "user_age";
    public static String user_sex = app_sign + "user_sex";
    public static String balance = app_sign + "balance";

    public static String advert_find = app_sign + "advert_find";
    public static String advert_old = app_sign + "advert_old";
    public static String advert_worker = app_sign + "advert_worker";

    public static String dynamic_num = app_sign + "dynamic_num";
    public static String friend_mutual_num = app_sign + "friend_mutual_num";
    public static String friend_num = app_sign + "friend_num";
    public static String group_num = app_sign + "group_num";
    public static String gift_num = app_sign + "gift_num";
    public static String agedness_group_num = app_sign + "agedness_group_num";

    public static String other_gift = app_sign + "other_gift";
    public static String other_person = app_sign + "other_person";
    public static String other_group = app_sign + "other_group";
    public static String other_old = app_sign + "other_old";
    public static String other_work = app_sign + "other_work";

    public static String use_gift = app_sign + "use_gift";
    public static String use_person = app_sign + "use_person";
    public static String use_group = app_sign + "use_group";
    public static String use_old = app_sign + "use_old";
    public static String use_work = app_sign + "use_work";
    public static String use_zodiac = app_sign + "use_zodiac";
    public static String use_star = app_sign + "use_star";
    public static String use_study = app_sign + "use_study";
    public static String use_city = app_sign + "use_city";
    public static String use_room = app_sign + "use_room";
    public static String use_music = app_sign + "use_music";

    /**
     * Each private array holds the display names for the list declared after it, and that list is
     * built by the matching getter below.
     */
    private static String[] ages = new String[]{"60以下", "61-70", "71-80", "81以上"};
    private static ArrayList<BaseBean> use_age = new ArrayList<>();

    private static String[] scales = new String[]{"2人", "3-5人", "6-10人", "11-20人", "21人以上"};
    private static ArrayList<BaseBean> use_scale = new ArrayList<>();

    private static String[] states = new String[]{"不限", "招人", "已招满"};
    /**
     * This list is public, but only getUse_state fills it, so reading the field directly before
     * that getter has run gives an empty list.
     */
    public static ArrayList<BaseBean> use_state = new ArrayList<>();

    private static String[] sexs = new String[]{"全是男", "全是女", "有男有女"};
    public static ArrayList<BaseBean> use_sex = new ArrayList<>();

    private static String[] sexs1 = new String[]{"男", "女", "男女均可"};
    public static ArrayList<BaseBean> use_sex1 = new ArrayList<>();

    private static String[] sexs2 = new String[]{"男", "女"};
    public static ArrayList<BaseBean> use_sex2 = new ArrayList<>();

    private static String[] lives = new String[]{"床位", "单间", "整套"};
    public static ArrayList<BaseBean> use_live = new ArrayList<>();

    private static String[] liveTypes = new String[]{"老人家庭", "养老机构"};
    public static ArrayList<BaseBean> use_livetype = new ArrayList<>();

    private static String[] zus = new String[]{"零元", "500以下", "500-1000", "1000-2000", "2000-3500", "3500-5000", "5000以上"};
    public static ArrayList<BaseBean> use_zu = new ArrayList<>();

    private static String[] times = new String[]{"随时入住", "最近一周", "最近半月", "最近一月", "一个月之后"};
    public static ArrayList<BaseBean> use_time = new ArrayList<>();

    private static String[] works = new String[]{"白天", "早晚", "晚下班后", "夜里", "周末"};
    public static ArrayList<BaseBean> use_works = new ArrayList<>();

    private static String[] jobs = new String[]{"做饭做卫生", "购物修理等杂活", "按摩剪指甲", "助浴擦身", "洗头脸脚", "照看半自理老人", "照看卧床老人"};
    public static ArrayList<BaseBean> use_jobs = new ArrayList<>();

    private static String[] longs = new String[]{"≤3h", "4-6h", "7-9h", "≥10h"};
    public static ArrayList<BaseBean> use_longs = new ArrayList<>();

    /**
     * Returns false when no value has ever been stored.
     */
    public static boolean getLoginState() {
        return SharedpUtil.getBoolean(ls, false);
    }

    /**
     * The flag is written before CSApplication.login or logout runs, so a getLoginState call made
     * from those methods sees the new value. Repeating the same value still runs the callback
     * again.
     */
    public static void setLoginState(boolean isLogin) {
        CsUtil.e("isLogin:" + isLogin);
        SharedpUtil.putBoolean(ls, isLogin);
        if (isLogin) {
            CSApplication.login();
        } else {
            CSApplication.logout();
        }
    }

    /**
     * Null or empty input is stored as "", and the getters below also default to "". An unset
     * value and a cleared value therefore read back the same.
     */
    public static void setHxId(String string) {
        if (TextUtils.isEmpty(string)) {
            string = "";
        }
        SharedpUtil.putString(hxId, string);
    }

    public static void setHxPass(String string) {
        if (TextUtils.isEmpty(string)) {
            string = "";
        }
        SharedpUtil.putString(hxPass, string);
    }

    public static String getHxId() {
        return SharedpUtil.getString(hxId, "");
    }

    public static String getHxPass() {
        return SharedpUtil.getString(hxPass, "");
    }

    /**
     * The list is built lazily on the first call and kept for the life of the process. add gives
     * ids "0" for 不限, then "1" for 60以下 through "4" for 81以上.
     */
    public static ArrayList<BaseBean> getUse_age() {
        if (use_age.size() < 1) {
            add(ages, use_age);
        }
        return use_age;
    }

    public static ArrayList<BaseBean> getUse_scale() {
        if (use_scale.size() < 1) {
            add(scales, use_scale);
        }
        return use_scale;
    }

    /**
     * Ids here are set by hand rather than by position. 不限 gets "-1", whereas add0 gives it "0" in
     * every other list, and the remaining two items get "1" and "0".
     */
    public static ArrayList<BaseBean> getUse_state() {
        if (use_state.size() < 1) {
            BaseBean baseBean = new BaseBean();
            baseBean.id = "-1";
            baseBean.name = "不限";
            BaseBean baseBean1 = new BaseBean();
            baseBean1.id = "1";
            baseBean1.name = "招人";
            BaseBean baseBean2 = new BaseBean();
            baseBean2.id = "0";
            baseBean2.name = "已招满";
            use_state.add(baseBean);
            use_state.add(baseBean1);
            use_state.add(baseBean2);
        }
        return use_state;
    }

    /**
     * The list is rebuilt on every call. addNoZero clears it and refills ids 1 to 3, then add0
     * puts 不限 with id "0" in front. Because of the clear, repeated calls never pile up extra 不限
     * entries.
     */
    public static ArrayList<BaseBean> getUse_sex() {
        addNoZero(sexs, use_sex);
        return add0(use_sex);
    }

    public static ArrayList<BaseBean> getUse_sex1() {
        addNoZero(sexs1, use_sex1);
        return add0(use_sex1);
    }

    public static ArrayList<BaseBean> getUse_sex2() {
        addNoZero(sexs2, use_sex2);
        return add0(use_sex2);
    }

    /**
     * When isAdd is true the result starts with 不限 (id "0"), and when it is false it holds only
     * ids "1" to "3". The same static list is refilled in place, so a list returned by an earlier
     * call changes when this is called again with the other flag.
     */
    public static ArrayList<BaseBean> getUse_live(boolean isAdd) {
        use_live.clear();
        if (isAdd) {
            add(lives, use_live);
        } else {
            addNoZero(lives, use_live);
        }
        return use_live;
    }

    public static ArrayList<BaseBean> getUse_liveType(boolean isAdd) {
        use_livetype.clear();
        if (isAdd) {
            add(liveTypes, use_livetype);
        } else {
            addNoZero(liveTypes, use_livetype);
        }
        return use_livetype;
    }

    /**
     * Filled once, giving ids "0" (不限) through "7" for the seven price ranges.
     */
    public static ArrayList<BaseBean> getUse_zu() {
        if (use_zu.size() < 1) {
            add(zus, use_zu);
        }
        return use_zu;
    }

    public static ArrayList<BaseBean> getUse_time() {
        if (use_time.size() < 1) {
            add(times, use_time);
        }
        return use_time;
    }

    /**
     * This has the same rebuild-per-call behaviour and shared-list caveat as getUse_live.
     */
    public static ArrayList<BaseBean> getUse_working(boolean isAdd) {
        use_works.clear();
        if (isAdd) {
            add(works, use_works);
        } else {
            addNoZero(works, use_works);
        }
        return use_works;
    }

    public static ArrayList<BaseBean> getUse_jobs(boolean isAdd) {
        use_jobs.clear();
        if (isAdd) {
            add(jobs, use_jobs);
        } else {
            addNoZero(jobs, use_jobs);
        }
        return use_jobs;
    }

    public static ArrayList<BaseBean> getUse_longs() {
        if (use_longs.size() < 1) {
            add(longs, use_longs);
        }
        return use_longs;
    }

    /**
     * The new item is inserted at index 0, shifting the others right. Calling this twice on one
     * list gives two 不限 entries, which is why every caller clears or refills the list first.
     */
    public static ArrayList<BaseBean> add0(ArrayList<BaseBean> list) {
        BaseBean baseBean1 = new BaseBean();
        baseBean1.id = "0";
        baseBean1.name = "不限";
        list.add(0, baseBean1);
        return list;
    }

    /**
     * The list is cleared, then add0 puts 不限 first so that each id is the list size at the moment
     * the item is added. For longs this gives 0 不限, 1 ≤3h, 2 4-6h, 3 7-9h, 4 ≥10h.
     */
    public static void add(String[] data, ArrayList<BaseBean> list) {
        list.clear();
        add0(list);
        for (int i = 0; i < data.length; i++) {
            BaseBean baseBean = new BaseBean();
            baseBean.id = list.size() + "";
            baseBean.name = data[i];
            list.add(baseBean);
        }
    }

    /**
     * Ids come from i + 1, so an item has the same id whether or not the list starts with 不限. For
     * sexs2 this gives 1 男 and 2 女.
     */
    public static void addNoZero(String[] data, ArrayList<BaseBean> list) {
        list.clear();
        for (int i = 0; i < data.length; i++) {
            BaseBean baseBean = new BaseBean();
            baseBean.id = (i + 1) + "";
            baseBean.name = data[i];
            list.add(baseBean);
        }
    }
}
