/*
 * Registers the order, coin-package and travel routes. The create route first checks the fields
 * for the order type and copies the goods and sign-up data into the order. Only then does it take
 * the Store lock to assign id and order_id, which is a yyyyMMddHHmmss timestamp followed by that
 * id. Coin orders get a payment string at once, while travel orders get one later through
 * pay_exist. The detail, pay_exist and delete routes find an order through mine(), which matches
 * order_id and checks that the caller is the owner.
 */
package com.eldero.sunred.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend API (not here): orders (table "orders"), gift-coin packages (table "coin_goods") and
 * outbound travel routes (table "travels"). An order is a travel sign-up (type "1") or a coin purchase (type "2");
 * it is created unpaid (status "0") with a payment string for Alipay or WeChat. Payment happens outside (the pay
 * service's notification marks an order paid and credits coins); no such notification reaches this stand-in, so
 * orders stay unpaid here.
 */
public class OrderApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(ApiServer s) {
        Store st = s.store;

        s.route("order/index/get_coin_goods", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> g : new ArrayList<>(st.table("coin_goods"))) rows.add(Store.pick(g, "id", "name", "price", "coin"));
            return Store.map("list", rows);
        });

        s.route("order/index/create", r -> {
            String me = r.uid();
            String type = r.need("type");
            Map<String, Object> o = Store.map("uid", me, "type", type, "status", "0", "pay_type", "", "pay_time", "",
                    "trade_no", "", "discount_price", "0.00");
            if ("1".equals(type)) {
                Map<String, Object> t = st.find("travels", r.need("id"));
                if (t == null) throw new ApiException(1, "线路不存在");
                if (!"1".equals(Store.str(t.get("baoming_status")))) throw new ApiException(1, "该线路已停止报名");
                String name = r.get("name").trim(), phone = r.get("phone").trim();
                if (name.isEmpty()) throw new ApiException(1, "请输入姓名");
                if (phone.isEmpty()) throw new ApiException(1, "请输入手机号");
                String price = Rows.money(Rows.dbl(t.get("price")));
                o.put("goods_id", Store.str(t.get("id")));
                o.put("goods_data", Store.map("id", Store.str(t.get("id")), "title", Store.str(t.get("title")),
                        "cover_img", Store.str(t.get("cover_img")), "price", price));
                o.put("baoming_info", Store.map("name", name, "phone", phone, "sex", r.get("sex"),
                        "birthday", r.get("birthday"), "register_city", r.get("register_city"),
                        "register_area", r.get("register_area"), "pics", ApiServer.rel(r.get("pics"))));
                o.put("total_price", price);
                o.put("pay_price", price);
                r.msg = "报名成功，请尽快支付";
            } else if ("2".equals(type)) {
                Map<String, Object> g = st.find("coin_goods", r.need("id"));
                if (g == null) throw new ApiException(1, "充值套餐不存在");
                String payType = payType(r);
                String price = Rows.money(Rows.dbl(g.get("price")));
                o.put("goods_id", Store.str(g.get("id")));
                o.put("goods_data", Store.map("id", Store.str(g.get("id")), "title", Store.str(g.get("name")),
                        "cover_img", "", "price", price, "coin", g.get("coin")));
                o.put("baoming_info", Store.map());
                o.put("total_price", price);
                o.put("pay_price", price);
                o.put("pay_way", payType);   // the chosen way; pay_type is set by the pay notification
                r.msg = "下单成功";
            } else {
                throw new ApiException(1, "订单类型错误");
            }
            synchronized (st) {
                String id = st.nextId();
                o.put("id", id);
                o.put("order_id", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
                o.put("add_time", Store.now());
                st.insert("orders", o);
            }
            Map<String, Object> out = Store.map("order_id", o.get("order_id"));
            if ("2".equals(type)) out.put("pay_str", payStr(o, Store.str(o.get("pay_way"))));
            return out;
        });

        s.route("order/index/detail", r -> detail(s, mine(r, st)));

        // A payment string for an unpaid order of the caller.
        s.route("order/index/pay_exist", r -> {
            Map<String, Object> o = mine(r, st);
            if (!"0".equals(Store.str(o.get("status")))) throw new ApiException(1, "订单已支付");
            String payType = payType(r);
            return Store.map("order_id", o.get("order_id"), "pay_str", payStr(o, payType));
        });

        // The caller's orders of a type and pay status, newest first.
        s.route("order/list/index", r -> {
            String me = r.uid();
            String status = "1".equals(r.get("status")) ? "1" : "0";
            String type = r.get("type");
            List<Map<String, Object>> all = Rows.rows(st, "orders", o -> me.equals(Store.str(o.get("uid")))
                    && status.equals(Store.str(o.get("status"))) && (type.isEmpty() || type.equals(Store.str(o.get("type")))));
            Rows.sort(all, "add_time,desc", "add_time");
            Map<String, Object> p = Store.page(all, r.page(), 10);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object x : (List<?>) p.get("list")) {
                @SuppressWarnings("unchecked") Map<String, Object> o = (Map<String, Object>) x;
                Map<String, Object> row = Store.pick(o, "id", "order_id", "type", "status", "total_price", "pay_price", "add_time");
                row.put("goods_data", goods(s, o));
                rows.add(row);
            }
            p.put("list", rows);
            return p;
        });

        s.route("order/list/del_order", r -> {
            synchronized (st) {
                st.table("orders").remove(mine(r, st));
            }
            r.msg = "删除成功";
            return Store.map();
        });

        s.route("travel/outbound_travel/index", r -> {
            List<Map<String, Object>> all = new ArrayList<>(st.table("travels"));
            Rows.sort(all, "add_time,desc", "add_time");
            Map<String, Object> p = Store.page(all, r.page(), 10);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object x : (List<?>) p.get("list")) {
                @SuppressWarnings("unchecked") Map<String, Object> t = (Map<String, Object>) x;
                Map<String, Object> row = Store.pick(t, "id", "title", "price", "baoming_status", "description");
                row.put("cover_img", s.url(t.get("cover_img")));
                row.put("detail_url", s.baseUrl() + "/h5/travels/" + Store.str(t.get("id")) + ".html");
                List<Map<String, Object>> pics = new ArrayList<>();
                for (String u : s.urls(t.get("pics"))) pics.add(Store.map("url", u));
                row.put("pics", pics);
                rows.add(row);
            }
            p.put("list", rows);
            return p;
        });
    }

    /** The caller's order named by order_id. */
    private static Map<String, Object> mine(Req r, Store st) {
        String me = r.uid();
        List<Map<String, Object>> l = st.where("orders", "order_id", r.need("order_id"));
        if (l.isEmpty() || !me.equals(Store.str(l.get(0).get("uid")))) throw new ApiException(1, "订单不存在");
        return l.get(0);
    }

    private static String payType(Req r) {
        String t = r.need("pay_type");
        if (!"1".equals(t) && !"2".equals(t)) throw new ApiException(1, "请选择支付方式");
        return t;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> goods(ApiServer s, Map<String, Object> o) {
        Map<String, Object> g = Store.copy((Map<String, Object>) o.get("goods_data"));
        g.put("cover_img", s.url(g.get("cover_img")));
        return g;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> detail(ApiServer s, Map<String, Object> o) {
        Map<String, Object> out = Store.pick(o, "id", "order_id", "type", "status", "total_price", "discount_price",
                "pay_price", "pay_type", "pay_time", "trade_no", "add_time");
        out.put("goods_data", goods(s, o));
        out.put("baoming_info", Store.pick((Map<String, Object>) o.get("baoming_info"), "name", "phone", "sex",
                "birthday", "register_city", "register_area"));
        return out;
    }

    /**
     * The string the pay SDK is started with: for Alipay ("1") the signed order-info query string, for WeChat ("2") a
     * JSON of the PayReq fields. The signature is a SHA-256 over the fields (no merchant key exists here).
     */
    private static String payStr(Map<String, Object> o, String payType) {
        String orderId = Store.str(o.get("order_id"));
        String price = Store.str(o.get("pay_price"));
        @SuppressWarnings("unchecked") String title = Store.str(((Map<String, Object>) o.get("goods_data")).get("title"));
        String nonce = Long.toHexString(RANDOM.nextLong());
        if ("2".equals(payType)) {
            String ts = String.valueOf(Store.now());
            // WeChat's client accepts only a prepayid issued by WeChat's own order service, but
            // this one is made locally from the order id, and appid and partnerid are fixed. So a
            // real WeChat payment cannot be completed with this string.
            String prepay = "wx" + orderId;
            String sign = sha256("appid=WX_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=sunred&prepayid="
                    + prepay + "&timestamp=" + ts);
            return new com.google.gson.Gson().toJson(Store.map("appid", "WX_APP_ID", "partnerid", "sunred",
                    "prepayid", prepay, "timestamp", ts, "noncestr", nonce, "sign", sign));
        }
        String biz = "{\"out_trade_no\":\"" + orderId + "\",\"total_amount\":\"" + price + "\",\"subject\":\""
                + title.replace("\"", "") + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        String info = "app_id=sunred&biz_content=" + enc(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + enc(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                + "&version=1.0";
        return info + "&sign=" + enc(sha256(info + nonce));
    }

    private static String enc(String v) {
        try {
            return java.net.URLEncoder.encode(v, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String v) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(v.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
