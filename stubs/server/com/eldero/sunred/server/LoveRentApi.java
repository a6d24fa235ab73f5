/*
 * Registers the housing-share and volunteer routes. List routes filter a table with Rows
 * predicates, sort by the requested order and return pages of ten rows. Adding and editing share
 * fillRent or fillVolunteer, which treat a record without an id as new. Edits and deletes go
 * through Rows.own while the Store lock is held. fillRent works out real_money again on every
 * call, so an edit that sends only rent_money still updates it. For example, a rent of 1500 with
 * hourly_pay 20 and 2 hours a day gives 1500 - 20 × 2 × 30 = 300.
 */
package com.eldero.sunred.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend API (not here): housing share ("爱心租", table "rents": a room offered to a volunteer
 * tenant who pays part of the rent in work; real_money = rent_money - hourly_pay × work_per_day_hour × 30, at least
 * 0) and volunteer offers (table "volunteers"). Room/hall/toilet options come from table "room_types".
 */
public class LoveRentApi {

    public static void register(ApiServer s) {
        Store st = s.store;

        s.route("love_rent/index/get_room_type", r -> Store.map(
                "room", roomTypes(st, "room"), "hall", roomTypes(st, "hall"), "toilet", roomTypes(st, "toilet")));

        s.route("love_rent/index/rent_list", r -> {
            String city = r.get("city"), area = r.get("area"), rentId = r.get("rent_id"), rentType = r.get("rent_type");
            String sexes = r.get("sex_preference"), checkin = r.get("checkin_time_id");
            String times = r.get("work_time_ids"), hours = r.get("work_per_day_hour");
            List<Map<String, Object>> all = Rows.rows(st, "rents", h -> Rows.place(h, city, area)
                    && Rows.band(rentId, Rows.dbl(h.get("real_money")), Rows.RENT_RANGES)
                    && Rows.overlap(rentType, h.get("rent_type"))
                    && Rows.sexWish(sexes, h.get("sex_preference"))
                    && checkin(checkin, Store.num(h.get("checkin_time")))
                    && Rows.overlap(times, h.get("work_time_ids"))
                    && Rows.band(hours, Rows.dbl(h.get("work_per_day_hour")), Rows.HOUR_RANGES));
            Rows.sort(all, r.get("orderby"), "add_time", "rent_money", "work_per_day_hour");
            return rentPage(s, all, r.page());
        });

        s.route("love_rent/index/rent_detail", r -> {
            Map<String, Object> h = st.find("rents", r.need("id"));
            if (h == null) throw new ApiException(1, "房源不存在");
            return rentDetail(s, h, Rows.caller(r));
        });

        s.route("love_rent/index/add_rent", r -> {
            Map<String, Object> h = Store.map("uid", r.uid());
            fillRent(st, r, h);
            h.put("add_time", Store.now());
            st.insert("rents", h);
            r.msg = "发布成功";
            return Store.map("id", h.get("id"));
        });

        s.route("love_rent/index/edit_rent", r -> {
            synchronized (st) {
                fillRent(st, r, Rows.own(r, st.find("rents", r.need("id")), "房源"));
            }
            r.msg = "修改成功";
            return Store.map();
        });

        s.route("love_rent/index/del_rent", r -> {
            synchronized (st) {
                st.table("rents").remove(Rows.own(r, st.find("rents", r.need("id")), "房源"));
            }
            r.msg = "删除成功";
            return Store.map();
        });

        s.route("love_rent/index/my_rent_list", r -> {
            List<Map<String, Object>> all = st.where("rents", "uid", r.uid());
            Rows.sort(all, "add_time,desc", "add_time");
            return rentPage(s, all, r.page());
        });

        s.route("love_rent/index/volunteer_list", r -> {
            String city = r.get("city"), area = r.get("area"), sexes = r.get("sex_preference");
            String hours = r.get("work_per_day_hour"), times = r.get("work_time_ids"), rentType = r.get("rent_type");
            List<Map<String, Object>> all = Rows.rows(st, "volunteers", v -> Rows.place(v, city, area)
                    && Rows.sexWish(sexes, v.get("sex_preference"))
                    && Rows.band(hours, Rows.dbl(v.get("work_per_day_hour")), Rows.HOUR_RANGES)
                    && Rows.overlap(times, v.get("work_time_ids"))
                    && Rows.overlap(rentType, v.get("rent_type")));
            Rows.sort(all, r.get("orderby"), "add_time", "salary_per_hour", "work_per_day_hour");
            return volunteerPage(s, all, r.page());
        });

        s.route("love_rent/index/detail_volunteer", r -> {
            Map<String, Object> v = st.find("volunteers", r.need("id"));
            if (v == null) throw new ApiException(1, "义工信息不存在");
            return volunteerDetail(s, v, Rows.caller(r));
        });

        s.route("love_rent/index/add_volunteer", r -> {
            Map<String, Object> v = Store.map("uid", r.uid());
            fillVolunteer(r, v);
            v.put("remark", "");
            v.put("add_time", Store.now());
            st.insert("volunteers", v);
            r.msg = "发布成功";
            return Store.map("id", v.get("id"));
        });

        s.route("love_rent/index/edit_volunteer", r -> {
            synchronized (st) {
                fillVolunteer(r, Rows.own(r, st.find("volunteers", r.need("id")), "义工信息"));
            }
            r.msg = "修改成功";
            return Store.map();
        });

        s.route("love_rent/index/del_volunteer", r -> {
            synchronized (st) {
                st.table("volunteers").remove(Rows.own(r, st.find("volunteers", r.need("id")), "义工信息"));
            }
            r.msg = "删除成功";
            return Store.map();
        });

        s.route("love_rent/index/my_volunteer_list", r -> {
            List<Map<String, Object>> all = st.where("volunteers", "uid", r.uid());
            Rows.sort(all, "add_time,desc", "add_time");
            return volunteerPage(s, all, r.page());
        });
    }

    private static List<Map<String, Object>> roomTypes(Store st, String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : st.where("room_types", "kind", kind)) out.add(Store.pick(m, "id", "name"));
        return out;
    }

    private static String roomTypeName(Store st, String kind, Object id) {
        for (Map<String, Object> m : st.where("room_types", "kind", kind))
            if (Store.str(m.get("id")).equals(Store.str(id))) return Store.str(m.get("name"));
        return "";
    }

    /** The move-in date (unix seconds) lies in band id of Rows.CHECKIN_DAYS, counted in days from today. */
    private static boolean checkin(String id, long seconds) {
        if (Rows.none(id)) return true;
        int i = Store.num(id);
        if (i < 1 || i > Rows.CHECKIN_DAYS.length) return true;
        long today = Store.seconds(java.time.LocalDate.now().toString());
        long days = Math.floorDiv(seconds - today, 86400L);
        return days >= Rows.CHECKIN_DAYS[i - 1][0] && days <= Rows.CHECKIN_DAYS[i - 1][1];
    }

    /** Takes a housing offer's fields from the request (all on add; the ones sent on edit) and works out real_money. */
    private static void fillRent(Store st, Req r, Map<String, Object> h) {
        boolean add = h.get("id") == null;
        if (add || r.p.containsKey("title")) {
            if (r.get("title").trim().isEmpty()) throw new ApiException(1, "请输入标题");
            h.put("title", r.get("title").trim());
        }
        if (add || r.p.containsKey("city")) {
            if (Rows.none(r.get("city"))) throw new ApiException(1, "请选择地址");
            h.put("city", r.get("city"));
            h.put("area", r.get("area"));
        }
        if (add || r.p.containsKey("rent_money")) {
            if (r.get("rent_money").trim().isEmpty() || Rows.dbl(r.get("rent_money")) < 0) throw new ApiException(1, "请输入月租金");
            h.put("rent_money", Rows.money(Rows.dbl(r.get("rent_money"))));
        }
        if (add || r.p.containsKey("hourly_pay")) h.put("hourly_pay", Rows.money(Rows.dbl(r.get("hourly_pay"))));
        if (add || r.p.containsKey("work_per_day_hour")) h.put("work_per_day_hour", r.get("work_per_day_hour").trim());
        if (add || r.p.containsKey("checkin_time")) h.put("checkin_time", Store.seconds(r.get("checkin_time")));
        for (String k : new String[]{"room_type", "rent_type", "room_num", "hall_num", "toilet_num", "room_area",
                "sex_preference", "work_time_ids", "description", "remark"})
            if (add || r.p.containsKey(k)) h.put(k, r.get(k).trim());
        if (add || r.p.containsKey("environment_pics")) h.put("environment_pics", ApiServer.rel(r.get("environment_pics")));
        if (add || r.p.containsKey("prove_pics")) h.put("prove_pics", ApiServer.rel(r.get("prove_pics")));
        double work = Rows.dbl(h.get("hourly_pay")) * Rows.dbl(h.get("work_per_day_hour")) * 30;
        h.put("real_money", Rows.money(Math.max(0, Rows.dbl(h.get("rent_money")) - work)));
    }

    private static void fillVolunteer(Req r, Map<String, Object> v) {
        boolean add = v.get("id") == null;
        if (add || r.p.containsKey("city")) {
            if (Rows.none(r.get("city"))) throw new ApiException(1, "请选择城市");
            v.put("city", r.get("city"));
            v.put("area", r.get("area"));
        }
        if (add || r.p.containsKey("salary_per_hour")) v.put("salary_per_hour", Rows.money(Rows.dbl(r.get("salary_per_hour"))));
        for (String k : new String[]{"room_type_ids", "work_item_ids", "work_per_day_hour", "sex_preference",
                "work_time_ids", "rent_type", "description"})
            if (add || r.p.containsKey(k)) v.put(k, r.get(k).trim());
        if (add || r.p.containsKey("pics")) v.put("pics", ApiServer.rel(r.get("pics")));
    }

    private static Map<String, Object> rentPage(ApiServer s, List<Map<String, Object>> all, int page) {
        Map<String, Object> p = Store.page(all, page, 10);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object o : (List<?>) p.get("list")) {
            @SuppressWarnings("unchecked") Map<String, Object> h = (Map<String, Object>) o;
            Map<String, Object> row = Store.pick(h, "id", "uid", "title", "rent_money", "real_money", "add_time");
            row.put("rent_type_text", Rows.joined(Rows.LODGINGS, h.get("rent_type")));
            row.put("room_type_text", Rows.joined(Rows.PLACES, h.get("room_type")));
            row.put("sex_preference_text", Rows.name(Rows.SEX_WISHES, h.get("sex_preference")));
            List<String> pics = s.urls(h.get("environment_pics"));
            row.put("cover_img", pics.isEmpty() ? "" : pics.get(0));
            row.put("city_text", s.store.areaText(GroupApi.place(h)));
            rows.add(row);
        }
        p.put("list", rows);
        return p;
    }

    private static Map<String, Object> rentDetail(ApiServer s, Map<String, Object> h, String me) {
        Store st = s.store;
        String uid = Store.str(h.get("uid"));
        Map<String, Object> out = Store.pick(h, "id", "uid", "title", "city", "area", "room_type", "rent_type",
                "room_num", "hall_num", "toilet_num", "room_area", "sex_preference", "checkin_time", "hourly_pay",
                "work_time_ids", "work_per_day_hour", "rent_money", "real_money", "description", "remark", "add_time");
        Rows.putUser(s, uid, out);
        out.put("friend_type", st.friendType(me.isEmpty() ? null : me, uid));
        out.put("environment_pics", s.urls(h.get("environment_pics")));
        out.put("prove_pics", s.urls(h.get("prove_pics")));
        out.put("city_text", st.areaText(GroupApi.place(h)));
        out.put("room_text", roomTypeName(st, "room", h.get("room_num")));
        out.put("hall_text", roomTypeName(st, "hall", h.get("hall_num")));
        out.put("toilet_text", roomTypeName(st, "toilet", h.get("toilet_num")));
        out.put("rent_type_text", Rows.joined(Rows.LODGINGS, h.get("rent_type")));
        out.put("room_type_text", Rows.joined(Rows.PLACES, h.get("room_type")));
        out.put("sex_preference_text", Rows.name(Rows.SEX_WISHES, h.get("sex_preference")));
        out.put("work_time_text", Rows.names(Rows.WORK_TIMES, h.get("work_time_ids")));
        return out;
    }

    private static Map<String, Object> volunteerPage(ApiServer s, List<Map<String, Object>> all, int page) {
        Map<String, Object> p = Store.page(all, page, 10);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object o : (List<?>) p.get("list")) {
            @SuppressWarnings("unchecked") Map<String, Object> v = (Map<String, Object>) o;
            Map<String, Object> row = Store.pick(v, "id", "uid", "salary_per_hour", "work_per_day_hour", "add_time");
            Rows.putUser(s, Store.str(v.get("uid")), row);
            row.put("city_text", s.store.areaText(GroupApi.place(v)));
            rows.add(row);
        }
        p.put("list", rows);
        return p;
    }

    private static Map<String, Object> volunteerDetail(ApiServer s, Map<String, Object> v, String me) {
        Store st = s.store;
        String uid = Store.str(v.get("uid"));
        Map<String, Object> out = Store.pick(v, "id", "uid", "city", "area", "room_type_ids", "work_item_ids",
                "work_per_day_hour", "salary_per_hour", "sex_preference", "work_time_ids", "rent_type", "description",
                "remark", "add_time");
        Rows.putUser(s, uid, out);
        out.put("friend_type", st.friendType(me.isEmpty() ? null : me, uid));
        out.put("pics", s.urls(v.get("pics")));
        out.put("city_text", st.areaText(GroupApi.place(v)));
        out.put("sex_preference_text", Rows.name(Rows.SEX_WISHES, v.get("sex_preference")));
        out.put("work_item_ids_text", Rows.names(Rows.WORK_ITEMS, v.get("work_item_ids")));
        out.put("room_type_ids_text", Rows.names(Rows.PLACES, v.get("room_type_ids")));
        out.put("work_time_ids_text", Rows.names(Rows.WORK_TIMES, v.get("work_time_ids")));
        out.put("rent_type_text", Rows.names(Rows.LODGINGS, v.get("rent_type")));
        return out;
    }
}
