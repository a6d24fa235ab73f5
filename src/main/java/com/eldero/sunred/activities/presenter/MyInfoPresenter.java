/*
 * Handles a user's profile and their posted items: loading the profile, paging the items, and two
 * per-item actions. Each method shows the loading dialog and sends an asynchronous OkUtil request.
 * Once a response or error arrives, the callback closes the dialog if mView is still attached.
 * zan() and delete() share one success callback, deleteSuccess(), so the view cannot tell from
 * that callback which of the two actions finished.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.MyInfoContract;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyInfoPresenter extends MyInfoContract.Presenter {
	public static MyInfoPresenter getPresenter() {
		return new MyInfoPresenter();
	}

	@Override
	public void getMyInfo() {
		mView.showLoading();
		String url = "https://api.backend.example/api/user/profile/userInfo";
		Map<String, String> paramsMap = new HashMap<>();
		OkUtil.getAsyn(url, paramsMap, new OkUtil.ResultCallback() {
			@Override
			public void onResponse(String data, int code, String msg, String type, JSONObject object, JSONArray array) {
				if (mView != null) {
					mView.closeDialog();
					// Codes 0 and 10002 go to the view together with the code. 10001 clears the
					// login state without calling the view. Any non-zero code that has a message
					// also shows that message, 10002 included.
					if (code == 0 || code == 10002) {
						mView.getMyInfoSuccess(code, object);
					} else if (code == 10001) {
						KeyBean.setLoginState(false);
					}
					if (code != 0)
						if (!TextUtils.isEmpty(msg)) mView.showToast(msg);
				}
			}

			@Override
			public void onError(Request request, Exception e) {
				if (mView != null) {
					mView.closeDialog();
					mView.showToast(CsUtil.getString(R.string.netnone));
				}
			}
		});
	}

	@Override
	public void getMyQuan(int page,String uid) {
		mView.showLoading();
		String url = "https://api.backend.example/api/dynamic/index/index";
		Map<String, String> paramsMap = new HashMap<>();
		// Page 3 for uid "42" sends page="3", id="42" and a fixed type of "1"; only page and uid
		// vary between calls.
		paramsMap.put("page", page + "");
		paramsMap.put("id", uid);
		paramsMap.put("type", 1 + "");
		OkUtil.postAsyn(url, paramsMap, new OkUtil.ResultCallback() {
			@Override
			public void onResponse(String data, int code, String msg, String type, JSONObject object, JSONArray array) {
				if (mView != null) {
					mView.closeDialog();
					if (code == 0) {
						mView.getMyQuanSuccess(object);
					} else {
						if (!TextUtils.isEmpty(msg)) mView.showToast(msg);
					}
				}
			}

			@Override
			public void onError(Request request, Exception e) {
				if (mView != null) {
					mView.closeDialog();
					mView.showToast(CsUtil.getString(R.string.netnone));
				}
			}
		});
	}

	@Override
	public void zan(String id) {
		mView.showLoading();
		String url = "https://api.backend.example/api/dynamic/index/praise";
		Map<String, String> paramsMap = new HashMap<>();
		// Only the item id is sent. On code 0 the view is notified through deleteSuccess(), the
		// same callback delete() uses.
		paramsMap.put("id", id);
		OkUtil.postAsyn(url, paramsMap, new OkUtil.ResultCallback() {
			@Override
			public void onResponse(String data, int code, String msg, String type, JSONObject object, JSONArray array) {
				if (mView != null) {
					mView.closeDialog();
					if (code == 0) {
						mView.deleteSuccess();
					} else {
						if (!TextUtils.isEmpty(msg)) mView.showToast(msg);
					}
				}
			}

			@Override
			public void onError(Request request, Exception e) {
				if (mView != null) {
					mView.closeDialog();
					mView.showToast(CsUtil.getString(R.string.netnone));
				}
			}
		});
	}

	@Override
	public void delete(String id) {
		mView.showLoading();
		String url = "https://api.backend.example/api/dynamic/index/delete";
		Map<String, String> paramsMap = new HashMap<>();
		// Same request shape as zan(): a single id parameter, with a non-zero code shown as a
		// toast when its message is non-empty.
		paramsMap.put("id", id);
		OkUtil.postAsyn(url, paramsMap, new OkUtil.ResultCallback() {
			@Override
			public void onResponse(String data, int code, String msg, String type, JSONObject object, JSONArray array) {
				if (mView != null) {
					mView.closeDialog();
					if (code == 0) {
						mView.deleteSuccess();
					} else {
						if (!TextUtils.isEmpty(msg)) mView.showToast(msg);
					}
				}
			}

			@Override
			public void onError(Request request, Exception e) {
				if (mView != null) {
					mView.closeDialog();
					mView.showToast(CsUtil.getString(R.string.netnone));
				}
			}
		});
	}
}
