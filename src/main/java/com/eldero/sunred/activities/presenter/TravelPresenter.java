/*
 * Fetches one page of the outbound travel list and hands the reply to the view on code 0, toasting
 * a non-empty message otherwise. The page number is sent as a string field, and the loading dialog
 * opened first is closed in either callback.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.TravelContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelPresenter extends TravelContract.Presenter {
	public static TravelPresenter getPresenter() {
		return new TravelPresenter();
	}
	@Override
	public void getTravelList(int page) {
		mView.showLoading();
		Map map = new HashMap<String, String>();
		map.put("page", page+"");
		OkUtil.postAsyn("https://api.service.example/api/travel/outbound_travel/index", map, new OkUtil.ResultCallback() {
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
						// Both dataObj and dataArray are passed, leaving the view to use whichever
						// form the reply carried.
						mView.getTravelListSuccess(dataObj,dataArray);
					} else if (!TextUtils.isEmpty(message)) {
						mView.showToast(message);
					}
				}
			}
		});
	}
}
