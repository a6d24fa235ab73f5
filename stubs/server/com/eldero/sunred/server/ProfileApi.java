package com.eldero.sunred.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend API (not here): profiles. The caller's own profile (read, partial update, first-time
 * completion), another user's public profile, the photo wall, uploads, location, balance and the real-name
 * attestation. Profiles carry derived texts (zodiac and constellation from the birthday, city names, education, tags),
 * counters and the received-gift totals.
 */
public class ProfileApi {
    /** Profile keys userInfo POST may change; any other key sent is left alone. */
    private static final String[] EDITABLE = {"user_nickname", "sex", "highest_education_id", "cz_city_id", "cz_area_id",
            "home_city_id", "home_area_id", "signature", "like_song", "like_music", "like_pic", "like_book",
            "like_travel_country", "profession_id", "tags_ids"};

    public static void register(ApiServer s) {
        Store st = s.store;
        // seeded birthdays may be written as yyyy-MM-dd; the server keeps unix seconds
        for (Map<String, Object> u : st.table("users")) {
            String b = Store.str(u.get("birthday"));
            if (!b.isEmpty() && b.contains("-") && b.length() >= 8 && b.indexOf('-') > 0) u.put("birthday", Store.seconds(b));
        }

        s.route("user/profile/userinfo", r -> {
            Map<String, Object> me = r.me();
            if ("get".equals(r.method)) {
                if (!complete(me)) throw new ApiException(10002, "请先完善个人资料");
                return profile(s, me, r.uid(), "", "");
            }
            update(s, me, r);
            r.msg = "修改成功";
            return profile(s, me, r.uid(), "", "");
        });

        s.route("user/profile/completeinfo", r -> {
            Map<String, Object> me = r.me();
            String avatar = ApiServer.rel(r.need("avatar"));
            String nickname = r.need("user_nickname").trim();
            String sex = r.need("sex");
            if (!"1".equals(sex) && !"2".equals(sex)) throw new ApiException(1, "性别不正确");
            long birthday = Store.seconds(r.need("birthday"));
            if (birthday == 0) throw new ApiException(1, "生日格式不正确");
            String education = r.need("highest_education_id");
            String city = r.need("cz_city_id");
            synchronized (st) {
                me.put("user_nickname", nickname);
                me.put("sex", sex);
                me.put("birthday", birthday);
                me.put("highest_education_id", education);
                me.put("cz_city_id", city);
                me.put("cz_area_id", r.get("cz_area_id"));
                setAvatar(st, me, avatar);
            }
            r.msg = "资料已完善";
            return profile(s, me, r.uid(), "", "");
        });

        s.route("user/public/getuserbasebyuid", r -> {
            Map<String, Object> u = st.user(r.need("id"));
            if (u == null) throw new ApiException(1, "用户不存在");
            String viewer = r.user == null ? null : Store.str(r.user.get("id"));
            return profile(s, u, viewer, r.get("lat"), r.get("lng"));
        });

        s.route("user/upload/one", r -> {
            if (r.file == null) throw new ApiException(1, "请选择要上传的文件");
            String url = s.saveFile(r.file, r.fileName);
            r.msg = "上传成功";
            return Store.map("filepath", url, "filePath", url, "url", url);
        });

        s.route("user/profile/upd_location", r -> {
            Map<String, Object> me = r.me();
            String lat = r.need("lat"), lng = r.need("lng");
            try {
                Double.parseDouble(lat);
                Double.parseDouble(lng);
            } catch (NumberFormatException e) {
                throw new ApiException(1, "位置不正确");
            }
            me.put("lat", lat);
            me.put("lng", lng);
            me.put("location_time", Store.now());
            return Store.map();
        });

        s.route("user/profile/mybalance", r -> {
            Map<String, Object> me = r.me();
            return Store.map("balance", Store.str(me.get("balance")).isEmpty() ? "0.00" : Store.str(me.get("balance")),
                    "coin", Store.num(me.get("coin")));
        });

        s.route("user/profile/getattestationinfo", r -> {
            r.me();
            Map<String, Object> a = attestation(st, r.uid());
            if (a == null) return Store.map();
            return Store.map("id", Store.str(a.get("id")), "name", a.get("name"), "id_no", a.get("id_no"),
                    "pics", s.urls(a.get("pics")), "status", Store.str(a.get("status")), "from", Store.str(a.get("from")));
        });

        s.route("authentication/index/apply", r -> {
            r.me();
            String name = r.need("name").trim();
            String idNo = r.need("id_no").trim().toUpperCase();
            if (!idNo.matches("\\d{17}[0-9X]")) throw new ApiException(1, "身份证号码格式不正确");
            List<String> pics = Store.split(ApiServer.rel(r.get("pics")));
            if (pics.size() < 2) throw new ApiException(1, "请上传身份证正反面照片");
            synchronized (st) {
                Map<String, Object> a = attestation(st, r.uid());
                if (!r.get("id").isEmpty() && (a == null || !r.get("id").equals(Store.str(a.get("id")))))
                    throw new ApiException(1, "认证记录不存在");
                if (a != null && "1".equals(Store.str(a.get("status")))) throw new ApiException(1, "您已通过实名认证");
                if (a == null) a = st.insert("attestations", Store.map("uid", r.uid()));
                a.put("name", name);
                a.put("id_no", idNo);
                a.put("pics", String.join(",", pics));
                a.put("from", r.get("from"));
                a.put("status", "0");
                a.put("upd_time", Store.now());
            }
            r.msg = "提交成功，请等待审核";
            return Store.map();
        });
    }

    /** The basics the app needs before the profile screens work: nickname, sex, birthday. */
    static boolean complete(Map<String, Object> u) {
        return !Store.str(u.get("user_nickname")).isEmpty() && !Store.str(u.get("sex")).isEmpty()
                && Store.seconds(Store.str(u.get("birthday"))) != 0;
    }

    static Map<String, Object> attestation(Store st, String uid) {
        List<Map<String, Object>> l = st.where("attestations", "uid", uid);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** userInfo POST: only the keys sent change; "photos" replaces the photo wall, "avatar" picks the avatar. */
    private static void update(ApiServer s, Map<String, Object> me, Req r) {
        Store st = s.store;
        if (r.p.containsKey("user_nickname") && r.get("user_nickname").trim().isEmpty())
            throw new ApiException(1, "昵称不能为空");
        if (r.p.containsKey("sex") && !r.get("sex").matches("[12]")) throw new ApiException(1, "性别不正确");
        long birthday = 0;
        if (r.p.containsKey("birthday")) {
            birthday = Store.seconds(r.get("birthday"));
            if (birthday == 0) throw new ApiException(1, "生日格式不正确");
        }
        List<Map<String, Object>> photos = null;
        if (r.p.containsKey("photos") && !r.get("photos").trim().isEmpty()) {
            try {
                photos = new Gson().fromJson(r.get("photos"), new TypeToken<List<Map<String, Object>>>() {}.getType());
            } catch (RuntimeException e) {
                throw new ApiException(1, "照片格式不正确");
            }
            if (photos == null || photos.isEmpty()) throw new ApiException(1, "请至少上传一张照片");
        }
        synchronized (st) {
            for (String k : EDITABLE) if (r.p.containsKey(k)) me.put(k, "user_nickname".equals(k) ? r.get(k).trim() : r.get(k));
            if (birthday != 0) me.put("birthday", birthday);
            String uid = Store.str(me.get("id"));
            if (photos != null) {
                List<Map<String, Object>> wall = new ArrayList<>();
                String avatar = "";
                for (Map<String, Object> p : photos) {
                    String pic = ApiServer.rel(Store.str(p.get("pic")));
                    if (pic.isEmpty()) continue;
                    Map<String, Object> old = st.find("photos", Store.str(p.get("id")));
                    Map<String, Object> rec = old != null && uid.equals(Store.str(old.get("uid")))
                            ? old : Store.map("id", st.nextId(), "uid", uid, "create_time", Store.now());
                    rec.put("pic", pic);
                    rec.put("is_avatar", "1".equals(Store.str(p.get("is_avatar"))) && avatar.isEmpty() ? "1" : "0");
                    if ("1".equals(rec.get("is_avatar"))) avatar = pic;
                    wall.add(rec);
                }
                if (wall.isEmpty()) throw new ApiException(1, "请至少上传一张照片");
                if (avatar.isEmpty()) throw new ApiException(1, "请选择一张照片作为头像");
                st.table("photos").removeAll(st.where("photos", "uid", uid));
                st.table("photos").addAll(wall);
                me.put("avatar", avatar);
            }
            if (r.p.containsKey("avatar")) {
                String avatar = ApiServer.rel(r.get("avatar"));
                if (avatar.isEmpty()) throw new ApiException(1, "请选择头像");
                setAvatar(st, me, avatar);
            }
        }
    }

    /** Makes pic the avatar: marks it on the photo wall (adding it when it is not there yet). */
    private static void setAvatar(Store st, Map<String, Object> me, String pic) {
        String uid = Store.str(me.get("id"));
        boolean found = false;
        for (Map<String, Object> p : st.where("photos", "uid", uid)) {
            boolean is = !found && pic.equals(Store.str(p.get("pic")));
            p.put("is_avatar", is ? "1" : "0");
            found |= is;
        }
        if (!found) st.insert("photos", Store.map("uid", uid, "pic", pic, "is_avatar", "1"));
        me.put("avatar", pic);
    }

    /**
     * A user's profile as the profile screens read it. viewer: the caller's id (for friend_type) or null; lat/lng: the
     * viewer's position for distance (metres; 0 when unknown).
     */
    public static Map<String, Object> profile(ApiServer s, Map<String, Object> u, String viewer, String lat, String lng) {
        Store st = s.store;
        String id = Store.str(u.get("id"));
        boolean own = id.equals(viewer);
        long birthday = Store.seconds(Store.str(u.get("birthday")));
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", id);
        p.put("user_nickname", Store.str(u.get("user_nickname")));
        p.put("avatar", s.url(u.get("avatar")));
        p.put("sex", Store.str(u.get("sex")));
        p.put("age", Store.age(birthday));
        p.put("birthday", birthday == 0 ? "" : String.valueOf(birthday));
        p.put("account_id", Store.str(u.get("account_id")));
        p.put("create_time", Store.str(u.get("create_time")));
        String zodiac = birthday == 0 ? "" : zodiacId(birthday);
        String star = birthday == 0 ? "" : constellationId(st, birthday);
        p.put("chinese_zodiac_id", zodiac);
        p.put("chinese_zodiac_text", st.optionName("zodiac", zodiac));
        p.put("constellation_id", star);
        p.put("constellation_text", st.optionName("constellations", star));
        p.put("highest_education_id", Store.str(u.get("highest_education_id")));
        p.put("highest_education_text", st.optionName("educations", u.get("highest_education_id")));
        p.put("cz_city_id", Store.str(u.get("cz_city_id")));
        p.put("cz_area_id", Store.str(u.get("cz_area_id")));
        p.put("cz_city_text", st.areaText(u.get("cz_city_id")));
        p.put("home_city_id", Store.str(u.get("home_city_id")));
        p.put("home_area_id", Store.str(u.get("home_area_id")));
        p.put("home_city_text", st.areaText(u.get("home_city_id")));
        p.put("profession_id", Store.str(u.get("profession_id")));
        p.put("profession_text", String.join(",", st.tagNames("profession_tags", u.get("profession_id"))));
        for (String k : new String[]{"signature", "like_song", "like_music", "like_pic", "like_book", "like_travel_country"})
            p.put(k, Store.str(u.get(k)));
        p.put("tags_ids", Store.str(u.get("tags_ids")));
        p.put("tags_text", String.join(",", st.tagNames("person_tags", u.get("tags_ids"))));

        List<Map<String, Object>> photos = new ArrayList<>();
        for (Map<String, Object> ph : st.where("photos", "uid", id))
            photos.add(Store.map("id", Store.str(ph.get("id")), "pic", s.url(ph.get("pic")), "is_avatar", Store.str(ph.get("is_avatar"))));
        p.put("phtots", photos);

        List<Map<String, Object>> gifts = FriendsApi.receivedGifts(s, id);
        int giftNum = 0;
        for (Map<String, Object> g : gifts) giftNum += Store.num(g.get("total_num"));
        p.put("gift_list", gifts);
        p.put("gift_num", giftNum);

        p.put("dynamic_num", FriendsApi.dynamicCount(st, id));
        p.put("friend_mutual_num", FriendsApi.mutualFriends(st, id).size());
        p.put("friend_num", FriendsApi.singleFriends(st, id).size());
        p.put("group_num", FriendsApi.groupsOf(st, id, false).size());
        p.put("agedness_group_num", FriendsApi.groupsOf(st, id, true).size());

        double d = own ? 0 : Store.distance(lat, lng, u.get("lat"), u.get("lng"));
        p.put("distance", d < 0 ? 0 : Math.round(d));
        p.put("friend_type", viewer == null || own ? "0" : st.friendType(viewer, id));
        if (own) {
            p.put("mobile", Store.str(u.get("mobile")));
            p.put("invite_code", Store.str(u.get("invite_code")));
            p.put("balance", Store.str(u.get("balance")));
            p.put("coin", Store.num(u.get("coin")));
        }
        return p;
    }

    /** Chinese zodiac id of a birthday (1 = 鼠 for 1924, 1936, ... by calendar year). */
    static String zodiacId(long birthday) {
        int year = Instant.ofEpochSecond(birthday).atZone(ZoneId.systemDefault()).getYear();
        return String.valueOf(Math.floorMod(year - 4, 12) + 1);
    }

    /** Constellation id: the sign with the latest start "MM-dd" not after the birthday (else the year's last sign). */
    static String constellationId(Store st, long birthday) {
        LocalDate d = Instant.ofEpochSecond(birthday).atZone(ZoneId.systemDefault()).toLocalDate();
        String md = String.format("%02d-%02d", d.getMonthValue(), d.getDayOfMonth());
        String best = null, bestStart = "", last = null, lastStart = "";
        for (Map<String, Object> c : new ArrayList<>(st.table("constellations"))) {
            String start = Store.str(c.get("start"));
            if (start.compareTo(md) <= 0 && start.compareTo(bestStart) > 0) {
                best = Store.str(c.get("id"));
                bestStart = start;
            }
            if (start.compareTo(lastStart) > 0) {
                last = Store.str(c.get("id"));
                lastStart = start;
            }
        }
        return best != null ? best : last == null ? "" : last;
    }
}
