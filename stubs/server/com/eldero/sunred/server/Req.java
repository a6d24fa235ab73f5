package com.eldero.sunred.server;

import java.util.LinkedHashMap;
import java.util.Map;

// Part of the stand-in for the app's backend API (not here): one parsed request.
public class Req {
    public String path, method;                  // lower-case path without "/api/"
    public Map<String, String> p = new LinkedHashMap<>(); // query + urlencoded form + multipart text fields
    public byte[] file;                          // multipart field "file"
    public String fileName;
    public Map<String, Object> user;             // users record found by header GXXYH-Token, or null
    public String msg = "ok";                    // reply msg for success; a handler may set it

    public String get(String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    public String need(String k) {
        String v = get(k);
        if (v.isEmpty()) throw new ApiException(1, "缺少参数 " + k);
        return v;
    }

    public int num(String k, int def) {
        String v = get(k).trim();
        if (v.isEmpty()) return def;
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int page() {
        int n = num("page", 1);
        return n < 1 ? 1 : n;
    }

    public Map<String, Object> me() {
        if (user == null) throw new ApiException(10001, "登录已过期，请重新登录");
        return user;
    }

    public String uid() {
        return String.valueOf(me().get("id"));
    }
}
