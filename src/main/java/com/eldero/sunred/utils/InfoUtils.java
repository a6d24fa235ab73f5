/*
 * Fills an avatar ImageView and a name TextView for a user or group id from values cached in
 * SharedpUtil, and calls OkUtil to fetch them only when the cached name is empty. Each call first
 * records in BOUND_IDS which id its views now show. When the asynchronous reply arrives, it writes
 * the cache and redraws only if the views are still bound to that id, which protects views that
 * lists recycle. The redraw re-enters the private setter with isSecond true, so it shows what was
 * fetched without requesting again. Two reserved user ids skip both cache and network.
 */
package com.eldero.sunred.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.beans.KeyBean;
import com.squareup.okhttp.Request;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoUtils {
    // The id each view was most recently bound to, so a late reply can tell whether its views moved on.
    private static final Map<Object, String> BOUND_IDS = Collections.synchronizedMap(new WeakHashMap<Object, String>());

    private static void bind(ImageView imageView, TextView textView, String id) {
        if (imageView != null) {
            BOUND_IDS.put(imageView, id);
        }
        if (textView != null) {
            BOUND_IDS.put(textView, id);
        }
    }

    /**
     * A null view counts as a match, so a call with only a TextView is judged by that view alone;
     * a view rebound to another id since the request, or one with no entry, fails the check.
     */
    private static boolean isBoundTo(ImageView imageView, TextView textView, String id) {
        return (imageView == null || TextUtils.equals(id, BOUND_IDS.get(imageView)))
                && (textView == null || TextUtils.equals(id, BOUND_IDS.get(textView)));
    }

    public static void setUserInfo(Context ctx, String id, ImageView imageView, TextView textView, boolean isAvatar) {
        setUserInfo(ctx, id, imageView, textView, isAvatar, false);
    }

    private static void setUserInfo(Context ctx, String id, ImageView imageView, TextView textView, boolean isAvatar, boolean isSecond) {
        bind(imageView, textView, id);
        // The name is cleared first, so a recycled row does not show the previous id's name while
        // the lookup is pending.
        if (textView != null) {
            textView.setText("");
        }
        if ("admin".equals(id)) {
            if (textView != null) {
                textView.setText("系统通知");
            }
            if (imageView != null) {
                if (isAvatar) {
                    GlideUtils.setRadius(R.mipmap.friend_messag, R.mipmap.friend_messag, imageView);
                } else {
                    GlideUtils.setAvatar(R.mipmap.friend_messag, imageView);
                }
            }
            return;
        }
        if ("gxxyh_admin".equals(id)) {
            if (textView != null) {
                textView.setText("香蕉头");
                textView.setTextColor(CsUtil.getColor(R.color.main_button));
            }
            if (imageView != null) {
                if (isAvatar) {
                    GlideUtils.setRadius(R.mipmap.ic_launcher, R.mipmap.ic_launcher, imageView);
                } else {
                    GlideUtils.setAvatar(R.mipmap.ic_launcher, imageView);
                }
            }
            return;
        }
        String avatar = SharedpUtil.getString(id + KeyBean.user_avatar, "");
        String name = SharedpUtil.getString(id + KeyBean.user_name, "");
        // isSecond is true only on the redraw after a fetch, so a reply with an empty nickname is
        // still shown, as an empty name, instead of starting another request and looping.
        if (isSecond || !TextUtils.isEmpty(name)) {
            if (imageView != null) {
                // When isAvatar is true the view gets the rounded-corner style with default_avatar
                // as placeholder; when it is false the view gets the circular style.
                if (isAvatar) {
                    GlideUtils.setRadius(avatar, R.mipmap.default_avatar, imageView);
                } else {
                    GlideUtils.setAvatar(avatar, imageView);
                }
            }
            if (textView != null) {
                textView.setText(name);
            }
        } else {
            // For example, an id of 42 with no cached name sends a request here, and the text
            // stays empty and the image untouched until the reply comes.
            getUserInfo(ctx, id, imageView, textView, isAvatar);
        }
    }

    private static void getUserInfo(Context ctx, String id, ImageView imageView, TextView textView, boolean isAvatar) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        // The callback keeps the views passed in; if a recycled view has since been bound to
        // another id, this reply only updates the cache and leaves the view alone.
        OkUtil.postAsyn("https://api.app.example/api/user/public/getUserBaseByUid", params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request arg0, Exception arg1) {

            }

            @Override
            public void onResponse(String url, int code, String msg, String status, JSONObject jsonObject, JSONArray jsonArray) {
                // A failed request, a nonzero code or an empty object leaves the cache unchanged,
                // so the next call for this id requests again.
                if (code == 0 && jsonObject.length() > 0) {
                    SharedpUtil.putString(id + KeyBean.user_avatar, jsonObject.optString("avatar"));
                    SharedpUtil.putString(id + KeyBean.user_name, jsonObject.optString("user_nickname"));
                    // For example, a list row asks for id 42, is recycled and bound to 57 before
                    // the reply; the reply still caches the data for 42, but the row keeps showing
                    // 57.
                    if (isBoundTo(imageView, textView, id)) {
                        setUserInfo(ctx, id, imageView, textView, isAvatar, true);
                    }
                }
            }
        });
    }

    public static void setGroupInfo(Context ctx, String id, ImageView imageView, TextView textView, boolean isAvatar) {
        setGroupInfo(ctx, id, imageView, textView, isAvatar, false);
    }

    private static void setGroupInfo(Context ctx, String id, ImageView imageView, TextView textView, boolean isAvatar, boolean isSecond) {
        bind(imageView, textView, id);
        // Group entries have their own cache keys, so a group id equal to a user id leaves that
        // user's entry alone.
        String avatar = SharedpUtil.getString(id + KeyBean.group_avatar, "");
        String name = SharedpUtil.getString(id + KeyBean.group_name, "");
        if (isSecond || !TextUtils.isEmpty(name)) {
            if (imageView != null) {
                int resouce = R.mipmap.friend_team;
                // The type is read with a default of 1, so until a fetch has stored a type the
                // friend_group placeholder is used; any other stored type switches to friend_team.
                if ("1".equals(SharedpUtil.getString(id + KeyBean.user_type, "1"))) {
                    resouce = R.mipmap.friend_group;
                }
                if (isAvatar) {
                    GlideUtils.setRadius(avatar, resouce, imageView);
                } else {
                    GlideUtils.setAvatar(avatar, resouce, imageView);
                }
            }
            if (textView != null) {
                textView.setText(name);
            }
        } else {
            getGroupInfo(ctx, id, imageView, textView, isAvatar);
        }
    }

    /*
     * 根据组ID获取群组信息
     * id 组ID
     *
     */
    private static void getGroupInfo(Context ctx, String id, ImageView imageView, TextView textView, boolean isAvatar) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("group_id", id);
        OkUtil.postAsyn("https://api.app.example/api/group/index/detail", params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request arg0, Exception arg1) {

            }

            @Override
            public void onResponse(String url, int code, String msg, String status, JSONObject jsonObject, JSONArray jsonArray) {
                if (code == 0 && jsonObject.length() > 0) {
                    SharedpUtil.putString(id + KeyBean.group_avatar, jsonObject.optString("cover_img"));
                    SharedpUtil.putString(id + KeyBean.group_name, jsonObject.optString("name"));
                    // The group type is cached under the id plus the user_type suffix, which is
                    // the key setGroupInfo reads when it chooses the placeholder.
                    SharedpUtil.putString(id + KeyBean.user_type, jsonObject.optString("type"));
                    if (isBoundTo(imageView, textView, id)) {
                        setGroupInfo(ctx, id, imageView, textView, isAvatar, true);
                    }
                }
            }
        });
    }
}
