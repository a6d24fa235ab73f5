/*
 * Saves the user's selected tag ids with one asynchronous post and reports the outcome to the
 * attached view, showing loading first and closing it in both callbacks.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.TagContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagPresenter extends TagContract.Presenter{

    public static TagPresenter getPresenter() {
        return new TagPresenter();
    }

    @Override
    public void setInfo(String tags_ids) {
        mView.showLoading();
        Map<String,String> map=new HashMap<>();
        // tags_ids is sent as one string exactly as given; the presenter neither splits nor checks
        // it.
        map.put("tags_ids",tags_ids);
        OkUtil.postAsyn("https://api.backend.example/api/user/profile/userInfo", map, new OkUtil.ResultCallback() {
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
                    // Unlike the other presenters, any non-empty server message is shown whatever
                    // the status, so a success reply with a message both shows it and then calls
                    // setInfoSuccess.
                    if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                    if(status==0){
                        mView.setInfoSuccess();
                    }
                }
            }
        });
    }
}
