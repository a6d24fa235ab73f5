/*
 * Creates an order from form fields and uploads single files, both through OkUtil.postAsyn with a
 * loading dialog shown before the call and closed in the callback. submit posts every field as a
 * string with type fixed at "1"; upload sends one file under the part name file and reports the
 * server's stored path together with the local path it started from.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.TravelCreateContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelCreatePresenter extends TravelCreateContract.Presenter {
	public static TravelCreatePresenter getPresenter() {
		return new TravelCreatePresenter();
	}
	@Override
	public void submit(String id, String name, String phone, String sex, String birthday, String register_city, String register_area, String pics) {
		mView.showLoading();
		Map<String, String> map = new HashMap<>();
		map.put("type", 1+"");
		map.put("id",id);
		map.put("name",name);
		map.put("phone",phone);
		map.put("sex",sex);
		map.put("birthday",birthday);
		map.put("register_city",register_city);
		map.put("register_area",register_area);
		map.put("pics",pics);
		OkUtil.postAsyn("https://api.service.example/api/order/index/create", map, new OkUtil.ResultCallback() {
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
					// The server message is toasted whatever the code, then submitSuccess runs
					// only on code 0, so the code it receives is always 0.
					if (!TextUtils.isEmpty(message)) {
						mView.showToast(message);
					}
					if (code == 0) {
						mView.submitSuccess(code,dataObj);
					}
				}
			}
		});
	}
	@Override
	public void upload(final String filePath) {
		mView.showLoading();
		// No extra fields go with the file, but an empty map is still passed to the multipart
		// call.
		HashMap<String, String> map = new HashMap<>();
		try {
			OkUtil.postAsyn("https://api.service.example/api/user/upload/one", new OkUtil.ResultCallback() {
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
							// optString yields an empty string when the reply has no filepath
							// field, so the view can receive an empty remote path.
							mView.uploadSuccess(filePath,dataObj.optString("filepath"));
						} else if (!TextUtils.isEmpty(message)) {
							mView.showToast(message);
						}
					}
				}
			}, new File(filePath), "file", map);
		} catch (IOException e) {
			// Reached when postAsyn throws IOException directly; this path uses the seviceerror
			// text rather than the netnone text used for callback errors.
			mView.showToast(CsUtil.getString(R.string.seviceerror));
		}
	}
}
