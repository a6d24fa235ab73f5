/*
 * Loads, removes from and adds to the member list of one group through three asynchronous POST
 * requests, each carrying group_id. Each method opens the loading dialog when a view is attached.
 * Every callback closes the dialog before reporting, and does nothing when mView is null.
 */
package com.eldero.sunred.activities.presenter;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.MembersContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembersPresenter extends MembersContract.Presenter {
	public static MembersPresenter getPresenter() {
		return new MembersPresenter();
	}

	@Override
	public void getList(String groupId) {
		if (mView != null) mView.showLoading();
		String url = "https://api.backend.example/api/group/index/detail";
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("group_id", groupId);
		OkUtil.postAsyn(url, paramsMap, new OkUtil.ResultCallback() {
			@Override
			public void onResponse(String data, int code, String msg, String type, JSONObject object, JSONArray array) {
				if (mView != null) {
					mView.closeDialog();
					// Both a server error and a transport failure call getListError, so the view
					// hears about a failed load on either path. Server errors also toast msg
					// without checking whether it is empty.
					if (code == 0) {
						mView.getListSuccess(object);
					} else {
						mView.getListError();
						mView.showToast(msg);
					}
				}
			}

			@Override
			public void onError(Request request, Exception e) {
				if (mView != null) {
					mView.closeDialog();
					mView.showToast(CsUtil.getString(R.string.netnone));
					mView.getListError();
				}
			}
		});
	}

	@Override
	public void delete(String groupId, String ids) {
		if (mView != null) mView.showLoading();
		String url = "https://api.backend.example/api/group/index/remove_member";
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("group_id", groupId);
		// The ids string is sent unchanged as remove_uid. On code 0 the view gets deleteSuccess()
		// with no response data.
		paramsMap.put("remove_uid", ids);
		OkUtil.postAsyn(url, paramsMap, new OkUtil.ResultCallback() {
			@Override
			public void onResponse(String data, int code, String msg, String type, JSONObject object, JSONArray array) {
				if (mView != null) {
					mView.closeDialog();
					if (code == 0) {
						mView.deleteSuccess();
					} else {
						mView.showToast(msg);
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
	public void invite(String groupId, String ids) {
		if (mView != null) mView.showLoading();
		String url = "https://api.backend.example/api/group/index/invite_member";
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("group_id", groupId);
		// Here the ids string goes under uid, and success is reported through deleteSuccess(msg),
		// which hands the server message to the view instead of toasting it.
		paramsMap.put("uid", ids);
		OkUtil.postAsyn(url, paramsMap, new OkUtil.ResultCallback() {
			@Override
			public void onResponse(String data, int code, String msg, String type, JSONObject object, JSONArray array) {
				if (mView != null) {
					mView.closeDialog();
					if (code == 0) {
						mView.deleteSuccess(msg);
					} else {
						mView.showToast(msg);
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
