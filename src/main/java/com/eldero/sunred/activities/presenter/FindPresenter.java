/*
 * Loads people lists for a discovery screen from two endpoints. getRecommend pages through a
 * recommendation list, while getRaw and getRipe both post to the same search endpoint: getRaw
 * searches by an account id, and getRipe searches by a fixed-order array of filters. Both search
 * calls attach the latitude and longitude stored through SharedpUtil, and send empty strings when
 * none are saved. Page numbers go out as decimal strings. Each success hands the raw response
 * object to its own view callback, and failures toast the no-network string or the server message.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.FindContract;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindPresenter extends FindContract.Presenter {
    public static FindPresenter getPresenter() {
        return new FindPresenter();
    }

    @Override
    public void getRecommend(int page) {
        mView.showLoading();
        Map<String, String> m = new HashMap<>();
        // Concatenation turns 3 into "3"; no range check is made, so 0 or negative pages are sent
        // as given.
        m.put("page", page + "");
        OkUtil.postAsyn("https://api.app-server.example/api/making_friends/index/index", m, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (null == mView) {
                    return;
                }
                mView.closeDialog();
                mView.showToast(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String url, int errcode, String errmsg, String res
                    , JSONObject responseObj, JSONArray responseArr) {

                if (null == mView) {
                    return;
                }
                mView.closeDialog();
                if (errcode == 0) {
                    mView.getRecommendSuccess(responseObj);
                } else if (!TextUtils.isEmpty(errmsg)) {
                    mView.showToast(errmsg);
                }
            }
        });
    }

    @Override
    public void getRaw(int page, String str) {
        mView.showLoading();
        Map<String, String> m = new HashMap<>();
        m.put("page", page + "");
        m.put("account_id", str);
        // The request is sent whether or not coordinates have been stored.
        m.put("lat", SharedpUtil.getString(KeyBean.lat, ""));
        m.put("lng", SharedpUtil.getString(KeyBean.lng, ""));
        OkUtil.postAsyn("https://api.app-server.example/api/making_friends/index/search", m, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (null == mView) {
                    return;
                }
                mView.closeDialog();
                mView.showToast(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String url, int errcode, String errmsg, String res
                    , JSONObject responseObj, JSONArray responseArr) {

                if (null == mView) {
                    return;
                }
                mView.closeDialog();
                // Only a zero errcode reaches getRawSuccess; any other code toasts the message if
                // there is one.
                if (errcode == 0) {
                    mView.getRawSuccess(responseObj);
                } else if (!TextUtils.isEmpty(errmsg)) {
                    mView.showToast(errmsg);
                }
            }
        });
    }

    /**
     * str must hold at least nine entries in this order: sex, age range, constellation, zodiac,
     * education, profession, current city, home city and distance; a shorter array throws
     * ArrayIndexOutOfBoundsException before the request is built.
     */
    @Override
    public void getRipe(int page, String[] str) {
        mView.showLoading();
        Map<String, String> m = new HashMap<>();
        m.put("page", page + "");
        m.put("sex", str[0]);
        // Both ages default to "0" when str[1] has no dash; "20-30" splits into min_age 20 and
        // max_age 30, and only the first two pieces are used, so "20-30-40" also gives 20 and 30.
        String agestr1 = "0";
        String agestr2 = "0";
        if (str[1].contains("-")) {
            String[] stArr = str[1].split("-");
            agestr1 = stArr[0];
            agestr2 = stArr[1];
        }
        m.put("min_age", agestr1);
        m.put("max_age", agestr2);
        m.put("constellation_id", str[2]);
        m.put("chinese_zodiac_id", str[3]);
        m.put("highest_education", str[4]);
        m.put("profession_id", str[5]);
        m.put("cz_city_id", str[6]);
        m.put("home_city_id", str[7]);
        m.put("distance", str[8]);
        m.put("lat", SharedpUtil.getString(KeyBean.lat, ""));
        m.put("lng", SharedpUtil.getString(KeyBean.lng, ""));

        // Same search endpoint as getRaw, but it sends filter keys instead of account_id.
        OkUtil.postAsyn("https://api.app-server.example/api/making_friends/index/search", m, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (null == mView) {
                    return;
                }
                mView.closeDialog();
                mView.showToast(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String url, int errcode, String errmsg, String res
                    , JSONObject responseObj, JSONArray responseArr) {

                if (null == mView) {
                    return;
                }
                mView.closeDialog();
                if (errcode == 0) {
                    mView.getRipeSuccess(responseObj);
                } else if (!TextUtils.isEmpty(errmsg)) {
                    mView.showToast(errmsg);
                }
            }
        });
    }

}
