/*
 * Sends group create and edit forms and single-file uploads, and reports each outcome to the
 * attached view. Every method opens a loading dialog before its asynchronous request, and every
 * callback closes it. Uploads return a server-side path, which the view can then pass back through
 * the pics or cover_img fields of a create or edit call. A code of 0 means success, and server
 * messages are toasted only when non-empty.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.GroupCreateContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupCreatePresenter extends GroupCreateContract.Presenter {

    /**
     * Each call returns a fresh presenter with no shared state between instances.
     */
    public static GroupCreatePresenter getPresenter() {
        return new GroupCreatePresenter();
    }

    @Override
    public void createGroup(String name, String city, String area, String tags_ids, String member_uids, String pics, String cover_img) {
        // mView is used without a null check before the request is queued, so a view must already
        // be attached when this is called.
        mView.showLoading();
        // The form fields are passed through exactly as given. tags_ids, member_uids and pics are
        // single strings, so any list must already be joined by the caller.
        Map<String,String> maps = new HashMap<>();
        maps.put("name",name);
        maps.put("city",city);
        maps.put("area",area);
        maps.put("tags_ids",tags_ids);
        maps.put("member_uids",member_uids);
        maps.put("pics",pics);
        maps.put("cover_img",cover_img);
        OkUtil.postAsyn("https://api.app.example/api/group/index/create", maps, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (mView != null){
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String result, int code, String msg, String data, JSONObject dataObject, JSONArray dataArray) {
                if (mView != null){
                    mView.closeDialog();
                    // The message is shown before the code is checked, so a successful call can
                    // toast a confirmation and also notify success.
                    if (!TextUtils.isEmpty(msg)){
                        mView.showToast(msg);
                    }
                    if (code == 0){
                        mView.createGroupSuccess();
                    }
                }
            }
        });
    }

    @Override
    public void editGroup(String id,String name, String city, String area, String tags_ids, String member_uids, String pics, String cover_img) {
        // Edit builds the same form as create with the group id added first, and it reports
        // success through the same createGroupSuccess callback.
        mView.showLoading();
        Map<String,String> maps = new HashMap<>();
        maps.put("id",id);
        maps.put("name",name);
        maps.put("city",city);
        maps.put("area",area);
        maps.put("tags_ids",tags_ids);
        maps.put("member_uids",member_uids);
        maps.put("pics",pics);
        maps.put("cover_img",cover_img);
        OkUtil.postAsyn("https://api.app.example/api/group/index/edit", maps, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (mView != null) {
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String result, int code, String msg, String data, JSONObject dataObject, JSONArray dataArray) {
                if (mView != null) {
                    mView.closeDialog();
                    if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                    if (code == 0) {
                        mView.createGroupSuccess();
                    }
                }
            }
        });
    }

    @Override
    public void upload(final String filepath) {
        // The same loading and closing rules apply here, and the try block adds a third exit path
        // for an IOException raised while the request is being built.
        mView.showLoading();
        // The extra form parameters are left empty, so only the file part named "file" carries
        // data.
        HashMap<String, String> params = new HashMap<>();
        try {
            OkUtil.postAsyn("https://api.app.example/api/user/upload/one", new OkUtil.ResultCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    if (mView != null){
                        mView.closeDialog();
                        mView.showToast(CsUtil.getString(R.string.netnone));
                    }
                }

                @Override
                public void onResponse(String result, int code, String msg, String data, JSONObject dataObject, JSONArray dataArray) {
                    if (mView != null){
                        mView.closeDialog();
                        if (code == 0){
                            // The view receives both the local path it asked to upload and the
                            // path the server returned. optString gives an empty string if the
                            // response has no "filepath" key.
                            mView.uploadSuccess(filepath,dataObject.optString("filepath"));
                        }else if (!TextUtils.isEmpty(msg)){
                            mView.showToast(msg);
                        }
                    }
                }
            }, new File(filepath), "file", params);
        } catch (IOException e) {
            // This path handles a failure that happens before any callback can run, so the dialog
            // is closed here and a service-error string is shown instead of the no-network one.
            mView.closeDialog();
            mView.showToast(CsUtil.getString(R.string.seviceerror));
        }
    }

}
