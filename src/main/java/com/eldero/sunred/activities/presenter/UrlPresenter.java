/*
 * Loads one page from any caller-supplied endpoint, sending only the page number, and returns the
 * reply's data object to the view on code 0. It follows the same loading, close and toast sequence
 * as the other presenters.
 */
package com.eldero.sunred.activities.presenter;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.UrlContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrlPresenter extends UrlContract.Presenter {
	public static UrlPresenter getPresenter() {
		return new UrlPresenter();
	}
	@Override
	public void getList(String url, int page) {
		// Here showLoading is skipped when no view is attached, so the call can be made without a
		// view.
		if (mView != null) mView.showLoading();
		Map map = new HashMap<String, String>();
		map.put("page", page+"");
		OkUtil.postAsyn(url, map, new OkUtil.ResultCallback() {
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
					} else {
						// Any non-zero code toasts message as received, with no check for an empty
						// string.
						mView.showToast(message);
					}
				}
			}
		});
	}
}
