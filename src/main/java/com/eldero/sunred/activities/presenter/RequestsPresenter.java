/*
 * Builds the filter form for a paged apply list, posts it asynchronously and hands the reply to
 * the attached view. The view's loading dialog is shown before the request and closed in either
 * callback. A status of 0 passes the reply's data object to the view. Any other status shows the
 * server message if there is one, and a network error shows a fixed string resource.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.RequestsContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestsPresenter extends RequestsContract.Presenter{

    public static RequestsPresenter getPresenter() {
        return new RequestsPresenter();
    }

    @Override
    public void getList(int page, String city, String area, String age, String sex, String sex_preference, String scale, String residence_tags_ids,String orderby) {
        mView.showLoading();
        Map<String,String> params=new HashMap<>();
        params.put("page",""+page);
        params.put("city",city);
        params.put("area",area);
        params.put("age",age);
        params.put("sex",sex);
        params.put("sex_preference",sex_preference);
        params.put("residence_tags_ids",residence_tags_ids);
        // scale must contain a hyphen: "10-50" splits into min_scale "10" and max_scale "50", and
        // any text after a second hyphen is not sent.
        String[] scales=scale.split("-");
        params.put("min_scale",scales[0]);
        params.put("max_scale",scales[1]);
        params.put("orderby",orderby);
        OkUtil.postAsyn("https://api.backend.example/api/agedness_group/index/apply_list",params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // The null check skips all UI work if no view is attached when the reply arrives.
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
                        mView.getListSuccess(data);
                    }else if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                }
            }
        });
    }
}
