package com.eldero.sunred.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend API (not here): finding people (recommendations, search by id or by filters), follows
 * ("friends": one-way and mutual), remarks, notices, gifts and complaints. Follows live in table "follows"
 * {uid follows fuid}; a follow writes a friend-request notice for the other user.
 */
public class FriendsApi {

    public static void register(ApiServer s) {
        Store st = s.store;

        // ---- finding people ----

        s.route("making_friends/index/index", r -> {
            String me = r.user == null ? null : r.uid();
            String lat = r.get("lat"), lng = r.get("lng");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> u : people(st, me)) found.add(u);
            // nearest first when a position is known; people without a location after, newest first
            found.sort(Comparator.<Map<String, Object>>comparingDouble(u -> {
                double d = Store.distance(lat, lng, u.get("lat"), u.get("lng"));
                return d < 0 ? Double.MAX_VALUE : d;
            }).thenComparing(u -> -Store.num(u.get("create_time"))));
            return listPage(s, found, r.page(), lat, lng);
        });

        s.route("making_friends/index/search", r -> {
            String me = r.user == null ? null : r.uid();
            String lat = r.get("lat"), lng = r.get("lng");
            if ((lat.isEmpty() || lng.isEmpty()) && r.user != null) {
                lat = Store.str(r.user.get("lat"));
                lng = Store.str(r.user.get("lng"));
            }
            List<Map<String, Object>> found = new ArrayList<>();
            if (r.p.containsKey("account_id")) {
                String account = r.need("account_id").trim();
                for (Map<String, Object> u : people(st, me))
                    if (account.equals(Store.str(u.get("account_id")))) found.add(u);
                return listPage(s, found, r.page(), lat, lng);
            }
            String sex = any(r.get("sex"));
            int minAge = r.num("min_age", 0), maxAge = r.num("max_age", 0);
            String star = any(r.get("constellation_id")), zodiac = any(r.get("chinese_zodiac_id"));
            String education = any(r.get("highest_education")), profession = any(r.get("profession_id"));
            String city = any(r.get("cz_city_id")), home = any(r.get("home_city_id"));
            int distance = r.num("distance", 0);
            for (Map<String, Object> u : people(st, me)) {
                long birthday = Store.seconds(Store.str(u.get("birthday")));
                int age = Store.age(birthday);
                if (sex != null && !sex.equals(Store.str(u.get("sex")))) continue;
                if (minAge > 0 && age < minAge) continue;
                if (maxAge > 0 && age > maxAge) continue;
                if (star != null && !star.equals(ProfileApi.constellationId(st, birthday))) continue;
                if (zodiac != null && !zodiac.equals(ProfileApi.zodiacId(birthday))) continue;
                if (education != null && !education.equals(Store.str(u.get("highest_education_id")))) continue;
                if (profession != null && !profession.equals(Store.str(u.get("profession_id")))) continue;
                if (city != null && !city.equals(st.cityOf(u.get("cz_city_id")))) continue;
                if (home != null && !home.equals(st.cityOf(u.get("home_city_id")))) continue;
                if (distance > 0) {
                    double d = Store.distance(lat, lng, u.get("lat"), u.get("lng"));
                    if (d < 0 || d > distance) continue;
                }
                found.add(u);
            }
            String la = lat, ln = lng;
            found.sort(Comparator.<Map<String, Object>>comparingDouble(u -> {
                double d = Store.distance(la, ln, u.get("lat"), u.get("lng"));
                return d < 0 ? Double.MAX_VALUE : d;
            }).thenComparing(u -> -Store.num(u.get("create_time"))));
            return listPage(s, found, r.page(), lat, lng);
        });

        // ---- friends ----

        s.route("friends/index/index", r -> {
            String me = r.uid();
            List<Map<String, Object>> teams = new ArrayList<>(), groups = new ArrayList<>();
            for (Map<String, Object> g : groupsOf(st, me, true)) teams.add(groupRow(s, g));
            for (Map<String, Object> g : groupsOf(st, me, false)) groups.add(groupRow(s, g));
            List<Map<String, Object>> both = new ArrayList<>(), single = new ArrayList<>();
            for (Map<String, Object> u : mutualFriends(st, me)) both.add(userRow(s, me, u));
            for (Map<String, Object> u : singleFriends(st, me)) single.add(userRow(s, me, u));
            return Store.map("collectivity", teams, "group", groups, "both_friends", both, "single_friends", single);
        });

        s.route("friends/index/add_friend", r -> {
            String me = r.uid();
            String id = r.need("id");
            if (id.equals(me)) throw new ApiException(1, "不能关注自己");
            Map<String, Object> u = st.user(id);
            if (u == null) throw new ApiException(1, "用户不存在");
            synchronized (st) {
                if (st.follows(me, id)) throw new ApiException(1, "已经关注过TA了");
                st.follow(me, id);
                if (st.follows(id, me)) {
                    // following back answers the other's request
                    for (Map<String, Object> n : st.where("notices", "uid", id))
                        if ("1".equals(Store.str(n.get("type"))) && me.equals(Store.str(n.get("rev_uid")))
                                && "0".equals(Store.str(n.get("status")))) n.put("status", "1");
                    r.msg = "关注成功，你们已互相关注";
                } else {
                    boolean pending = false;
                    for (Map<String, Object> n : st.where("notices", "uid", me))
                        pending |= "1".equals(Store.str(n.get("type"))) && id.equals(Store.str(n.get("rev_uid")))
                                && "0".equals(Store.str(n.get("status")));
                    if (!pending) st.insert("notices", Store.map("type", "1", "uid", me, "rev_uid", id, "group_id", "",
                            "content", st.userName(me) + "请求添加您为好友", "status", "0"));
                    r.msg = "关注成功";
                }
            }
            return Store.map("friend_type", st.friendType(me, id));
        });

        s.route("friends/index/del_friend", r -> {
            String me = r.uid();
            String id = r.need("id");
            synchronized (st) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> f : st.where("follows", "uid", me))
                    if (id.equals(Store.str(f.get("fuid")))) rows.add(f);
                if (rows.isEmpty()) throw new ApiException(1, "尚未关注TA");
                st.table("follows").removeAll(rows);
            }
            r.msg = "已取消关注";
            return Store.map("friend_type", st.friendType(me, id));
        });

        s.route("friends/index/chat_detail", r -> {
            String me = r.uid();
            String id = r.need("id");
            Map<String, Object> u = st.user(id);
            return Store.map("id", id, "friend_rel", st.friendType(me, id), "remark", remark(st, me, id),
                    "user_nickname", u == null ? "" : Store.str(u.get("user_nickname")),
                    "avatar", u == null ? "" : s.url(u.get("avatar")));
        });

        s.route("friends/index/remark", r -> {
            String me = r.uid();
            String id = r.need("id");
            if (st.user(id) == null) throw new ApiException(1, "用户不存在");
            String remark = r.get("remark").trim();
            synchronized (st) {
                Map<String, Object> row = null;
                for (Map<String, Object> m : st.where("remarks", "uid", me))
                    if (id.equals(Store.str(m.get("fuid")))) row = m;
                if (row == null) row = st.insert("remarks", Store.map("uid", me, "fuid", id));
                row.put("remark", remark);
            }
            r.msg = "备注成功";
            return Store.map("remark", remark);
        });

        // ---- gifts ----

        s.route("friends/index/send_gift", r -> {
            Map<String, Object> meRec = r.me();
            String me = r.uid();
            String rev = r.need("rev_uid");
            if (rev.equals(me)) throw new ApiException(1, "不能给自己送礼物");
            if (st.user(rev) == null) throw new ApiException(1, "用户不存在");
            Map<String, Object> gift = st.find("gifts", r.need("gift_id"));
            if (gift == null) throw new ApiException(1, "礼物不存在");
            int price = Store.num(gift.get("price"));
            synchronized (st) {
                int coin = Store.num(meRec.get("coin"));
                if (coin < price) throw new ApiException(10004, "礼品币不足");
                meRec.put("coin", coin - price);
                st.insert("gift_sends", Store.map("uid", me, "rev_uid", rev, "gift_id", Store.str(gift.get("id")),
                        "num", 1, "price", price));
            }
            r.msg = "赠送成功";
            return Store.map("gift_id", Store.str(gift.get("id")), "name", gift.get("name"),
                    "cover_img", s.url(gift.get("cover_img")), "coin", Store.num(meRec.get("coin")));
        });

        s.route("gift/index/myrevgiftlist", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> g : receivedGifts(s, r.uid()))
                rows.add(Store.map("gift_id", g.get("gift_id"), "name", g.get("name"), "cover_img", g.get("cover_img"),
                        "num", g.get("total_num")));
            return Store.page(rows, r.page(), 10).get("list");
        });

        // ---- notices ----

        s.route("friends/index/notice_list", r -> {
            String me = r.uid();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> n : myNotices(st, me)) {
                Map<String, Object> row = Store.copy(n);
                String type = Store.str(n.get("type"));
                String other = me.equals(Store.str(n.get("uid"))) ? Store.str(n.get("rev_uid")) : Store.str(n.get("uid"));
                if ("1".equals(type)) {
                    row.put("name", st.userName(other));
                    row.put("cover_img", s.url(st.userAvatar(other)));
                } else if (!"0".equals(type)) {
                    Map<String, Object> g = st.find("groups", Store.str(n.get("group_id")));
                    row.put("name", g == null ? "" : Store.str(g.get("name")));
                    row.put("cover_img", g == null ? "" : s.url(g.get("cover_img")));
                }
                row.remove("sender_cleared");
                rows.add(row);
            }
            rows.sort(Comparator.comparing(n -> -Store.num(n.get("create_time"))));
            return Store.page(rows, r.page(), 10);
        });

        s.route("friends/index/clear_notice", r -> {
            String me = r.uid();
            synchronized (st) {
                // received notices go; the ones the caller sent stay for their recipients
                st.table("notices").removeAll(st.where("notices", "rev_uid", me));
                for (Map<String, Object> n : st.where("notices", "uid", me)) n.put("sender_cleared", "1");
            }
            r.msg = "已清空";
            return Store.map();
        });

        // ---- complaints ----

        s.route("friends/index/get_complaint_type", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> t : new ArrayList<>(st.table("complaint_types")))
                rows.add(Store.map("id", Store.str(t.get("id")), "name", t.get("name")));
            return rows;
        });

        s.route("friends/index/complaint", r -> {
            String me = r.uid();
            String uid = r.need("uid");
            if (st.user(uid) == null) throw new ApiException(1, "用户不存在");
            if (st.find("complaint_types", r.need("type_id")) == null) throw new ApiException(1, "请选择投诉类型");
            synchronized (st) {
                st.insert("complaints", Store.map("uid", me, "complaint_uid", uid, "type_id", r.get("type_id"),
                        "content", r.get("content"), "pics", ApiServer.rel(r.get("pics")), "status", "0"));
                if ("1".equals(r.get("is_add_black")) && !blocked(st, me, uid))
                    st.insert("blacklist", Store.map("uid", me, "black_uid", uid));
            }
            r.msg = "投诉已提交，我们会尽快处理";
            return Store.map();
        });
    }

    // ---- shared with ProfileApi ----

    /** Gifts the user received, one row per gift: {gift_id, name, cover_img, total_num}. */
    static List<Map<String, Object>> receivedGifts(ApiServer s, String uid) {
        Map<String, Map<String, Object>> byGift = new LinkedHashMap<>();
        for (Map<String, Object> g : s.store.where("gift_sends", "rev_uid", uid)) {
            String gid = Store.str(g.get("gift_id"));
            Map<String, Object> row = byGift.get(gid);
            if (row == null) {
                Map<String, Object> gift = s.store.find("gifts", gid);
                row = Store.map("gift_id", gid, "name", gift == null ? "" : Store.str(gift.get("name")),
                        "cover_img", gift == null ? "" : s.url(gift.get("cover_img")), "total_num", 0);
                byGift.put(gid, row);
            }
            row.put("total_num", Store.num(row.get("total_num")) + Math.max(1, Store.num(g.get("num"))));
        }
        return new ArrayList<>(byGift.values());
    }

    /** Users both following and followed by uid. */
    static List<Map<String, Object>> mutualFriends(Store st, String uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : st.where("follows", "uid", uid)) {
            String other = Store.str(f.get("fuid"));
            Map<String, Object> u = st.user(other);
            if (u != null && st.follows(other, uid)) out.add(u);
        }
        return out;
    }

    /** Users uid follows who do not follow back. */
    static List<Map<String, Object>> singleFriends(Store st, String uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : st.where("follows", "uid", uid)) {
            String other = Store.str(f.get("fuid"));
            Map<String, Object> u = st.user(other);
            if (u != null && !st.follows(other, uid)) out.add(u);
        }
        return out;
    }

    /**
     * Chat groups (table "groups", kept by server-b) uid belongs to: teams = the chat groups of elderly groups
     * (type "2"), else normal groups (type "1"). A member is the owner, listed in the group's "members", or in a
     * "group_members" row.
     */
    static List<Map<String, Object>> groupsOf(Store st, String uid, boolean teams) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : new ArrayList<>(st.table("groups"))) {
            boolean team = "2".equals(Store.str(g.get("type")));
            if (team != teams) continue;
            if (isMember(st, g, uid)) out.add(g);
        }
        return out;
    }

    static boolean isMember(Store st, Map<String, Object> g, String uid) {
        if (uid.equals(Store.str(g.get("uid")))) return true;
        if (Store.split(g.get("members")).contains(uid)) return true;
        String gid = Store.str(g.get("id"));
        for (Map<String, Object> m : st.where("group_members", "group_id", gid))
            if (uid.equals(Store.str(m.get("uid")))) return true;
        return false;
    }

    /** Personal moments (table "dynamics", kept by server-b) of uid. */
    static int dynamicCount(Store st, String uid) {
        int n = 0;
        for (Map<String, Object> d : st.where("dynamics", "uid", uid))
            if (!"2".equals(Store.str(d.get("type")))) n++;
        return n;
    }

    // ---- helpers ----

    private static Map<String, Object> groupRow(ApiServer s, Map<String, Object> g) {
        String gid = Store.str(g.get("id"));
        return Store.map("id", gid, "group_id", gid, "agedness_group_id", Store.str(g.get("agedness_group_id")),
                "name", Store.str(g.get("name")), "cover_img", s.url(g.get("cover_img")), "type", Store.str(g.get("type")));
    }

    private static Map<String, Object> userRow(ApiServer s, String me, Map<String, Object> u) {
        String id = Store.str(u.get("id"));
        return Store.map("id", id, "name", Store.str(u.get("user_nickname")), "user_nickname", Store.str(u.get("user_nickname")),
                "avatar", s.url(u.get("avatar")), "remark", remark(s.store, me, id), "sex", Store.str(u.get("sex")),
                "age", Store.age(u.get("birthday")));
    }

    static String remark(Store st, String me, String id) {
        for (Map<String, Object> m : st.where("remarks", "uid", me))
            if (id.equals(Store.str(m.get("fuid")))) return Store.str(m.get("remark"));
        return "";
    }

    private static boolean blocked(Store st, String me, String uid) {
        for (Map<String, Object> b : st.where("blacklist", "uid", me))
            if (uid.equals(Store.str(b.get("black_uid")))) return true;
        return false;
    }

    /** Users with a complete profile, except the caller and the ones the caller put on the blacklist. */
    private static List<Map<String, Object>> people(Store st, String me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : new ArrayList<>(st.table("users"))) {
            String id = Store.str(u.get("id"));
            if (id.equals(me) || !ProfileApi.complete(u)) continue;
            if (me != null && blocked(st, me, id)) continue;
            out.add(u);
        }
        return out;
    }

    /** "0" (or empty) means any: null. */
    private static String any(String v) {
        return v.isEmpty() || "0".equals(v) ? null : v;
    }

    private static List<Map<String, Object>> myNotices(Store st, String me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : new ArrayList<>(st.table("notices"))) {
            if (me.equals(Store.str(n.get("rev_uid")))) out.add(n);
            else if (me.equals(Store.str(n.get("uid"))) && !"1".equals(Store.str(n.get("sender_cleared")))) out.add(n);
        }
        return out;
    }

    private static Map<String, Object> listPage(ApiServer s, List<Map<String, Object>> users, int page, String lat, String lng) {
        Map<String, Object> p = Store.page(users, page, 10);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object o : (List<?>) p.get("list")) {
            @SuppressWarnings("unchecked") Map<String, Object> u = (Map<String, Object>) o;
            double d = Store.distance(lat, lng, u.get("lat"), u.get("lng"));
            rows.add(Store.map("id", Store.str(u.get("id")), "user_nickname", Store.str(u.get("user_nickname")),
                    "avatar", s.url(u.get("avatar")), "age", Store.age(u.get("birthday")), "sex", Store.str(u.get("sex")),
                    "account_id", Store.str(u.get("account_id")), "distance", d < 0 ? 0 : Math.round(d),
                    "cz_city_text", s.store.areaText(u.get("cz_city_id"))));
        }
        p.put("list", rows);
        return p;
    }
}
