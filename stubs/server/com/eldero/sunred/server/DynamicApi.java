package com.eldero.sunred.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend API (not here): moments ("动态"). A moment is personal (type "1") or posted in a
 * group (type "2", rel_id = the group id); it carries images, one video (ext = its thumbnail) or one voice clip (ext =
 * seconds). Likes toggle per user; comments answer a moment or another comment (pid). Table "dynamics", with
 * "dynamic_praises" and "dynamic_comments".
 */
public class DynamicApi {

    public static void register(ApiServer s) {
        Store st = s.store;

        // A user's moments (type "1", id = uid) or a group's (type "2", id = group id), newest first.
        s.route("dynamic/index/index", r -> {
            String id = r.need("id");
            String type = "2".equals(r.get("type")) ? "2" : "1";
            List<Map<String, Object>> all = Rows.rows(st, "dynamics", d -> type.equals(Store.str(d.get("type")))
                    && id.equals(Store.str("2".equals(type) ? d.get("rel_id") : d.get("uid"))));
            Rows.sort(all, "add_time,desc", "add_time");
            Map<String, Object> page = Store.page(all, r.page(), 10);
            page.put("list", rows(s, Rows.caller(r), listOf(page)));
            return page;
        });

        s.route("dynamic/index/add", r -> {
            String me = r.uid();
            String type = "2".equals(r.get("type")) ? "2" : "1";
            String relId = "";
            if ("2".equals(type)) {
                Map<String, Object> g = st.find("groups", r.need("rel_id"));
                if (g == null) throw new ApiException(1, "群组不存在");
                if (!GroupApi.memberOf(g, me)) throw new ApiException(1, "您不是该群成员，不能发布动态");
                relId = Store.str(g.get("id"));
            }
            String content = r.get("content").trim();
            String attachment = ApiServer.rel(r.get("attachment"));
            if (content.isEmpty() && Store.split(attachment).isEmpty()) throw new ApiException(1, "请输入动态内容");
            String attachmentType = r.get("attachment_type");
            Map<String, Object> d = st.insert("dynamics", Store.map("uid", me, "type", type, "rel_id", relId,
                    "content", content, "attachment", String.join(",", Store.split(attachment)),
                    "attachment_type", attachmentType,
                    // a video's thumbnail is kept as a stored file path; a voice clip's seconds as sent
                    "ext", "1".equals(attachmentType) ? ApiServer.rel(r.get("ext")) : r.get("ext"),
                    "add_time", Store.now()));
            r.msg = "发布成功";
            return Store.map("id", d.get("id"));
        });

        // Toggles the caller's like.
        s.route("dynamic/index/praise", r -> {
            String me = r.uid();
            synchronized (st) {
                Map<String, Object> d = st.find("dynamics", r.need("id"));
                if (d == null) throw new ApiException(1, "动态不存在");
                String did = Store.str(d.get("id"));
                Map<String, Object> mine = praise(st, did, me);
                if (mine != null) {
                    st.table("dynamic_praises").remove(mine);
                    r.msg = "已取消点赞";
                } else {
                    st.insert("dynamic_praises", Store.map("dynamic_id", did, "uid", me));
                    r.msg = "点赞成功";
                }
                return Store.map("is_praise", mine == null ? "1" : "0",
                        "praise_num", st.where("dynamic_praises", "dynamic_id", did).size());
            }
        });

        // Deletes the caller's moment (with its likes and comments), or a comment: the commenter's own, or any
        // comment on the caller's moment (with the replies under it).
        s.route("dynamic/index/delete", r -> {
            String me = r.uid();
            String id = r.need("id");
            synchronized (st) {
                Map<String, Object> d = st.find("dynamics", id);
                if (d != null) {
                    Rows.own(r, d, "动态");
                    st.table("dynamics").remove(d);
                    st.table("dynamic_praises").removeAll(st.where("dynamic_praises", "dynamic_id", id));
                    st.table("dynamic_comments").removeAll(st.where("dynamic_comments", "dynamic_id", id));
                    r.msg = "删除成功";
                    return Store.map();
                }
                Map<String, Object> c = st.find("dynamic_comments", id);
                if (c == null) throw new ApiException(1, "动态不存在");
                Map<String, Object> on = st.find("dynamics", Store.str(c.get("dynamic_id")));
                if (!me.equals(Store.str(c.get("uid"))) && (on == null || !me.equals(Store.str(on.get("uid")))))
                    throw new ApiException(1, "无权操作");
                List<Map<String, Object>> gone = new ArrayList<>();
                gone.add(c);
                for (int i = 0; i < gone.size(); i++)
                    gone.addAll(st.where("dynamic_comments", "pid", Store.str(gone.get(i).get("id"))));
                st.table("dynamic_comments").removeAll(gone);
                r.msg = "删除成功";
                return Store.map();
            }
        });

        // Comments on a moment; pid is the comment answered ("0" or empty: none).
        s.route("dynamic/index/comment", r -> {
            String me = r.uid();
            String content = r.get("content").trim();
            if (content.isEmpty()) throw new ApiException(1, "请输入评论内容");
            synchronized (st) {
                Map<String, Object> d = st.find("dynamics", r.need("id"));
                if (d == null) throw new ApiException(1, "动态不存在");
                String did = Store.str(d.get("id"));
                String pid = Rows.none(r.get("pid")) ? "0" : r.get("pid");
                String revUid = Store.str(d.get("uid"));
                if (!"0".equals(pid)) {
                    Map<String, Object> p = st.find("dynamic_comments", pid);
                    if (p == null || !did.equals(Store.str(p.get("dynamic_id")))) throw new ApiException(1, "评论不存在");
                    revUid = Store.str(p.get("uid"));
                }
                Map<String, Object> c = st.insert("dynamic_comments", Store.map("dynamic_id", did, "uid", me,
                        "pid", pid, "rev_uid", revUid, "content", content, "add_time", Store.now()));
                r.msg = "评论成功";
                return Store.map("id", c.get("id"));
            }
        });

        // One moment (info: its row) with a page of its comments, oldest first.
        s.route("dynamic/index/get_comment_list", r -> {
            Map<String, Object> d = st.find("dynamics", r.need("id"));
            if (d == null) throw new ApiException(1, "动态不存在");
            List<Map<String, Object>> one = new ArrayList<>();
            one.add(d);
            List<Map<String, Object>> all = st.where("dynamic_comments", "dynamic_id", Store.str(d.get("id")));
            Rows.sort(all, "add_time,asc", "add_time");
            Map<String, Object> page = Store.page(all, r.page(), 10);
            page.put("list", comments(s, listOf(page)));
            page.put("info", rows(s, Rows.caller(r), one).get(0));
            return page;
        });

        // The caller's own comments, newest first.
        s.route("dynamic/index/get_my_comment", r -> {
            List<Map<String, Object>> all = st.where("dynamic_comments", "uid", r.uid());
            Rows.sort(all, "add_time,desc", "add_time");
            Map<String, Object> page = Store.page(all, r.page(), 10);
            page.put("list", comments(s, listOf(page)));
            return page;
        });
    }

    /** A user's personal moments (their dynamic_num). */
    public static int countOf(Store st, String uid) {
        return Rows.rows(st, "dynamics", d -> uid.equals(Store.str(d.get("uid"))) && "1".equals(Store.str(d.get("type")))).size();
    }

    /** A group's moments. */
    static int countInGroup(Store st, String groupId) {
        return Rows.rows(st, "dynamics", d -> "2".equals(Store.str(d.get("type"))) && groupId.equals(Store.str(d.get("rel_id")))).size();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> listOf(Map<String, Object> page) {
        return (List<Map<String, Object>>) page.get("list");
    }

    private static Map<String, Object> praise(Store st, String dynamicId, String uid) {
        for (Map<String, Object> p : st.where("dynamic_praises", "dynamic_id", dynamicId))
            if (uid.equals(Store.str(p.get("uid")))) return p;
        return null;
    }

    /** Reply rows of moments: attachment as a list of full URLs, the author's sex/age, and the caller's like. */
    private static List<Map<String, Object>> rows(ApiServer s, String me, List<Map<String, Object>> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : list) {
            Map<String, Object> row = Store.pick(d, "id", "uid", "type", "rel_id", "content", "attachment_type", "ext", "add_time");
            String did = Store.str(d.get("id"));
            Rows.putUser(s, Store.str(d.get("uid")), row);
            row.put("attachment", s.urls(d.get("attachment")));
            row.put("praise_num", s.store.where("dynamic_praises", "dynamic_id", did).size());
            row.put("comment_num", s.store.where("dynamic_comments", "dynamic_id", did).size());
            row.put("is_praise", !me.isEmpty() && praise(s.store, did, me) != null ? "1" : "0");
            out.add(row);
        }
        return out;
    }

    private static List<Map<String, Object>> comments(ApiServer s, List<Map<String, Object>> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : list) {
            Map<String, Object> row = Store.pick(c, "id", "dynamic_id", "uid", "pid", "rev_uid", "content", "add_time");
            Rows.putUser(s, Store.str(c.get("uid")), row);
            Map<String, Object> rev = s.store.user(Store.str(c.get("rev_uid")));
            row.put("rev_nickname", rev == null ? "" : Store.str(rev.get("user_nickname")));
            out.add(row);
        }
        return out;
    }
}
