package com.eldero.sunred.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend API (not here): what the app fetches at start and caches. Option lists (zodiac,
 * constellations, education levels), the area tree, the tag trees, the gift catalog, the list versions, adverts, the
 * red-packet config and the support phone, all read from the seeded tables.
 */
public class ConfigApi {

    public static void register(ApiServer s) {
        Store st = s.store;

        s.route("user/public/getanimals", r -> options(st, "zodiac"));
        s.route("user/public/getconstellation", r -> options(st, "constellations"));
        s.route("user/public/gethighesteducation", r -> options(st, "educations"));
        s.route("general/index/get_area", r -> tree(st, "areas", true));
        s.route("general/index/get_person_tags", r -> tree(st, "person_tags", false));
        s.route("general/index/get_person_group_tags", r -> tree(st, "person_group_tags", false));
        s.route("general/index/get_collective_pension_tags", r -> tree(st, "pension_tags", false));
        s.route("general/index/get_profession_tags", r -> tree(st, "profession_tags", false));

        s.route("gift/index/index", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : new ArrayList<>(st.table("gifts")))
                out.add(Store.map("id", Store.str(g.get("id")), "name", g.get("name"), "price", g.get("price"),
                        "cover_img", s.url(g.get("cover_img"))));
            return out;
        });

        s.route("user/public/getversion", r -> Store.pick(config(st), "app_version", "gift_version",
                "tags_person_version", "tags_group_version", "tags_pension_version", "tags_profession_version"));

        s.route("user/public/getadpic", r -> {
            Map<String, Object> out = Store.map("look_for", new ArrayList<>(), "old", new ArrayList<>(), "volunteer", new ArrayList<>());
            List<Map<String, Object>> ads = new ArrayList<>(st.table("adverts"));
            ads.sort((a, b) -> Store.num(a.get("sort")) - Store.num(b.get("sort")));
            for (Map<String, Object> a : ads) {
                @SuppressWarnings("unchecked") List<Object> l = (List<Object>) out.get(Store.str(a.get("position")));
                if (l != null) l.add(Store.map("id", Store.str(a.get("id")), "pic", s.url(a.get("pic")), "url", page(s, a.get("url"))));
            }
            return out;
        });

        s.route("user/public/getredpackageconfig", r -> {
            List<Map<String, Object>> t = st.table("red_package_config");
            if (t.isEmpty()) return Store.map();
            Map<String, Object> c = Store.copy(t.get(0));
            c.remove("id");
            c.remove("create_time");
            return c;
        });

        s.route("customer_service/state/index", r ->
                Store.map("customer_service", Store.map("customer_mobile", Store.str(config(st).get("customer_mobile")))));
    }

    /** The one [config] record. */
    static Map<String, Object> config(Store st) {
        List<Map<String, Object>> t = st.table("config");
        return t.isEmpty() ? Store.map() : t.get(0);
    }

    /** A site page given as "/h5/..." becomes a full URL on this server; other values are kept. */
    static String page(ApiServer s, Object url) {
        String u = Store.str(url);
        return u.startsWith("/") ? s.baseUrl() + u : u;
    }

    private static List<Map<String, Object>> options(Store st, String table) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : new ArrayList<>(st.table(table)))
            out.add(Store.map("id", Store.str(o.get("id")), "name", o.get("name")));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> tree(Store st, String table, boolean letter) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : new ArrayList<>(st.table(table))) {
            List<Map<String, Object>> sons = new ArrayList<>();
            Object l = o.get("son_list");
            if (l instanceof List) for (Object so : (List<Object>) l) {
                Map<String, Object> son = (Map<String, Object>) so;
                sons.add(Store.map("id", Store.str(son.get("id")), "name", son.get("name")));
            }
            Map<String, Object> row = Store.map("id", Store.str(o.get("id")), "name", o.get("name"));
            if (letter) row.put("letter", Store.str(o.get("letter")));
            row.put("son_list", sons);
            out.add(row);
        }
        if (letter) out.sort((a, b) -> Store.str(a.get("letter")).compareTo(Store.str(b.get("letter"))));
        return out;
    }
}
