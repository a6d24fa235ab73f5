/*
 * Creates or edits an apply record: pictures are uploaded one at a time through upload, then
 * createRequest or editRequest posts the form with eight fields, with editRequest adding the
 * record id. Both report success through the same createRequestSuccess with the response object,
 * so that callback alone does not tell the view which one ran. Every method shows a loading dialog
 * on mView first, which needs mView set, and every callback closes it before anything else.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.RequestCreateContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestCreatePresenter extends RequestCreateContract.Presenter {

    public static RequestCreatePresenter getPresenter() {
        return new RequestCreatePresenter();
    }

    @Override
    public void createRequest(String city, String area, String scaleId, String sexPreference, String residenceTagsIds, String description, String pics, String tagsIds) {
        mView.showLoading();
        // Keys use the server's snake_case names; every value is put as given, including null or
        // empty strings, so any formatting of the id lists and pics has to be done by the caller.
        Map<String, String> map = new HashMap<>();
        map.put("city", city);
        map.put("area", area);
        map.put("scale_id", scaleId);
        map.put("sex_preference", sexPreference);
        map.put("residence_tags_ids", residenceTagsIds);
        map.put("description", description);
        map.put("pics", pics);
        map.put("tags_ids", tagsIds);
        OkUtil.postAsyn("https://api.app.example/api/agedness_group/Index/add_apply", map, new OkUtil.ResultCallback() {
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
                    // The server's msg is shown whether or not code is 0; only code 0 then
                    // triggers createRequestSuccess.
                    if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                    if (code == 0) {
                        mView.createRequestSuccess(obj);
                    }
                }
            }
        });
    }


    @Override
    public void editRequest(String id, String city, String area, String scaleId, String sexPreference, String residenceTagsIds, String description, String pics, String tagsIds) {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        // Same payload as createRequest plus id, posted to the edit endpoint; a field added to one
        // method has to be added to the other as well.
        map.put("id", id);
        map.put("city", city);
        map.put("area", area);
        map.put("scale_id", scaleId);
        map.put("sex_preference", sexPreference);
        map.put("residence_tags_ids", residenceTagsIds);
        map.put("description", description);
        map.put("pics", pics);
        map.put("tags_ids", tagsIds);
        OkUtil.postAsyn("https://api.app.example/api/agedness_group/Index/edit_apply", map, new OkUtil.ResultCallback() {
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
                        // Edit success reuses createRequestSuccess and passes the response object
                        // just as a create does.
                        mView.createRequestSuccess(obj);
                    }
                }
            }
        });
    }


    @Override
    public void upload(final String filePath) {
        mView.showLoading();
        HashMap<String, String> params = new HashMap<>();
        // The IOException is thrown by the call itself rather than passed to onError, so the
        // dialog shown above is closed here and the service-error text is shown.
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
                            // The local path is returned alongside the server's "filepath" so the
                            // view can tie each result to its picture; optString yields "" when
                            // the key is absent.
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
