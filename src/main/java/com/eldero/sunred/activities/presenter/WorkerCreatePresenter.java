/*
 * Submits a form for creating or editing an entry and uploads single images for it. createWorker
 * and editWorker post the same fields, with edit adding the entry id, and both report back through
 * createWorkerSuccess with the reply object. upload sends one local file and returns the server
 * path together with the local one. Each method shows the loading dialog first and needs an
 * attached view at call time, while replies touch the view only if it is still attached.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.WorkerCreateContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkerCreatePresenter extends WorkerCreateContract.Presenter {
    public static WorkerCreatePresenter getPresenter() {
        return new WorkerCreatePresenter();
    }

    @Override
    public void createWorker(String room_type_ids, String work_items_ids, String city, String area, String work_per_day_hour, String salary_per_hour, String sex_preference, String work_time_ids, String rent_type, String description, String pics) {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("room_type_ids", room_type_ids);
        // The parameter work_items_ids is sent under the key work_item_ids. The key and the
        // parameter name differ, so keep the key as written when renaming.
        map.put("work_item_ids", work_items_ids);
        map.put("city",city);
        map.put("area", area);
        map.put("work_per_day_hour", work_per_day_hour);
        map.put("salary_per_hour", salary_per_hour);
        map.put("sex_preference", sex_preference);
        map.put("work_time_ids", work_time_ids);
        map.put("rent_type", rent_type);
        map.put("description", description);
        // pics travels as a single string, so several image paths have to be joined by the caller
        // beforehand.
        map.put("pics", pics);
        OkUtil.postAsyn("https://api.app-server.example/api/love_rent/index/add_volunteer", map, new OkUtil.ResultCallback() {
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
                    // The server message shows before the success check, so a successful reply
                    // that carries text also raises a toast.
                    if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                    if (code == 0) {
                        mView.createWorkerSuccess(obj);
                    }
                }
            }
        });
    }

    @Override
    public void editWorker(String id, String room_type_ids, String work_items_ids, String city, String area, String work_per_day_hour, String salary_per_hour, String sex_preference, String work_time_ids, String rent_type, String description, String pics) {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        // Edit sends the same fields as create plus the entry id. The rest of this map has to stay
        // in step with createWorker so both requests carry the same form.
        map.put("id", id);
        map.put("room_type_ids", room_type_ids);
        map.put("work_item_ids", work_items_ids);
        map.put("city",city);
        map.put("area", area);
        map.put("work_per_day_hour", work_per_day_hour);
        map.put("salary_per_hour", salary_per_hour);
        map.put("sex_preference", sex_preference);
        map.put("work_time_ids", work_time_ids);
        map.put("rent_type", rent_type);
        map.put("description", description);
        map.put("pics", pics);
        OkUtil.postAsyn("https://api.app-server.example/api/love_rent/index/edit_volunteer", map, new OkUtil.ResultCallback() {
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
                        // Edit reports success through the same createWorkerSuccess callback as
                        // create, so the view handles both outcomes alike.
                        mView.createWorkerSuccess(obj);
                    }
                }
            }
        });
    }

    @Override
    public void upload(String filePath) {
        mView.showLoading();
        // No extra form fields go with the upload. The map stays empty and is passed only because
        // the upload call takes one.
        HashMap<String, String> map = new HashMap<>();
        try {
            // The file goes out under the form field name "file". Network failures come back
            // through onError, while the catch below handles an IOException thrown by the call
            // itself.
            OkUtil.postAsyn("https://api.app-server.example/api/user/upload/one", new OkUtil.ResultCallback() {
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
                            // Both paths go back to the view: the local one it passed in and the
                            // server filepath from the reply, so the view can pair each picked
                            // image with its uploaded address. optString yields an empty string if
                            // the key is missing.
                            mView.uploadSuccess(filePath, obj.optString("filepath"));
                        } else if (!TextUtils.isEmpty(msg)) {
                            mView.showToast(msg);
                        }
                    }
                }
            }, new File(filePath), "file", map);
        } catch (IOException e) {
            // A failure thrown by the call itself shows the service-error text instead of the
            // network one.
            mView.closeDialog();
            mView.showToast(CsUtil.getString(R.string.seviceerror));
        }
    }
}
