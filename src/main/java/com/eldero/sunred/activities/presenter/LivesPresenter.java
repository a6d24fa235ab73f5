/*
 * Fetches one page of rental listings filtered by location, rent, preference and working-time
 * fields, and passes the result to the attached view. A loading dialog opens before the request,
 * and both callbacks close it. Code 0 delivers the response object, while other codes toast a
 * non-empty message.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.LivesContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivesPresenter extends LivesContract.Presenter {

    public static LivesPresenter getPresenter() {
        return new LivesPresenter();
    }

    @Override
    public void getList(int page,String city, String area,
                        String rent_id, String rent_type, String sex_preference,
                        String checkin_time_id, String work_time_ids, String work_per_day_hour, String orderby) {
        // mView is used without a null check here, so the view must be attached when paging
        // starts.
        mView.showLoading();
        Map<String,String> maps = new HashMap<>();
        // Every filter is sent as a key even when unset, so the caller chooses the value for an
        // unused filter. The page is stringified, for example 2 becomes "2".
        maps.put("page",""+page);
        maps.put("city",city);
        maps.put("area",area);
        maps.put("rent_id",rent_id);
        maps.put("rent_type",rent_type);
        maps.put("sex_preference",sex_preference);
        maps.put("checkin_time_id",checkin_time_id);
        maps.put("work_time_ids",work_time_ids);
        maps.put("work_per_day_hour",work_per_day_hour);
        maps.put("orderby",orderby);
        OkUtil.postAsyn("https://api.app.example/api/love_rent/index/rent_list", maps, new OkUtil.ResultCallback() {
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
                        // The whole data object is delivered rather than an array, so the view
                        // reads both the list and any paging fields from it.
                        mView.getListSuccess(dataObject);
                    }else if (!TextUtils.isEmpty(msg)){
                        mView.showToast(msg);
                    }
                }
            }
        });
    }

}
