/*
 * Registers the group routes on the server. Each handler finds the group row in the shared Store,
 * and each one that changes a row does so while holding the Store lock. A handler that changes
 * members reads them through members(), which makes a fresh list, and then writes that list back
 * to the row. Every change is passed on to ChatCloud. Edits, invites and transfers call
 * createGroup again through toChat. Joins and removals add or remove a single member, and
 * dissolving destroys the chat group. Routes only the owner may use go through owned() first, and
 * refusals leave as ApiException with code 1.
 */
package com.eldero.sunred.server;

import com.hyphenate.chat.ChatCloud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend API (not here): chat groups. A group (table "groups", id = group_id) is a normal
 * group (type "1") or the chat group of an elderly collective (type "2", agedness_group_id); its members are a list of
 * uids with the owner (uid) among them. Joining goes through a request (a type "2" row of table "notices" for the
 * owner) that the owner agrees to; agree_join also accepts friend requests (type "1"). As the real backend does, each
 * change of a group (made, joined, left, transferred, dissolved) is passed on to the chat cloud (ChatCloud).
 */
public class GroupApi {

    public static void register(ApiServer s) {
        Store st = s.store;
        for (Map<String, Object> g : st.table("groups")) toChat(g);     // the seeded groups

        s.route("group/index/detail", r -> detail(s, group(st, r.need("group_id")), Rows.caller(r)));

        // Searches normal groups by name or id, tags and city.
        s.route("group/index/index", r -> {
            String key = r.get("keywords").trim();
            String tags = r.get("tags_ids");
            String city = r.get("city_id");
            List<Map<String, Object>> all = Rows.rows(st, "groups", g -> "1".equals(Store.str(g.get("type")))
                    && (key.isEmpty() || Store.str(g.get("name")).contains(key) || key.equals(Store.str(g.get("id"))))
                    && Rows.overlap(tags, g.get("tags_ids")) && Rows.place(g, city, ""));
            Rows.sort(all, "add_time,desc", "add_time");
            Map<String, Object> page = Store.page(all, r.page(), 10);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object o : (List<?>) page.get("list")) {
                @SuppressWarnings("unchecked") Map<String, Object> g = (Map<String, Object>) o;
                Map<String, Object> row = Store.pick(g, "id", "group_id", "name");
                row.put("cover_img", s.url(g.get("cover_img")));
                row.put("city_text", st.areaText(place(g)));
                row.put("member_num", members(g).size());
                rows.add(row);
            }
            page.put("list", rows);
            return page;
        });

        s.route("group/index/create", r -> {
            String me = r.uid();
            String name = r.get("name").trim();
            if (name.isEmpty()) throw new ApiException(1, "请输入群组名称");
            List<String> members = new ArrayList<>();
            members.add(me);
            addUsers(st, members, r.get("member_uids"));
            String pics = ApiServer.rel(r.get("pics"));
            String cover = ApiServer.rel(r.get("cover_img"));
            if (cover.isEmpty() && !Store.split(pics).isEmpty()) cover = Store.split(pics).get(0);
            Map<String, Object> g;
            synchronized (st) {
                String id = st.nextId();
                g = st.insert("groups", Store.map("id", id, "group_id", id, "type", "1", "agedness_group_id", "",
                        "uid", me, "name", name, "cover_img", cover, "city", r.get("city"), "area", r.get("area"),
                        "tags_ids", r.get("tags_ids"), "pics", pics, "members", members, "add_time", Store.now()));
                toChat(g);
            }
            r.msg = "创建成功";
            return Store.map("group_id", g.get("id"), "id", g.get("id"));
        });

        s.route("group/index/edit", r -> {
            synchronized (st) {
                Map<String, Object> g = owned(r, group(st, r.need("id")));
                if (r.p.containsKey("name")) {
                    String name = r.get("name").trim();
                    if (name.isEmpty()) throw new ApiException(1, "请输入群组名称");
                    g.put("name", name);
                }
                for (String k : new String[]{"city", "area", "tags_ids"}) if (r.p.containsKey(k)) g.put(k, r.get(k));
                if (r.p.containsKey("pics")) g.put("pics", ApiServer.rel(r.get("pics")));
                if (r.p.containsKey("cover_img")) g.put("cover_img", ApiServer.rel(r.get("cover_img")));
                List<String> members = members(g);
                addUsers(st, members, r.get("member_uids"));
                g.put("members", members);
                toChat(g);
                r.msg = "修改成功";
                return Store.map("group_id", g.get("id"));
            }
        });

        // A join request for the owner to agree to.
        s.route("group/index/apply", r -> {
            String me = r.uid();
            synchronized (st) {
                Map<String, Object> g = group(st, r.need("group_id"));
                String gid = Store.str(g.get("id"));
                String what = "2".equals(Store.str(g.get("type"))) ? "集体" : "群组";
                if (memberOf(g, me)) throw new ApiException(1, "您已是该" + what + "成员");
                Map<String, Object> team = st.find("agedness_groups", Store.str(g.get("agedness_group_id")));
                if (team != null && !"1".equals(Store.str(team.get("hiring_status")))) throw new ApiException(1, "该集体已招满");
                for (Map<String, Object> n : st.where("notices", "group_id", gid))
                    if (me.equals(Store.str(n.get("uid"))) && "2".equals(Store.str(n.get("type"))) && "0".equals(Store.str(n.get("status"))))
                        throw new ApiException(1, "已提交申请，请等待审核");
                st.insert("notices", Store.map("type", "2", "uid", me, "rev_uid", Store.str(g.get("uid")), "group_id", gid,
                        "content", Store.str(r.me().get("user_nickname")) + "申请加入" + what + "“" + Store.str(g.get("name")) + "”",
                        "status", "0", "create_time", Store.now()));
            }
            r.msg = "申请已提交，请等待审核";
            return Store.map();
        });

        // Agrees to a request addressed to the caller (notice id): a group join adds the member, a friend request
        // makes the two follow each other.
        s.route("group/index/agree_join", r -> {
            String me = r.uid();
            synchronized (st) {
                Map<String, Object> n = st.find("notices", r.need("id"));
                if (n == null) throw new ApiException(1, "申请不存在");
                if (!me.equals(Store.str(n.get("rev_uid")))) throw new ApiException(1, "无权操作");
                if (!"0".equals(Store.str(n.get("status")))) throw new ApiException(1, "该申请已处理");
                String from = Store.str(n.get("uid"));
                String type = Store.str(n.get("type"));
                if ("1".equals(type)) {
                    st.follow(from, me);
                    st.follow(me, from);
                } else if (!"0".equals(type)) {
                    Map<String, Object> g = group(st, Store.str(n.get("group_id")));
                    List<String> members = members(g);
                    if (!members.contains(from)) members.add(from);
                    g.put("members", members);
                    ChatCloud.get().addGroupMember(Store.str(g.get("id")), from);
                } else {
                    throw new ApiException(1, "该消息无需处理");
                }
                n.put("status", "1");
            }
            r.msg = "已同意";
            return Store.map();
        });

        s.route("group/index/invite_member", r -> {
            synchronized (st) {
                Map<String, Object> g = owned(r, group(st, r.need("group_id")));
                List<String> members = members(g);
                int before = members.size();
                addUsers(st, members, r.need("uid"));
                if (members.size() == before) throw new ApiException(1, "所选用户已在群中");
                g.put("members", members);
                toChat(g);
            }
            r.msg = "邀请成功";
            return Store.map();
        });

        s.route("group/index/remove_member", r -> {
            synchronized (st) {
                Map<String, Object> g = owned(r, group(st, r.need("group_id")));
                String uid = r.need("remove_uid");
                if (uid.equals(Store.str(g.get("uid")))) throw new ApiException(1, "不能移除群主");
                List<String> members = members(g);
                if (!members.remove(uid)) throw new ApiException(1, "该用户不在群中");
                g.put("members", members);
                ChatCloud.get().removeGroupMember(Store.str(g.get("id")), uid);
            }
            r.msg = "移除成功";
            return Store.map();
        });

        // The owner dissolves the group; a collective's chat group takes the collective with it.
        s.route("group/index/dissolve_group", r -> {
            synchronized (st) {
                Map<String, Object> g = owned(r, group(st, r.need("group_id")));
                st.table("groups").remove(g);
                ChatCloud.get().destroyGroup(Store.str(g.get("id")));
                Map<String, Object> team = st.find("agedness_groups", Store.str(g.get("agedness_group_id")));
                if (team != null) st.table("agedness_groups").remove(team);
            }
            r.msg = "解散成功";
            return Store.map();
        });

        s.route("group/index/leave_group", r -> {
            String me = r.uid();
            synchronized (st) {
                Map<String, Object> g = group(st, r.need("group_id"));
                if (me.equals(Store.str(g.get("uid")))) throw new ApiException(1, "群主不能退出，请先转让或解散");
                List<String> members = members(g);
                if (!members.remove(me)) throw new ApiException(1, "您不在该群中");
                g.put("members", members);
                ChatCloud.get().removeGroupMember(Store.str(g.get("id")), me);
            }
            r.msg = "退出成功";
            return Store.map();
        });

        // Recruiting on ("1") or full ("0") for the collective of this chat group.
        s.route("group/index/modify_hiring", r -> {
            String status = r.need("status");
            if (!"0".equals(status) && !"1".equals(status)) throw new ApiException(1, "状态错误");
            synchronized (st) {
                Map<String, Object> g = owned(r, group(st, r.need("group_id")));
                Map<String, Object> team = st.find("agedness_groups", Store.str(g.get("agedness_group_id")));
                if (team == null) throw new ApiException(1, "该群组不是养老集体");
                team.put("hiring_status", status);
            }
            r.msg = "设置成功";
            return Store.map("hiring_status", status);
        });

        // Hands the group (and its collective) to another member.
        s.route("group/index/transfer_group", r -> {
            List<String> picked = Store.split(r.need("master_uid"));
            synchronized (st) {
                Map<String, Object> g = owned(r, group(st, r.need("group_id")));
                String to = picked.isEmpty() ? "" : picked.get(0);
                if (to.equals(r.uid())) throw new ApiException(1, "不能转让给自己");
                if (!memberOf(g, to)) throw new ApiException(1, "只能转让给群成员");
                g.put("uid", to);
                toChat(g);
                Map<String, Object> team = st.find("agedness_groups", Store.str(g.get("agedness_group_id")));
                if (team != null) team.put("uid", to);
            }
            r.msg = "转让成功";
            return Store.map();
        });
    }

    /** The members of a group as uid strings. */
    public static List<String> members(Map<String, Object> g) {
        return new ArrayList<>(Store.split(g.get("members")));
    }

    public static boolean memberOf(Map<String, Object> g, String uid) {
        return members(g).contains(uid);
    }

    /** The groups of the given type ("1" normal, "2" collective chats) that uid is a member of. */
    public static List<Map<String, Object>> groupsOf(Store st, String uid, String type) {
        return Rows.rows(st, "groups", g -> type.equals(Store.str(g.get("type"))) && memberOf(g, uid));
    }

    /** Registers the group as it now is (name, owner, members) with the chat cloud, as the real backend does. */
    public static void toChat(Map<String, Object> g) {
        ChatCloud.get().createGroup(Store.str(g.get("id")), Store.str(g.get("name")), Store.str(g.get("uid")), members(g));
    }

    static Map<String, Object> group(Store st, String id) {
        Map<String, Object> g = st.find("groups", id);
        if (g == null) throw new ApiException(1, "群组不存在");
        return g;
    }

    /** The area a record's place text is taken from: its district when set, else its city. */
    static String place(Map<String, Object> rec) {
        String area = Store.str(rec.get("area"));
        return Rows.none(area) ? Store.str(rec.get("city")) : area;
    }

    private static Map<String, Object> owned(Req r, Map<String, Object> g) {
        if (!r.uid().equals(Store.str(g.get("uid")))) throw new ApiException(1, "只有群主可以操作");
        return g;
    }

    /** Adds the existing users of a comma list that are not in members yet. */
    private static void addUsers(Store st, List<String> members, String uids) {
        for (String u : Store.split(uids)) if (!members.contains(u) && st.user(u) != null) members.add(u);
    }

    private static Map<String, Object> detail(ApiServer s, Map<String, Object> g, String me) {
        Store st = s.store;
        Map<String, Object> out = Store.pick(g, "id", "group_id", "type", "agedness_group_id", "uid", "name",
                "city", "area", "tags_ids", "add_time");
        String owner = Store.str(g.get("uid"));
        Rows.putUser(s, owner, out);
        out.put("cover_img", s.url(g.get("cover_img")));
        out.put("pics", s.urls(g.get("pics")));
        out.put("city_text", st.areaText(place(g)));
        out.put("tags_text", st.tagNames("person_group_tags", g.get("tags_ids")));
        out.put("members", members(g));
        out.put("member_num", members(g).size());
        out.put("is_join", memberOf(g, me) ? "1" : "0");
        out.put("dynamic_num", DynamicApi.countInGroup(st, Store.str(g.get("id"))));
        return out;
    }
}
