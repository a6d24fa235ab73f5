/*
 * Wraps four requests about one user id: loading details, sending a gift, setting a remark, and a
 * delete sent to an endpoint the caller picks. Each method shows the loading dialog and posts a
 * form map through OkUtil. When the reply arrives and the view is still attached, the callback
 * closes the dialog, then reports success or shows a message. A view must already be attached when
 * any method is called, because showLoading runs without a null check.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.UserSetContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSetPresenter extends UserSetContract.Presenter {
    public static UserSetPresenter getPresenter() {
        return new UserSetPresenter();
    }

    @Override
    public void getUserSet(String id) {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        OkUtil.postAsyn("https://api.app-server.example/api/friends/index/chat_detail", map, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (mView != null) {
                    // Network-layer errors close the dialog and show the generic no-network text,
                    // and the exception itself is never shown.
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));

                }
            }

            @Override
            public void onResponse(String response, int code, String msg, String data, JSONObject obj, JSONArray array) {
                if (mView != null) {
                    mView.closeDialog();
                    if (code == 0) {
                        mView.getUserSetSuccess(obj);
                    } else if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                }
            }
        });
    }

    @Override
    public void sendGift(String id, String gift_id, String gift_url, String gift_name) {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        // The target id goes under rev_uid. gift_url and gift_name are not sent and are only
        // carried back to the view on success.
        map.put("rev_uid", id);
        map.put("gift_id", gift_id);
        OkUtil.postAsyn("https://api.app-server.example/api/friends/index/send_gift", map, new OkUtil.ResultCallback() {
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
                    // Both 0 and 10004 count as success here, and the code itself is passed on so
                    // the view can react to each. Any other code shows the server message.
                    if (code == 0 || code == 10004) {
                        mView.sendGiftSuccess(gift_id, gift_url, code, gift_name, obj);
                    } else if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                }
            }
        });
    }

    @Override
    public void setMark(String id, String remark) {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("remark", remark);
        OkUtil.postAsyn("https://api.app-server.example/api/friends/index/remark", map, new OkUtil.ResultCallback() {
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
                    // The server message is shown before the success check, so it appears on both
                    // outcomes. Success is reported through deleteSuccess, the same callback the
                    // delete request uses.
                    if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                    if (code == 0) {
                        mView.deleteSuccess();
                    }
                }
            }
        });
    }

    @Override
    public void delete(String url, String id) {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        // The endpoint comes from the caller, so this one flow serves any target that takes a
        // single id field.
        OkUtil.postAsyn(url, map, new OkUtil.ResultCallback() {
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
                    if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                    if (code == 0) {
                        mView.deleteSuccess();
                    }
                }
            }
        });
    }
}
