package com.eldero.sunred.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Part of the stand-in for the app's backend API (not here): the in-memory tables, seeded from seed.txt.
public class Store {
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private long id = 1000;

    public synchronized List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> t = tables.get(name);
        if (t == null) {
            t = Collections.synchronizedList(new ArrayList<>());
            tables.put(name, t);
        }
        return t;
    }

    public synchronized String nextId() {
        return String.valueOf(++id);
    }

    /** Keeps nextId() above every numeric id already seeded. */
    synchronized void seen(Object v) {
        try {
            long n = (long) Double.parseDouble(String.valueOf(v));
            if (n > id) id = n;
        } catch (NumberFormatException ignored) {
        }
    }

    public Map<String, Object> find(String table, String id) {
        if (id == null) return null;
        List<Map<String, Object>> t = table(table);
        synchronized (t) {
            for (Map<String, Object> m : t) if (id.equals(str(m.get("id")))) return m;
        }
        return null;
    }

    public List<Map<String, Object>> where(String table, String field, String value) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> t = table(table);
        synchronized (t) {
            for (Map<String, Object> m : t) if (str(m.get(field)).equals(value)) out.add(m);
        }
        return out;
    }

    public Map<String, Object> insert(String table, Map<String, Object> rec) {
        if (rec.get("id") == null) rec.put("id", nextId());
        else seen(rec.get("id"));
        if (rec.get("create_time") == null) rec.put("create_time", now());
        table(table).add(rec);
        return rec;
    }

    public static Map<String, Object> page(List<?> all, int page, int size) {
        if (page < 1) page = 1;
        if (size < 1) size = 10;
        int from = Math.min((page - 1) * size, all.size());
        int to = Math.min(from + size, all.size());
        return map("list", new ArrayList<>(all.subList(from, to)),
                "is_end_page", to >= all.size(),   // a boolean: the app reads it with optBoolean
                "total", all.size());
    }

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    // ---- small shared helpers ----

    /** String.valueOf without the "null": a missing value is "". Whole doubles (Gson's numbers) lose ".0". */
    public static String str(Object v) {
        if (v == null) return "";
        if (v instanceof Double) {
            double d = (Double) v;
            if (d == Math.rint(d) && !Double.isInfinite(d)) return String.valueOf((long) d);
        }
        return String.valueOf(v);
    }

    public static int num(Object v) {
        try {
            return (int) Double.parseDouble(str(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Seconds since the epoch. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public Map<String, Object> user(String uid) {
        return find("users", uid);
    }

    public String userName(String uid) {
        Map<String, Object> u = user(uid);
        return u == null ? "" : str(u.get("user_nickname"));
    }

    public String userAvatar(String uid) {
        Map<String, Object> u = user(uid);
        return u == null ? "" : str(u.get("avatar"));
    }

    /** A copy of the record with only the given fields (missing ones left out). */
    public static Map<String, Object> pick(Map<String, Object> rec, String... fields) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String f : fields) if (rec.get(f) != null) m.put(f, rec.get(f));
        return m;
    }

    /** A copy of a record (for replies that add or drop fields without touching the table). */
    public static Map<String, Object> copy(Map<String, Object> rec) {
        return new LinkedHashMap<>(rec);
    }

    /** A comma list (or a List) as trimmed non-empty strings. */
    public static List<String> split(Object v) {
        List<String> out = new ArrayList<>();
        if (v instanceof List) {
            for (Object o : (List<?>) v) if (!str(o).trim().isEmpty()) out.add(str(o).trim());
            return out;
        }
        for (String s : str(v).split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    /** Name of a record of a flat option table ([{id,name}]) by id, or "". */
    public String optionName(String table, Object id) {
        Map<String, Object> m = find(table, str(id));
        return m == null ? "" : str(m.get("name"));
    }

    /**
     * The name of an area id from table "areas" (cities, each with son_list of districts): a city gives its name,
     * a district "城市、区" (the form ChooseCityToActivity shows). Unknown or "0": "".
     */
    @SuppressWarnings("unchecked")
    public String areaText(Object id) {
        String s = str(id);
        if (s.isEmpty()) return "";
        List<Map<String, Object>> t = table("areas");
        synchronized (t) {
            for (Map<String, Object> city : t) {
                if (s.equals(str(city.get("id")))) return str(city.get("name"));
                Object sons = city.get("son_list");
                if (sons instanceof List) for (Object o : (List<Object>) sons) {
                    Map<String, Object> d = (Map<String, Object>) o;
                    if (s.equals(str(d.get("id")))) return str(city.get("name")) + "、" + str(d.get("name"));
                }
            }
        }
        return "";
    }

    /** The city id of an area id: a city's own id, a district's city; unknown: the id as given. */
    @SuppressWarnings("unchecked")
    public String cityOf(Object id) {
        String s = str(id);
        List<Map<String, Object>> t = table("areas");
        synchronized (t) {
            for (Map<String, Object> city : t) {
                if (s.equals(str(city.get("id")))) return s;
                Object sons = city.get("son_list");
                if (sons instanceof List) for (Object o : (List<Object>) sons)
                    if (s.equals(str(((Map<String, Object>) o).get("id")))) return str(city.get("id"));
            }
        }
        return s;
    }

    /**
     * Names of the ids (comma list) found in a tag table ([{id,name,son_list:[{id,name}]}]), at either level, in the
     * order given; unknown ids are skipped.
     */
    @SuppressWarnings("unchecked")
    public List<String> tagNames(String table, Object ids) {
        List<String> out = new ArrayList<>();
        List<Map<String, Object>> t = table(table);
        for (String id : split(ids)) {
            synchronized (t) {
                search:
                for (Map<String, Object> g : t) {
                    if (id.equals(str(g.get("id")))) {
                        out.add(str(g.get("name")));
                        break;
                    }
                    Object sons = g.get("son_list");
                    if (sons instanceof List) for (Object o : (List<Object>) sons) {
                        Map<String, Object> d = (Map<String, Object>) o;
                        if (id.equals(str(d.get("id")))) {
                            out.add(str(d.get("name")));
                            break search;
                        }
                    }
                }
            }
        }
        return out;
    }

    /** Age in whole years from a birthday in unix seconds or yyyy-MM-dd (0 when none). */
    public static int age(Object birthdaySeconds) {
        long b = seconds(str(birthdaySeconds));
        if (b == 0) return 0;
        java.time.LocalDate d = java.time.Instant.ofEpochSecond(b).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
        return java.time.Period.between(d, java.time.LocalDate.now()).getYears();
    }

    /** Unix seconds of a date sent as yyyy-MM-dd (or already seconds); "" or unreadable: 0. */
    public static long seconds(String date) {
        String s = date == null ? "" : date.trim();
        if (s.isEmpty()) return 0;
        if (s.matches("-?\\d+")) {
            long v = Long.parseLong(s);
            return Math.abs(v) > 100000000000L ? v / 1000 : v;   // milliseconds given
        }
        try {
            return java.time.LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s)
                    .atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Distance in metres between two points (haversine); -1 when either point is missing. */
    public static double distance(Object lat1, Object lng1, Object lat2, Object lng2) {
        try {
            double a1 = Double.parseDouble(str(lat1)), o1 = Double.parseDouble(str(lng1));
            double a2 = Double.parseDouble(str(lat2)), o2 = Double.parseDouble(str(lng2));
            double r = 6371000, p1 = Math.toRadians(a1), p2 = Math.toRadians(a2);
            double dp = Math.toRadians(a2 - a1), dl = Math.toRadians(o2 - o1);
            double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
            return 2 * r * Math.asin(Math.sqrt(h));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Whether uid follows fuid (table "follows"). */
    public boolean follows(String uid, String fuid) {
        List<Map<String, Object>> t = table("follows");
        synchronized (t) {
            for (Map<String, Object> f : t)
                if (str(f.get("uid")).equals(uid) && str(f.get("fuid")).equals(fuid)) return true;
        }
        return false;
    }

    /** uid follows fuid (no second row when it already does). */
    public void follow(String uid, String fuid) {
        if (!follows(uid, fuid)) insert("follows", map("uid", uid, "fuid", fuid));
    }

    /** The relation of me to other: "0" stranger, "1" me follows other only, "2" both follow each other. */
    public String friendType(String me, String other) {
        if (me == null || !follows(me, other)) return "0";
        return follows(other, me) ? "2" : "1";
    }
}
