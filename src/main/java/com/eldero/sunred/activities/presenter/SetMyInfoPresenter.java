/*
 * Sends the user's completed profile and uploads one image file, each as an asynchronous post
 * whose callbacks report back to the attached view. Both calls show the loading dialog first and
 * close it on every outcome: an error, a reply or, for the upload, a failure while building the
 * request. A status of 0 is taken as success. Otherwise the server message is shown only when it
 * is not empty, so a failed reply with no message just closes the dialog.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.SetMyInfoContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetMyInfoPresenter extends SetMyInfoContract.Presenter{

    public static SetMyInfoPresenter getPresenter() {
        return new SetMyInfoPresenter();
    }

    @Override
    public void setInfo(String avatar,String nickName, String sex, String birthday, String highest_education_id,String cz_city_id,String cz_area_id) {
        mView.showLoading();
        Map<String,String> map=new HashMap<>();
        // Each argument goes under its server field name; nickName is the one whose key differs,
        // sent as user_nickname.
        map.put("avatar",avatar);
        map.put("user_nickname",nickName);
        map.put("sex",sex);
        map.put("birthday",birthday);
        map.put("highest_education_id",highest_education_id);
        map.put("cz_city_id",cz_city_id);
        map.put("cz_area_id",cz_area_id);
        OkUtil.postAsyn("https://api.backend.example/api/user/profile/completeInfo", map, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (mView != null) {
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String response, int status, String msg, String token, JSONObject data, JSONArray datas) {
                if (mView != null) {
                    mView.closeDialog();
                    if(status==0){
                        mView.setInfoSuccess();
                    }else if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                }
            }
        });
    }

    @Override
    public void upload(final String path) {
        mView.showLoading();
        // No extra form fields are added, so the map passes empty alongside the file.
        HashMap<String, String> map = new HashMap<>();
        // The IOException comes from building the upload; in that case no callback runs, so the
        // loading shown above is closed in the catch below.
        try {
            OkUtil.postAsyn("https://api.backend.example/api/user/upload/one", new OkUtil.ResultCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    if (mView != null) {
                        mView.closeDialog();
                        mView.showToast(CsUtil.getString(R.string.netnone));
                    }
                }

                @Override
                public void onResponse(String response, int status, String msg, String token, JSONObject data, JSONArray datas) {
                    if (mView != null) {
                        mView.closeDialog();
                        if (status == 0) {
                            // Only the filepath field of the reply's data object reaches the view;
                            // if that field is missing, optString yields an empty string.
                            mView.uploadSuccess(data.optString("filepath"));
                        } else if (!TextUtils.isEmpty(msg)) {
                            mView.showToast(msg);
                        }
                    }
                }
            }, (new File(path)), "file", map);
        } catch (IOException e) {
            mView.closeDialog();
            // A build failure shows the service-error text rather than the network text used by
            // onError.
            mView.showToast(CsUtil.getString(R.string.seviceerror));
        }
    }

}
