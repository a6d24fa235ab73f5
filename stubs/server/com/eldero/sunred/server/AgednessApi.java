/*
 * Registers routes for elderly collectives and for applications to join one, over the Store tables
 * agedness_groups, agedness_applies and groups. Adding a collective inserts its row with status
 * "0" and a matching chat group row, both with ids from st.nextId(), and passes that group to
 * GroupApi.toChat. Edits set status back to "0" and copy the name, cover, city and area onto the
 * group. Public lists keep only status "1" rows, filter them with the Rows helpers and page them,
 * turning stored codes into display text. The caller's own lists skip the status filter.
 */
package com.eldero.sunred.server;

import com.hyphenate.chat.ChatCloud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend API (not here): elderly collectives ("养老集体", table "agedness_groups") and the
 * applications of people looking for one (table "agedness_applies"). A new or edited collective waits for review
 * (status "0"; "1" approved, "2" rejected), and only approved ones are listed; each has a chat group (table
 * "groups", type "2") whose members are the collective's members.
 */
public class AgednessApi {

    public static void register(ApiServer s) {
        Store st = s.store;

        // Approved collectives, filtered and sorted.
        s.route("agedness_group/index/index", r -> {
            String city = r.get("city"), area = r.get("area"), scaleId = r.get("scale_id");
            String sexes = r.get("sex_preference"), lodgings = r.get("residence_tags_ids"), hiring = r.get("hiring_status");
            int minAge = r.num("min_age", 0), maxAge = r.num("max_age", 0);
            List<Map<String, Object>> all = Rows.rows(st, "agedness_groups", t -> "1".equals(Store.str(t.get("status")))
                    && Rows.place(t, city, area)
                    && Rows.band(scaleId, Rows.dbl(t.get("scale")), Rows.SCALE_RANGES)
                    && Rows.in(sexes, t.get("sex_preference"))
                    && Rows.overlap(lodgings, t.get("residence_tags_ids"))
                    && (hiring.isEmpty() || "-1".equals(hiring) || hiring.equals(Store.str(t.get("hiring_status"))))   // "0" = full
                    && ages(t, minAge, maxAge));
            Rows.sort(all, r.get("orderby"), "add_time", "scale");
            return page(s, all, r.page());
        });

        s.route("agedness_group/index/detail", r -> {
            Map<String, Object> t = st.find("agedness_groups", r.need("id"));
            if (t == null) throw new ApiException(1, "集体不存在");
            return detail(s, t, Rows.caller(r));
        });

        s.route("agedness_group/index/add", r -> {
            String me = r.uid();
            Map<String, Object> t = Store.map("uid", me);
            fill(r, t);
            synchronized (st) {
                String id = st.nextId();
                String gid = st.nextId();
                List<String> members = new ArrayList<>();
                members.add(me);
                t.put("id", id);
                t.put("group_id", gid);
                t.put("status", "0");
                t.put("hiring_status", "1");
                t.put("add_time", Store.now());
                st.insert("agedness_groups", t);
                GroupApi.toChat(st.insert("groups", Store.map("id", gid, "group_id", gid, "type", "2", "agedness_group_id", id,
                        "uid", me, "name", t.get("name"), "cover_img", t.get("cover_img"), "city", t.get("city"),
                        "area", t.get("area"), "tags_ids", "", "pics", "", "members", members, "add_time", Store.now())));
            }
            r.msg = "提交成功，请等待审核";
            return Store.map("id", t.get("id"), "group_id", t.get("group_id"));
        });

        // Edits go back to review.
        s.route("agedness_group/index/edit", r -> {
            synchronized (st) {
                Map<String, Object> t = Rows.own(r, st.find("agedness_groups", r.need("id")), "集体");
                fill(r, t);
                t.put("status", "0");
                Map<String, Object> g = st.find("groups", Store.str(t.get("group_id")));
                if (g != null) {
                    for (String k : new String[]{"name", "cover_img", "city", "area"}) g.put(k, t.get(k));
                    GroupApi.toChat(g);
                }
            }
            r.msg = "修改成功，请等待审核";
            return Store.map();
        });

        // id is the collective's id or its chat group's id (TeamInfoActivity sends the group id).
        s.route("agedness_group/index/del_publish", r -> {
            String id = r.need("id");
            synchronized (st) {
                Map<String, Object> t = st.find("agedness_groups", id);
                if (t == null) {
                    List<Map<String, Object>> l = st.where("agedness_groups", "group_id", id);
                    t = l.isEmpty() ? null : l.get(0);
                }
                Rows.own(r, t, "集体");
                st.table("agedness_groups").remove(t);
                Map<String, Object> g = st.find("groups", Store.str(t.get("group_id")));
                if (g != null) st.table("groups").remove(g);
                ChatCloud.get().destroyGroup(Store.str(t.get("group_id")));
            }
            r.msg = "删除成功";
            return Store.map();
        });

        // The caller's collectives, whatever their review status.
        s.route("agedness_group/index/my_publish", r -> {
            List<Map<String, Object>> all = st.where("agedness_groups", "uid", r.uid());
            Rows.sort(all, "add_time,desc", "add_time");
            return page(s, all, r.page());
        });

        // Applications: age band and sex are the applicant's; the rest the application's wishes.
        s.route("agedness_group/index/apply_list", r -> {
            String city = r.get("city"), area = r.get("area"), ageId = r.get("age"), sex = r.get("sex");
            String sexes = r.get("sex_preference"), lodgings = r.get("residence_tags_ids");
            int minScale = r.num("min_scale", 0), maxScale = r.num("max_scale", 0);
            List<Map<String, Object>> all = Rows.rows(st, "agedness_applies", a -> Rows.place(a, city, area)
                    && Rows.band(ageId, Rows.age(st, Store.str(a.get("uid"))), Rows.AGE_RANGES)
                    && Rows.in(sex, userSex(st, a))
                    && Rows.overlap(sexes, a.get("sex_preference"))
                    && Rows.overlap(lodgings, a.get("residence_tags_ids"))
                    && scales(a, minScale, maxScale));
            String orderby = r.get("orderby");
            if (orderby.startsWith("age,")) {
                boolean asc = orderby.endsWith(",asc");
                all.sort((x, y) -> {
                    int c = Integer.compare(Rows.age(st, Store.str(x.get("uid"))), Rows.age(st, Store.str(y.get("uid"))));
                    return asc ? c : -c;
                });
            } else {
                Rows.sort(all, orderby, "add_time");
            }
            return applyPage(s, all, r.page());
        });

        // The detail of one application (for the application screen).
        s.route("agedness_group/index/apply_detail", r -> {
            Map<String, Object> a = st.find("agedness_applies", r.need("id"));
            if (a == null) throw new ApiException(1, "申请不存在");
            return applyDetail(s, a, Rows.caller(r));
        });

        s.route("agedness_group/index/add_apply", r -> {
            Map<String, Object> a = Store.map("uid", r.uid());
            fillApply(r, a);
            a.put("add_time", Store.now());
            st.insert("agedness_applies", a);
            r.msg = "发布成功";
            return Store.map("id", a.get("id"));
        });

        s.route("agedness_group/index/edit_apply", r -> {
            synchronized (st) {
                fillApply(r, Rows.own(r, st.find("agedness_applies", r.need("id")), "申请"));
            }
            r.msg = "修改成功";
            return Store.map();
        });

        s.route("agedness_group/index/del_apply", r -> {
            synchronized (st) {
                st.table("agedness_applies").remove(Rows.own(r, st.find("agedness_applies", r.need("id")), "申请"));
            }
            r.msg = "删除成功";
            return Store.map();
        });

        s.route("agedness_group/index/my_apply_list", r -> {
            List<Map<String, Object>> all = st.where("agedness_applies", "uid", r.uid());
            Rows.sort(all, "add_time,desc", "add_time");
            return applyPage(s, all, r.page());
        });
    }

    /** The collective's age range meets the asked one (the seek bar's full 18-91 range asks for nothing). */
    private static boolean ages(Map<String, Object> t, int min, int max) {
        if (min <= 18 && (max >= 91 || max <= 0)) return true;
        int hi = max >= 91 ? Integer.MAX_VALUE : max;
        return Store.num(t.get("min_age")) <= hi && Store.num(t.get("max_age")) >= min;
    }

    /** The application's scale band meets the asked people range. */
    private static boolean scales(Map<String, Object> a, int min, int max) {
        int i = Store.num(a.get("scale_id"));
        if (i < 1 || i > Rows.SCALE_RANGES.length || (min <= 0 && max <= 0)) return true;
        int[] b = Rows.SCALE_RANGES[i - 1];
        return b[0] <= (max <= 0 ? Integer.MAX_VALUE : max) && b[1] >= min;
    }

    private static String userSex(Store st, Map<String, Object> a) {
        Map<String, Object> u = st.user(Store.str(a.get("uid")));
        return u == null ? "" : Store.str(u.get("sex"));
    }

    /** Takes the collective's fields from the request (all of them on add; the ones sent on edit). */
    private static void fill(Req r, Map<String, Object> t) {
        boolean add = t.get("id") == null;
        if (add || r.p.containsKey("name")) {
            String name = r.get("name").trim();
            if (name.isEmpty()) throw new ApiException(1, "请输入集体名称");
            t.put("name", name);
        }
        if (add || r.p.containsKey("city")) {
            if (Rows.none(r.get("city"))) throw new ApiException(1, "请选择城市");
            t.put("city", r.get("city"));
            t.put("area", r.get("area"));
        }
        if (add || r.p.containsKey("scale")) {
            if (r.num("scale", 0) < 2) throw new ApiException(1, "请输入集体规模（至少2人）");
            t.put("scale", r.num("scale", 0));
        }
        if (add || r.p.containsKey("sex_preference")) {
            if (Rows.name(Rows.TEAM_SEXES, r.get("sex_preference")).isEmpty()) throw new ApiException(1, "请选择集员性别");
            t.put("sex_preference", r.get("sex_preference"));
        }
        if (add || r.p.containsKey("min_age")) t.put("min_age", r.num("min_age", 0));
        if (add || r.p.containsKey("max_age")) t.put("max_age", r.num("max_age", 0));
        for (String k : new String[]{"residence_tags_ids", "nature_type", "description", "tags_ids"})
            if (add || r.p.containsKey(k)) t.put(k, r.get(k).trim());
        if (add || r.p.containsKey("environment_pics")) t.put("environment_pics", ApiServer.rel(r.get("environment_pics")));
        if (add || r.p.containsKey("prove_pics")) t.put("prove_pics", ApiServer.rel(r.get("prove_pics")));
        if (add || r.p.containsKey("cover_img")) {
            String cover = ApiServer.rel(r.get("cover_img"));
            List<String> pics = Store.split(t.get("environment_pics"));
            t.put("cover_img", cover.isEmpty() && !pics.isEmpty() ? pics.get(0) : cover);
        }
    }

    private static void fillApply(Req r, Map<String, Object> a) {
        boolean add = a.get("id") == null;
        if (add || r.p.containsKey("city")) {
            if (Rows.none(r.get("city"))) throw new ApiException(1, "请选择意向城市");
            a.put("city", r.get("city"));
            a.put("area", r.get("area"));
        }
        if (add || r.p.containsKey("scale_id")) {
            if (Rows.name(Rows.SCALES, r.get("scale_id")).isEmpty()) throw new ApiException(1, "请选择意向集体规模");
            a.put("scale_id", r.get("scale_id"));
        }
        for (String k : new String[]{"sex_preference", "residence_tags_ids", "description", "tags_ids"})
            if (add || r.p.containsKey(k)) a.put(k, r.get(k).trim());
        if (add || r.p.containsKey("pics")) a.put("pics", ApiServer.rel(r.get("pics")));
    }

    private static Map<String, Object> page(ApiServer s, List<Map<String, Object>> all, int page) {
        Map<String, Object> p = Store.page(all, page, 10);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object o : (List<?>) p.get("list")) {
            @SuppressWarnings("unchecked") Map<String, Object> t = (Map<String, Object>) o;
            Map<String, Object> row = Store.pick(t, "id", "uid", "group_id", "name", "status", "hiring_status", "scale", "add_time");
            row.put("cover_img", s.url(t.get("cover_img")));
            row.put("city", s.store.areaText(GroupApi.place(t)));     // shown as text
            row.put("join_num", members(s.store, t).size());
            row.put("sex_preference", Rows.name(Rows.TEAM_SEXES, t.get("sex_preference")));   // shown as text
            rows.add(row);
        }
        p.put("list", rows);
        return p;
    }

    private static List<String> members(Store st, Map<String, Object> t) {
        Map<String, Object> g = st.find("groups", Store.str(t.get("group_id")));
        return g == null ? new ArrayList<>() : GroupApi.members(g);
    }

    private static Map<String, Object> detail(ApiServer s, Map<String, Object> t, String me) {
        Store st = s.store;
        Map<String, Object> out = Store.pick(t, "id", "uid", "group_id", "name", "city", "area", "scale",
                "sex_preference", "min_age", "max_age", "residence_tags_ids", "nature_type", "description", "tags_ids",
                "status", "hiring_status", "add_time");
        Rows.putUser(s, Store.str(t.get("uid")), out);
        List<String> members = members(st, t);
        out.put("cover_img", s.url(t.get("cover_img")));
        out.put("environment_pics", s.urls(t.get("environment_pics")));
        out.put("prove_pics", s.urls(t.get("prove_pics")));
        out.put("city_text", st.areaText(GroupApi.place(t)));
        out.put("scale_text", Store.str(t.get("scale")) + "人");
        out.put("join_num", members.size());
        out.put("join_text", members.size() + "人");
        out.put("sex_preference_text", Rows.name(Rows.TEAM_SEXES, t.get("sex_preference")));
        out.put("residence_tags_text", Rows.names(Rows.LODGINGS, t.get("residence_tags_ids")));
        out.put("tags_text", st.tagNames("pension_tags", t.get("tags_ids")));
        out.put("members", members);
        out.put("is_join", members.contains(me) ? "1" : "0");
        out.put("dynamic_num", DynamicApi.countInGroup(st, Store.str(t.get("group_id"))));
        return out;
    }

    private static Map<String, Object> applyPage(ApiServer s, List<Map<String, Object>> all, int page) {
        Map<String, Object> p = Store.page(all, page, 10);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object o : (List<?>) p.get("list")) {
            @SuppressWarnings("unchecked") Map<String, Object> a = (Map<String, Object>) o;
            Map<String, Object> row = Store.pick(a, "id", "uid", "scale_id", "description", "add_time");
            Rows.putUser(s, Store.str(a.get("uid")), row);
            row.put("city", s.store.areaText(GroupApi.place(a)));     // shown as text
            row.put("scale_text", Rows.name(Rows.SCALES, a.get("scale_id")));
            rows.add(row);
        }
        p.put("list", rows);
        return p;
    }

    private static Map<String, Object> applyDetail(ApiServer s, Map<String, Object> a, String me) {
        Store st = s.store;
        String uid = Store.str(a.get("uid"));
        Map<String, Object> out = Store.pick(a, "id", "uid", "city", "area", "scale_id", "sex_preference",
                "residence_tags_ids", "description", "tags_ids", "add_time");
        Rows.putUser(s, uid, out);
        out.put("pics", s.urls(a.get("pics")));
        out.put("city_text", st.areaText(GroupApi.place(a)));
        out.put("scale_text", Rows.name(Rows.SCALES, a.get("scale_id")));
        out.put("sex_preference_text", Rows.joined(Rows.TEAM_SEXES, a.get("sex_preference")));
        out.put("residence_tags_text", Rows.names(Rows.LODGINGS, a.get("residence_tags_ids")));
        out.put("tags_text", st.tagNames("pension_tags", a.get("tags_ids")));
        out.put("friend_type", st.friendType(me.isEmpty() ? null : me, uid));
        out.put("dynamic_num", DynamicApi.countOf(st, uid));
        return out;
    }
}
