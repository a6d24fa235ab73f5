/*
 * Requests one page of the list, filtered by city, area, sex preference, working time, daily hours
 * and rent type and sorted by orderby. The reply object goes to the view on code 0, and otherwise
 * the server message is shown.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.WorkersContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkersPresenter extends WorkersContract.Presenter {
    public static WorkersPresenter getPresenter() {
        return new WorkersPresenter();
    }

    @Override
    public void getList(int page, String city, String area, String sex_preference, String work_time_ids, String work_per_day_hour, String rent_type, String orderby) {
        mView.showLoading();
        Map<String, String> map = new HashMap<>();
        // Page is sent as text, so 3 becomes "3". The filters are forwarded exactly as given, with
        // no checks or defaults applied here.
        map.put("page", "" + page);
        map.put("city", city);
        map.put("area", area);
        map.put("sex_preference",sex_preference );
        map.put("work_per_day_hour", work_per_day_hour);
        map.put("work_time_ids", work_time_ids);
        map.put("rent_type",rent_type);
        map.put("orderby",orderby);
        OkUtil.postAsyn("https://api.app-server.example/api/love_rent/index/volunteer_list", map, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // The view is checked because it may have been detached while the request ran.
                // Network failures close the dialog and show the generic no-network text.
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
                        mView.getListSuccess(obj);
                    } else if (!TextUtils.isEmpty(msg)) {
                        mView.showToast(msg);
                    }
                }
            }
        });
    }
}
