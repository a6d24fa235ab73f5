package com.eldero.sunred.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend API (not here): content. News, pension-knowledge categories and articles, feedback,
 * the share card, and the static pages under /h5/ (single articles, news and knowledge pages) the WebView opens.
 */
public class ContentApi {
    private static final Pattern PAGE = Pattern.compile("^/h5/(single_article|news|knowledge|travels)/(\\w+)\\.html$");

    public static void register(ApiServer s) {
        Store st = s.store;

        s.route("news/index/index", r -> {
            List<Map<String, Object>> all = new ArrayList<>(st.table("news"));
            all.sort(Comparator.comparing(n -> -Store.seconds(Store.str(n.get("upd_time")))));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> n : all)
                rows.add(Store.map("id", Store.str(n.get("id")), "title", n.get("title"), "description", n.get("description"),
                        "upd_time", Store.str(n.get("upd_time")), "cover_img", s.url(n.get("cover_img")),
                        "view_url", s.baseUrl() + "/h5/news/" + Store.str(n.get("id")) + ".html"));
            return Store.page(rows, r.page(), 10);
        });

        s.route("pension_knowledge/index/get_type", r -> {
            List<Map<String, Object>> all = new ArrayList<>(st.table("knowledge_types"));
            all.sort(Comparator.comparing(t -> Store.num(t.get("sort"))));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> t : all) rows.add(Store.map("id", Store.str(t.get("id")), "name", t.get("name")));
            return rows;
        });

        s.route("pension_knowledge/index/index", r -> {
            String tid = r.get("tid");
            List<Map<String, Object>> rows = new ArrayList<>();
            List<Map<String, Object>> all = tid.isEmpty() ? new ArrayList<>(st.table("knowledge")) : st.where("knowledge", "tid", tid);
            all.sort(Comparator.comparing(k -> -Store.num(k.get("create_time"))));
            for (Map<String, Object> k : all)
                rows.add(Store.map("id", Store.str(k.get("id")), "tid", Store.str(k.get("tid")), "title", k.get("title"),
                        "description", k.get("description"), "cover_img", s.url(k.get("cover_img")),
                        "view_url", s.baseUrl() + "/h5/knowledge/" + Store.str(k.get("id")) + ".html"));
            return Store.page(rows, r.page(), 10);
        });

        s.route("customer_service/feedback/add", r -> {
            String content = r.need("content").trim();
            if (content.isEmpty()) throw new ApiException(1, "请输入反馈内容");
            st.insert("feedback", Store.map("uid", r.user == null ? "" : r.uid(), "content", content));
            r.msg = "感谢您的反馈";
            return Store.map();
        });

        s.route("share/index/get_show_data", r -> {
            Map<String, Object> c = ConfigApi.config(st);
            return Store.map("title", Store.str(c.get("share_title")), "description", Store.str(c.get("share_description")),
                    "cover_img", s.url(c.get("share_cover_img")), "show_url", ConfigApi.page(s, c.get("share_url")));
        });
    }

    /** The HTML of a static page under /h5/, or null when there is none. */
    static String html(ApiServer s, String path) {
        Matcher m = PAGE.matcher(path);
        if (!m.matches()) return null;
        String table = "single_article".equals(m.group(1)) ? "single_articles" : m.group(1);
        Map<String, Object> rec = s.store.find(table, m.group(2));
        if (rec == null) return null;
        String title = esc(Store.str(rec.get("title")));
        String img = rec.get("cover_img") == null ? "" : "<p><img src=\"" + esc(s.url(rec.get("cover_img"))) + "\" width=\"100%\"></p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + img
                + "<p>" + esc(Store.str(rec.get("content"))) + "</p></body></html>";
    }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
