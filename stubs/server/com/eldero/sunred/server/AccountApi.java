/*
 * Registers the account routes on an ApiServer, all over its shared Store, which holds users, a
 * token per user and a six-digit code per mobile. Each send replaces that code and its use removes
 * it. Login and register both end in loginReply, which stores a new random token on the user.
 * Password reset removes the token, and unsubscribe removes the user and rows in other tables that
 * carry their uid. Checks and writes that must not interleave run under synchronized (st).
 */
package com.eldero.sunred.server;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend API (not here): accounts. Log in, register with an SMS code (there is no SMS here:
 * the code is kept per mobile and also answered in data.code, which the app fills in), reset the password, delete the
 * account. Callers are found by the GXXYH-Token header (see ApiServer).
 */
public class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(ApiServer s) {
        Store st = s.store;

        s.route("user/verification_code/send", r -> {
            String mobile = r.need("username");
            boolean registered = userByMobile(st, mobile) != null;
            if ("1".equals(r.get("is_register")) && registered) throw new ApiException(1, "该手机号已注册");
            if ("0".equals(r.get("is_register")) && !registered) throw new ApiException(1, "该手机号未注册");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            synchronized (st) {
                st.table("verification_codes").removeAll(st.where("verification_codes", "mobile", mobile));
                st.insert("verification_codes", Store.map("mobile", mobile, "code", code));
            }
            r.msg = "验证码已发送";
            return Store.map("code", code);
        });

        s.route("user/public/login", r -> {
            String mobile = r.need("username");
            String password = r.need("password");
            Map<String, Object> u = userByMobile(st, mobile);
            if (u == null || !password.equals(Store.str(u.get("password")))) throw new ApiException(1, "账号或密码错误");
            r.msg = "登录成功";
            return loginReply(s, u);
        });

        s.route("user/public/register", r -> {
            String mobile = r.need("username");
            String password = r.need("password");
            String code = r.need("verification_code");
            Map<String, Object> inviter = null;
            synchronized (st) {
                if (userByMobile(st, mobile) != null) throw new ApiException(1, "该手机号已注册");
                if (!r.get("invite_code").isEmpty()) {
                    List<Map<String, Object>> l = st.where("users", "invite_code", r.get("invite_code"));
                    if (l.isEmpty()) throw new ApiException(1, "邀请码不存在");
                    inviter = l.get(0);
                }
                useCode(st, mobile, code);
                String id = st.nextId();
                Map<String, Object> u = Store.map("id", id, "mobile", mobile, "password", password,
                        "user_nickname", "", "avatar", "", "sex", "", "birthday", "",
                        "account_id", String.valueOf(66000000 + Long.parseLong(id)),
                        "invite_code", randomCode(st), "invite_uid", inviter == null ? "" : Store.str(inviter.get("id")),
                        "balance", "0.00", "coin", 0, "hx_passwd", Long.toHexString(RANDOM.nextLong()));
                st.insert("users", u);
                r.msg = "注册成功";
                return loginReply(s, u);
            }
        });

        s.route("user/public/passwordreset", r -> {
            String mobile = r.need("username");
            String code = r.need("verification_code");
            String password = r.need("password");
            synchronized (st) {
                Map<String, Object> u = userByMobile(st, mobile);
                if (u == null) throw new ApiException(1, "该手机号未注册");
                useCode(st, mobile, code);
                u.put("password", password);
                u.remove("token");   // signed out everywhere
            }
            r.msg = "密码重置成功";
            return Store.map();
        });

        s.route("user/profile/unsubscribe", r -> {
            Map<String, Object> me = r.me();
            String code = r.need("verification_code");
            String uid = r.uid();
            synchronized (st) {
                useCode(st, Store.str(me.get("mobile")), code);
                st.table("users").remove(me);
                st.table("photos").removeAll(st.where("photos", "uid", uid));
                st.table("follows").removeAll(st.where("follows", "uid", uid));
                st.table("follows").removeAll(st.where("follows", "fuid", uid));
                st.table("remarks").removeAll(st.where("remarks", "uid", uid));
                st.table("notices").removeAll(st.where("notices", "rev_uid", uid));
                st.table("notices").removeAll(st.where("notices", "uid", uid));
            }
            r.msg = "账号已注销";
            return Store.map();
        });
    }

    static Map<String, Object> userByMobile(Store st, String mobile) {
        List<Map<String, Object>> l = st.where("users", "mobile", mobile);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Checks the code last sent to the mobile and uses it up; a wrong or missing code is an error. */
    private static void useCode(Store st, String mobile, String code) {
        List<Map<String, Object>> l = st.where("verification_codes", "mobile", mobile);
        if (l.isEmpty() || !code.equals(Store.str(l.get(l.size() - 1).get("code")))) throw new ApiException(1, "验证码错误");
        st.table("verification_codes").removeAll(l);
    }

    /** A new token for the user, and the reply login and register share: {token, user{...}}. */
    private static Map<String, Object> loginReply(ApiServer s, Map<String, Object> u) {
        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        u.put("token", token);
        return Store.map("token", token, "user", Store.map(
                "id", Store.str(u.get("id")),
                "mobile", Store.str(u.get("mobile")),
                "avatar", s.url(u.get("avatar")),
                "sex", Store.str(u.get("sex")),
                "age", Store.age(u.get("birthday")),
                "user_nickname", Store.str(u.get("user_nickname")),
                "balance", Store.str(u.get("balance")),
                "hx_passwd", Store.str(u.get("hx_passwd"))));
    }

    private static String randomCode(Store st) {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(abc.charAt(RANDOM.nextInt(abc.length())));
            if (st.where("users", "invite_code", sb.toString()).isEmpty()) return sb.toString();
        }
    }
}
