/*
 * Backs a complaint screen: it loads the list of complaint types, uploads evidence pictures one
 * file at a time, and submits the complaint with its pics string. Each method opens a loading
 * dialog on mView, posts through OkUtil, and in the callback closes the dialog before passing
 * results on or toasting the server's msg. mView must be set before any call, because showLoading
 * is called without a null check.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.ReportCreateContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportCreatePresenter extends ReportCreateContract.Presenter {

    public static ReportCreatePresenter getPresenter() {
        return new ReportCreatePresenter();
    }

    @Override
    public void getReportList() {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        OkUtil.postAsyn("https://api.app.example/api/friends/index/get_complaint_type", map, new OkUtil.ResultCallback() {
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
                        // The complaint types arrive as the top-level JSON array arr, not inside
                        // obj, so the view receives the array directly.
                        mView.getReportListSuccess(arr);
                    } else if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                }
            }
        });
    }

    @Override
    public void report(String uid, String typeId, String content, String pics, String isAddBlack) {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("type_id", typeId);
        map.put("content", content);
        map.put("pics", pics);
        // All five fields are put every time, even when null or empty; is_add_black is passed as
        // the caller's string unchanged.
        map.put("is_add_black", isAddBlack);
        OkUtil.postAsyn("https://api.app.example/api/friends/index/complaint", map, new OkUtil.ResultCallback() {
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
                    // Unlike the type list call, msg is toasted on success too, before
                    // reportSuccess, so a success message from the server reaches the user.
                    if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                    if (code == 0) {
                        mView.reportSuccess();
                    }
                }
            }
        });
    }

    @Override
    public void upload(final String filePath) {
        mView.showLoading();
        HashMap<String, String> params = new HashMap<>();
        // An IOException thrown by the call itself is handled here: the dialog opened above is
        // closed and the service-error text replaces the network text used by onError.
        try {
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
                            // uploadSuccess gets both the local path and the server's "filepath";
                            // a missing key gives an empty string from optString.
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

}
