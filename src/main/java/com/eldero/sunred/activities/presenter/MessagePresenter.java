/*
 * Drives the notice screen: pages through notices, sends a request with no parameters, and accepts
 * a join request by id, each as an asynchronous POST. Every method calls mView.showLoading()
 * directly before its request. Every callback checks mView for null and closes the dialog, then on
 * code 0 notifies the view. Other codes toast the server message when it is non-empty.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.MessageContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagePresenter extends MessageContract.Presenter {
	public static MessagePresenter getPresenter() {
		return new MessagePresenter();
	}

	@Override
	public void getMessageList(int page) {
		mView.showLoading();
		String url = "https://api.backend.example/api/friends/index/notice_list";
		Map<String, String> paramsMap = new HashMap<>();
		// The page number is sent as its decimal string; for example, 2 becomes "2".
		paramsMap.put("page", page + "");
		OkUtil.postAsyn(url, paramsMap, new OkUtil.ResultCallback() {
			@Override
			public void onResponse(String data, int code, String msg, String type, JSONObject object, JSONArray array) {
				if (mView != null) {
					mView.closeDialog();
					if (code == 0) {
						mView.getMessageListSuccess(object);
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
	public void delete() {
		mView.showLoading();
		String url = "https://api.backend.example/api/friends/index/clear_notice";
		Map<String, String> paramsMap = new HashMap<>();
		// The request carries no parameters; on code 0 the view is told through deleteSuccess().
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
	public void agree(String ids) {
		mView.showLoading();
		String url = "https://api.backend.example/api/group/index/agree_join";
		Map<String, String> paramsMap = new HashMap<>();
		// The ids argument is sent as is under the single key id.
		paramsMap.put("id", ids);
		OkUtil.postAsyn(url, paramsMap, new OkUtil.ResultCallback() {
			@Override
			public void onResponse(String data, int code, String msg, String type, JSONObject object, JSONArray array) {
				if (mView != null) {
					mView.closeDialog();
					if (code == 0) {
						// Success reuses deleteSuccess(), so the view gets the same callback here
						// as after delete().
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
