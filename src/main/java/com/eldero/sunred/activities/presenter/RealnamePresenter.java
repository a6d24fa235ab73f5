/*
 * Drives real-name verification: each public method shows a loading dialog on mView, sends a
 * request through OkUtil, and in the callback closes the dialog and either passes the result to
 * mView or toasts the server's msg. After a successful submit, getRealName re-reads the
 * verification info, stores its status in SharedpUtil under KeyBean.user_real, and only then calls
 * submitSuccess. upload sends one picture and returns its server path. mView must be set before
 * any call, since showLoading runs without a null check.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.RealnameContract;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealnamePresenter extends RealnameContract.Presenter {

    public static RealnamePresenter getPresenter() {
        return new RealnamePresenter();
    }

    @Override
    public void getInfo() {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        OkUtil.postAsyn("https://api.app.example/api/user/profile/getAttestationInfo", map, new OkUtil.ResultCallback() {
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
                    // code 0 means success; on any other code the server's msg is shown only when
                    // non-empty, so a failure with an empty msg just closes the dialog with no
                    // message.
                    if (code == 0) {
                        mView.getInfoSuccess(code, obj);
                    } else if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                }
            }
        });
    }

    @Override
    public void submit(String id, String name, String idNo, String pics, String from) {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        // id is sent only when non-empty, so null or "" leaves the key out entirely, while the
        // other four fields are put even when null.
        if (!TextUtils.isEmpty(id)) {
            map.put("id", id);
        }
        map.put("name", name);
        map.put("id_no", idNo);
        map.put("pics", pics);
        map.put("from", from);
        OkUtil.postAsyn("https://api.app.example/api/authentication/Index/apply", map, new OkUtil.ResultCallback() {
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
                        // The dialog is already closed at this point, and getRealName, not this
                        // callback, calls submitSuccess after it refreshes the stored status.
                        getRealName();
                    } else if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                }
            }
        });
    }

    /**
     * Fetches the same attestation info as getInfo but with a GET, and opens no loading dialog of
     * its own.
     */
    public void getRealName() {
        OkUtil.getAsyn("https://api.app.example/api/user/profile/getAttestationInfo", new HashMap<String, String>(), new OkUtil.ResultCallback() {
            // Like the others in this class, this callback checks mView before calling it.
            @Override
            public void onError(Request request, Exception ex) {
                // Even a failed refresh ends in submitSuccess, since in submit this runs only
                // after the apply call returned code 0; the stored status then stays as it was.
                if (mView != null) {
                    mView.submitSuccess();
                }
            }

            @Override
            public void onResponse(String s, int code, String msg, String error, JSONObject obj, JSONArray arr) {
                if (code == 0) {
                    String name = obj.optString("name");
                    String status = obj.optString("status");
                    // -1 is stored when either name or status is missing or empty; otherwise
                    // status is stored as an int, so "2" becomes 2 and a non-numeric status
                    // becomes 0. A non-zero code leaves the stored value untouched.
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(status)) {
                        SharedpUtil.putInt(KeyBean.user_real, -1);
                    } else {
                        SharedpUtil.putInt(KeyBean.user_real, obj.optInt("status"));
                    }
                }
                if (mView != null) {
                    mView.submitSuccess();
                }
            }
        });
    }

    @Override
    public void upload(final String filePath) {
        mView.showLoading();
        HashMap<String, String> params = new HashMap<>();
        try {
            // The IOException comes from this call itself, so the catch closes the dialog opened
            // above and shows the service-error text instead of the network text used by onError.
            OkUtil.postAsyn("https://api.app.example/api/user/upload/one", new OkUtil.ResultCallback() {
                @Override
                public void onError(Request request, Exception ex) {
                    if (mView != null) {
                        mView.closeDialog();
                        mView.showToast(CsUtil.getString(R.string.netnone));
                    }
                }

                @Override
                public void onResponse(String result, int code, String msg, String error, JSONObject jsonObject, JSONArray jsonArray) {
                    if (mView != null) {
                        mView.closeDialog();
                        if (code == 0) {
                            mView.uploadSuccess(filePath, jsonObject.optString("filepath"));
                        } else if (!TextUtils.isEmpty(msg)) {
                            mView.showToast(msg);
                        }
                    }
                }
            }, new File(filePath), "file", params);
        } catch (IOException e) {
            mView.closeDialog();
            mView.showToast(CsUtil.getString(R.string.seviceerror));
        }
    }


    @Override
    protected void submit(String id, String name, String idNo, String pics) {

    }

}
