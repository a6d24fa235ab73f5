/*
 * Requests one page of recommendations for the attached MainContract view and sends the
 * asynchronous reply back to it. The request carries the page number plus the last stored
 * coordinates. Code 0 passes the data object to getRecommendSuccess; other codes toast the server
 * message, and transport errors toast the no-network string.
 */
package com.eldero.sunred.fragments.presenter;

import com.eldero.sunred.R;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.fragments.contract.MainContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPresenter extends MainContract.Presenter {

    public static MainPresenter getPresenter() {
        MainPresenter presenter = new MainPresenter();
        return presenter;
    }

    @Override
    public void getRecommend(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        // The coordinates come from the preference keys that LocationService.saveLocation writes.
        // Until a fix has been stored, the fixed fallback pair shown here is sent instead.
        params.put("lat", SharedpUtil.getString(KeyBean.lat, "39.916042"));
        params.put("lng", SharedpUtil.getString(KeyBean.lng, "116.404844"));
        OkUtil.postAsyn("https://api.app.example/api/making_friends/index/index", params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (null != mView) {
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String result, int code, String message, String ret, JSONObject data, JSONArray array) {
                // Nothing happens if no view is attached by the time the reply arrives.
                if (null != mView) {
                    if (code == 0) {
                        mView.getRecommendSuccess(data);
                    } else {
                        mView.showToast(message);
                    }
                }
            }
        });
    }

}
