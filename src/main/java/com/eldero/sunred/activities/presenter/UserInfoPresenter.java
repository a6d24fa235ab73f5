/*
 * Sends four requests about one user id (base info, a paged list, add and zan) and routes each
 * reply to the view held by the base presenter. Every method shows the loading dialog, builds a
 * form map and posts it asynchronously through OkUtil. The callback closes the dialog, then
 * forwards the parsed object on code 0 or shows the server message. A view must be attached before
 * any call, because showLoading runs without a null check.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.UserInfoContract;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoPresenter extends UserInfoContract.Presenter {
    /**
     * Each call builds a new presenter, so no instance is shared between callers.
     */
    public static UserInfoPresenter getPresenter() {
        return new UserInfoPresenter();
    }

    @Override
    public void getUserInfo(String id) {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        // Coordinates come from shared preferences, and if none were stored the server receives
        // empty strings for lat and lng.
        map.put("lat", SharedpUtil.getString(KeyBean.lat, ""));
        map.put("lng", SharedpUtil.getString(KeyBean.lng, ""));
        OkUtil.postAsyn("https://api.app-server.example/api/user/public/getUserBaseByUid", map, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // The reply can arrive after the view is gone, so the view is touched only while
                // it is still attached. On failure the dialog is closed and a generic network
                // message is shown instead of any detail from the exception.
                if (mView != null) {
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));

                }
            }

            @Override
            public void onResponse(String response, int code, String msg, String data, JSONObject obj, JSONArray array) {
                if (mView != null) {
                    mView.closeDialog();
                    // Code 0 hands the parsed object to the view. Any other code shows the server
                    // message, and nothing is shown if that message is empty.
                    if (code == 0) {
                        mView.getUserInfoSuccess(obj);
                    } else if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                }

            }
        });
    }

    @Override
    public void getUserQuan(int page, String id) {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        // The page number is turned into text for the form, so 2 becomes "2", and type is always
        // sent as "1".
        map.put("page", "" + page);
        map.put("id", id);
        map.put("type", "1");
        OkUtil.postAsyn("https://api.app-server.example/api/dynamic/index/index", map, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (mView != null) {
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));

                }
            }

            @Override
            public void onResponse(String response, int code, String msg, String data, JSONObject obj, JSONArray array) {
                if (mView != null) {
                    mView.closeDialog();
                    if (code == 0) {
                        mView.getUserQuanSuccess(obj);
                    } else if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                }

            }
        });
    }

    @Override
    public void add(String id) {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        OkUtil.postAsyn("https://api.app-server.example/api/friends/index/add_friend", map, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (mView != null) {
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));

                }
            }

            @Override
            public void onResponse(String response, int code, String msg, String data, JSONObject obj, JSONArray array) {
                if (mView != null) {
                    mView.closeDialog();
                    // Unlike getUserInfo, getUserQuan and zan, this request shows the server
                    // message before the success check. The text therefore appears whether the
                    // call succeeded or not, and on success it appears before addSuccess runs.
                    if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                    if (code == 0) {
                        mView.addSuccess();
                    }
                }

            }
        });
    }

    @Override
    public void zan(String id) {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        OkUtil.postAsyn("https://api.app-server.example/api/dynamic/index/praise", map, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (mView != null) {
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));

                }
            }

            @Override
            public void onResponse(String response, int code, String msg, String data, JSONObject obj, JSONArray array) {
                if (mView != null) {
                    mView.closeDialog();
                    // Success reuses the addSuccess callback of the add request, so the view
                    // cannot tell the two replies apart by callback alone.
                    if (code == 0) {
                        mView.addSuccess();
                    } else if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                }
            }
        });
    }
}
