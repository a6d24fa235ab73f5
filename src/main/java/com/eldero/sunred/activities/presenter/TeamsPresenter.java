/*
 * Loads one page of the team list filtered by city, district, size, sex, age range, surroundings,
 * hiring state and sort order, posting each filter as a form field. The view shows loading first;
 * the callback closes it, then passes dataObj on code 0 or toasts a non-empty message, and a
 * network error ends in the netnone toast.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.TeamsContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamsPresenter extends TeamsContract.Presenter {
	public static TeamsPresenter getPresenter() {
		return new TeamsPresenter();
	}
	@Override
	public void getList(int page, String select_city, String select_district, String select_num, String select_sex, String select_age, String select_surrounding, String select_state, String select_order) {
		mView.showLoading();
		Map map = new HashMap<String, String>();
		map.put("page", page+"");
		map.put("city",select_city);
		map.put("area",select_district);
		map.put("scale_id",select_num);
		map.put("sex_preference",select_sex);
		map.put("residence_tags_ids",select_surrounding);
		// age range arrives as "min-max"
		String[] select_agearry = select_age.split("-");
		// Only the first two parts are used: "60-75" sends min_age 60 and max_age 75, "60-75-80"
		// drops 80, and a value with no hyphen, including the empty string, has no index 1 and
		// throws before any request is sent.
		map.put("min_age",select_agearry[0]);
		map.put("max_age",select_agearry[1]);
		map.put("hiring_status",select_state);
		map.put("orderby",select_order);
		OkUtil.postAsyn("https://api.service.example/api/agedness_group/index/index", map, new OkUtil.ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				if (null != mView) {
					mView.closeDialog();
					mView.showToast(CsUtil.getString(R.string.netnone));
				}
			}
			@Override
			public void onResponse(String response, int code, String message, String dataString, JSONObject dataObj, JSONArray dataArray) {
				if (null != mView) {
					mView.closeDialog();
					if (code == 0) {
						mView.getListSuccess(dataObj);
					} else if (!TextUtils.isEmpty(message)) {
						mView.showToast(message);
					}
				}
			}
		});
	}
}
