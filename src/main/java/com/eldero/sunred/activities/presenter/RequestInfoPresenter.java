/*
 * Backs a detail screen for one apply record: it loads the record, pages through its dynamic
 * posts, and sends follow-up actions for adding a friend, deleting the record, liking a post and
 * deleting a post. Every method shows a loading dialog on mView, which must be set, posts through
 * OkUtil, and in the callback closes the dialog, then either passes data to mView or toasts the
 * server's msg. add, zan and delete all report success through the same addSuccess, so the view
 * cannot tell them apart from that callback alone.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.RequestInfoContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestInfoPresenter extends RequestInfoContract.Presenter {

    public static RequestInfoPresenter getPresenter() {
        return new RequestInfoPresenter();
    }

    @Override
    public void getTeamInfo(String url, String id) {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        OkUtil.postAsyn(url, map, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception ex) {
                if (mView != null) {
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String result, int code, String msg, String error, JSONObject obj, JSONArray arr) {
                if (mView != null) {
                    mView.closeDialog();
                    // Non-zero codes toast msg only when it is non-empty; getTeamInfoSuccess
                    // receives the whole response object.
                    if (code == 0) {
                        mView.getTeamInfoSuccess(obj);
                    } else if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                }
            }
        });
    }

    /**
     * 动态
     */
    @Override
    public void getTeamQuan(int page, String id) {
        mView.showLoading();
        // This map uses the raw Map type; page is turned into text, so page 2 is sent as "2", and
        // type is always "1".
        Map map = new HashMap<String, String>();
        map.put("page", page + "");
        map.put("id", id);
        map.put("type", "1");
        OkUtil.postAsyn("https://api.app.example/api/dynamic/index/index", map, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception ex) {
                if (mView != null) {
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String result, int code, String msg, String error, JSONObject obj, JSONArray arr) {
                if (mView != null) {
                    mView.closeDialog();
                    if (code == 0) {
                        // Each page's result object goes to the view as is; appending or replacing
                        // items per page is left to the view.
                        mView.getTeamQuanSuccess(obj);
                    } else if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                }
            }
        });
    }

    /**
     * 添加好友
     */
    @Override
    public void add(String id) {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        OkUtil.postAsyn("https://api.app.example/api/friends/index/add_friend", map, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception ex) {
                if (mView != null) {
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String result, int code, String msg, String error, JSONObject obj, JSONArray arr) {
                if (mView != null) {
                    mView.closeDialog();
                    // Here msg is toasted before the code check, so it appears on both success and
                    // failure.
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
    public void deleteThis(String id) {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        // Deletes the apply record by id; success goes to deleteThisSuccess, the only action in
        // this class with its own success callback.
        OkUtil.postAsyn("https://api.app.example/api/agedness_group/index/del_apply", map, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception ex) {
                if (mView != null) {
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String result, int code, String msg, String error, JSONObject obj, JSONArray arr) {
                if (mView != null) {
                    mView.closeDialog();
                    if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                    if (code == 0) {
                        mView.deleteThisSuccess();
                    }
                }
            }
        });
    }

    /**
     * 点赞
     */
    @Override
    public void zan(final String id) {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        // Liking sends only the post id and reports success through addSuccess, the same callback
        // as add; msg is shown only when code is non-zero.
        OkUtil.postAsyn("https://api.app.example/api/dynamic/index/praise", map, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception ex) {
                if (mView != null) {
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String result, int code, String msg, String error, JSONObject obj, JSONArray arr) {
                if (mView != null) {
                    mView.closeDialog();
                    if (code == 0) {
                        mView.addSuccess();
                    } else if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                }
            }
        });
    }


    @Override
    public void delete(String id) {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        // Deleting a post also ends in addSuccess rather than deleteThisSuccess, which belongs to
        // deleting the whole record in deleteThis.
        OkUtil.postAsyn("https://api.app.example/api/dynamic/index/delete", map, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception ex) {
                if (mView != null) {
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String result, int code, String msg, String error, JSONObject obj, JSONArray arr) {
                if (mView != null) {
                    mView.closeDialog();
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
