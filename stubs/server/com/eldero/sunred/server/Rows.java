package com.eldero.sunred.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Part of the stand-in for the app's backend API (not here): the fixed option lists of the moments, groups,
 * collectives, housing and order areas (ids are 1-based, as the app's KeyBean lists send them), and the list helpers
 * those areas share (filters where "0", "-1" or "" mean no limit, "field,asc|desc" sorting, owner checks).
 */
final class Rows {
    private Rows() {
    }

    /** Collective scale bands (scale_id 1..5) and the people counts each one covers. */
    static final String[] SCALES = {"2人", "3-5人", "6-10人", "11-20人", "21人以上"};
    static final int[][] SCALE_RANGES = {{2, 2}, {3, 5}, {6, 10}, {11, 20}, {21, Integer.MAX_VALUE}};
    /** A collective's members' sexes. */
    static final String[] TEAM_SEXES = {"全是男", "全是女", "有男有女"};
    /** A housing or volunteer offer's sex wish. */
    static final String[] SEX_WISHES = {"男", "女", "男女均可"};
    /** Lodging: rent_type, residence_tags_ids. */
    static final String[] LODGINGS = {"床位", "单间", "整套"};
    /** Place kinds: room_type, room_type_ids. */
    static final String[] PLACES = {"老人家庭", "养老机构"};
    /** Work time slots: work_time_ids. */
    static final String[] WORK_TIMES = {"白天", "早晚", "晚下班后", "夜里", "周末"};
    /** Volunteer work items: work_item_ids. */
    static final String[] WORK_ITEMS = {"做饭做卫生", "购物修理等杂活", "按摩剪指甲", "助浴擦身", "洗头脸脚", "照看半自理老人", "照看卧床老人"};
    /** Age bands (age 1..4). */
    static final int[][] AGE_RANGES = {{0, 60}, {61, 70}, {71, 80}, {81, Integer.MAX_VALUE}};
    /** Daily work hour bands (work_per_day_hour 1..4: ≤3h, 4-6h, 7-9h, ≥10h), upper bounds exclusive. */
    static final double[][] HOUR_RANGES = {{0, 3.5}, {3.5, 6.5}, {6.5, 9.5}, {9.5, Double.MAX_VALUE}};
    /** Monthly rent bands (rent_id 1..7: 零元, 500以下, 500-1000, 1000-2000, 2000-3500, 3500-5000, 5000以上). */
    static final double[][] RENT_RANGES = {{0, 0}, {0.01, 499.99}, {500, 1000}, {1000.01, 2000}, {2000.01, 3500},
            {3500.01, 5000}, {5000.01, Double.MAX_VALUE}};
    /** Move-in bands (checkin_time_id 1..5: 随时入住, 最近一周, 最近半月, 最近一月, 一个月之后), days from today. */
    static final long[][] CHECKIN_DAYS = {{Long.MIN_VALUE, 0}, {Long.MIN_VALUE, 7}, {Long.MIN_VALUE, 15},
            {Long.MIN_VALUE, 30}, {31, Long.MAX_VALUE}};

    /** The name of a 1-based option id, or "". */
    static String name(String[] options, Object id) {
        int i = Store.num(id);
        return i >= 1 && i <= options.length ? options[i - 1] : "";
    }

    /** The names of a comma list of option ids, in order; unknown ids are skipped. */
    static List<String> names(String[] options, Object ids) {
        List<String> out = new ArrayList<>();
        for (String id : Store.split(ids)) {
            String n = name(options, id);
            if (!n.isEmpty()) out.add(n);
        }
        return out;
    }

    static String joined(String[] options, Object ids) {
        return String.join(",", names(options, ids));
    }

    /** A filter value that asks for nothing: "", "0" or "-1". */
    static boolean none(String filter) {
        String f = filter == null ? "" : filter.trim();
        return f.isEmpty() || "0".equals(f) || "-1".equals(f);
    }

    /** The record's value is one of the filter's comma list (or the filter asks for nothing). */
    static boolean in(String filter, Object value) {
        return none(filter) || Store.split(filter).contains(Store.str(value));
    }

    /** A sex wish filter (1 男, 2 女, 3 男女均可): a record open to both ("3") suits either sex asked for. */
    static boolean sexWish(String filter, Object value) {
        return in(filter, value) || "3".equals(Store.str(value));
    }

    /** The record's comma list shares an id with the filter's comma list (or the filter asks for nothing). */
    static boolean overlap(String filter, Object values) {
        if (none(filter)) return true;
        List<String> want = Store.split(filter);
        for (String v : Store.split(values)) if (want.contains(v)) return true;
        return false;
    }

    /** A place filter: city is a city or district id, area a district id. */
    static boolean place(Map<String, Object> rec, String city, String area) {
        if (!none(city) && !city.equals(Store.str(rec.get("city"))) && !city.equals(Store.str(rec.get("area")))) return false;
        return none(area) || area.equals(Store.str(rec.get("area")));
    }

    /** The value lies in band number id (1-based) of ranges; an unknown band id asks for nothing. */
    static boolean band(String id, double value, double[][] ranges) {
        if (none(id)) return true;
        int i = Store.num(id);
        if (i < 1 || i > ranges.length) return true;
        return value >= ranges[i - 1][0] && value <= ranges[i - 1][1];
    }

    static boolean band(String id, double value, int[][] ranges) {
        if (none(id)) return true;
        int i = Store.num(id);
        if (i < 1 || i > ranges.length) return true;
        return value >= ranges[i - 1][0] && value <= ranges[i - 1][1];
    }

    static double dbl(Object v) {
        try {
            return Double.parseDouble(Store.str(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Money as the app shows it: two decimals ("1500.00"). */
    static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    /** A copy of the table's rows that pass the test. */
    static List<Map<String, Object>> rows(Store st, String table, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> t = st.table(table);
        synchronized (t) {
            for (Map<String, Object> m : t) if (test.test(m)) out.add(m);
        }
        return out;
    }

    /**
     * Sorts by "field,asc|desc" when the field is one of allowed (else by the first allowed, descending), numbers by
     * value; ties by id in the same direction.
     */
    static void sort(List<Map<String, Object>> list, String orderby, String... allowed) {
        String field = allowed[0];
        boolean desc = true;
        String[] o = (orderby == null ? "" : orderby).split(",");
        for (String a : allowed) {
            if (a.equalsIgnoreCase(o[0].trim())) {
                field = a;
                desc = o.length < 2 || !"asc".equalsIgnoreCase(o[1].trim());
            }
        }
        final String f = field;
        Comparator<Map<String, Object>> c = Comparator.comparingDouble((Map<String, Object> m) -> dbl(m.get(f)))
                .thenComparingDouble(m -> dbl(m.get("id")));
        list.sort(desc ? c.reversed() : c);
    }

    /** The record, when the caller owns it (its "uid"); else code 1. */
    static Map<String, Object> own(Req r, Map<String, Object> rec, String what) {
        if (rec == null) throw new ApiException(1, what + "不存在");
        if (!r.uid().equals(Store.str(rec.get("uid")))) throw new ApiException(1, "无权操作");
        return rec;
    }

    /** The caller's id, or "" when no valid token came. */
    static String caller(Req r) {
        return r.user == null ? "" : Store.str(r.user.get("id"));
    }

    /** Puts a user's user_nickname, avatar (full URL), sex and age into a reply row. */
    static void putUser(ApiServer s, String uid, Map<String, Object> row) {
        Map<String, Object> u = s.store.user(uid);
        row.put("user_nickname", u == null ? "" : Store.str(u.get("user_nickname")));
        row.put("avatar", u == null ? "" : s.url(u.get("avatar")));
        row.put("sex", u == null ? "" : Store.str(u.get("sex")));
        row.put("age", u == null ? "" : String.valueOf(Store.age(u.get("birthday"))));
    }

    /** The user's age in years (0 when unknown). */
    static int age(Store st, String uid) {
        Map<String, Object> u = st.user(uid);
        return u == null ? 0 : Store.age(u.get("birthday"));
    }
}
