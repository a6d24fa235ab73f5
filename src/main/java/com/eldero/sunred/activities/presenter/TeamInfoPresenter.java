/*
 * Sends the team and group requests for one screen as form POSTs through OkUtil.postAsyn and
 * routes each reply back to the contract's view. Every method follows one sequence: show the
 * loading dialog on mView, build a map of string form fields, post it, then in the callback close
 * the dialog and either hand data to a view success method or toast a message. A network error
 * always ends in the shared netnone toast. Queries show the server message only when the code is
 * non-zero, while the group actions toast any non-empty message first and then, on code 0, notify
 * the view.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.TeamInfoContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamInfoPresenter extends TeamInfoContract.Presenter {
	/**
	 * Returns a new presenter on each call; no instance is shared between callers.
	 */
	public static TeamInfoPresenter getPresenter() {
		return new TeamInfoPresenter();
	}
	@Override
	public void getGroupInfo(String group_id) {
		// mView is used here without a null check, so the view must be attached before calling;
		// the callbacks check it again because they run later.
		mView.showLoading();
		Map<String, String> map = new HashMap<>();
		map.put("group_id", group_id);
		OkUtil.postAsyn("https://api.service.example/api/group/index/detail", map, new OkUtil.ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				// Closes the loading dialog first, then shows the generic netnone text; the
				// exception itself is never shown. Every onError in this class has this same form.
				if (null != mView) {
					mView.closeDialog();
					mView.showToast(CsUtil.getString(R.string.netnone));
				}
			}

			@Override
			public void onResponse(String response, int code, String message,
					String dataString, JSONObject dataObj, JSONArray dataArray) {
				if (null != mView) {
					mView.closeDialog();
					// Code 0 passes the data object on; any other code toasts the server message,
					// and an empty message leaves the failure silent apart from the closed dialog.
					if (code == 0) {
						mView.getGroupInfoSuccess(dataObj);
					} else if (!TextUtils.isEmpty(message)) {
						mView.showToast(message);
					}
				}
			}
		});
	}
	@Override
	public void getTeamInfo(String url,String id) {
		mView.showLoading();
		Map<String, String> map = new HashMap<>();
		map.put("id", id);
		OkUtil.postAsyn(url, map, new OkUtil.ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				if (null != mView) {
					mView.closeDialog();
					mView.showToast(CsUtil.getString(R.string.netnone));
				}
			}

			@Override
			public void onResponse(String response, int code, String message,
					String dataString, JSONObject dataObj, JSONArray dataArray) {
				if (null != mView) {
					mView.closeDialog();
					if (code == 0) {
						mView.getTeamInfoSuccess(dataObj);
					} else if (!TextUtils.isEmpty(message)) {
						mView.showToast(message);
					}
				}
			}
		});
	}
	@Override
	public void getTeamQuan(int page, String id) {
		mView.showLoading();
		// A raw Map is used, so put is not type-checked, though every value put is still a string:
		// page 3 is sent as "3", and type is fixed at "2".
		Map map= new HashMap<String, String>();
		map.put("page", page+"");
		map.put("id",id);
		map.put("type",2+"");
		OkUtil.postAsyn("https://api.service.example/api/dynamic/index/index", map, new OkUtil.ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				if (null != mView) {
					mView.closeDialog();
					mView.showToast(CsUtil.getString(R.string.netnone));
				}
			}
			@Override
			public void onResponse(String response, int code, String message,
					String dataString, JSONObject dataObj, JSONArray dataArray) {
				if (null != mView) {
					mView.closeDialog();
					if (code == 0) {
						mView.getTeamQuanSuccess(dataObj);
					} else if (!TextUtils.isEmpty(message)) {
						mView.showToast(message);
					}
				}
			}
		});
	}
	@Override
	public void add(String id) {
		mView.showLoading();
		Map<String, String> map = new HashMap<>();
		map.put("group_id", id);
		OkUtil.postAsyn("https://api.service.example/api/group/index/apply", map, new OkUtil.ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				if (null != mView) {
					mView.closeDialog();
					mView.showToast(CsUtil.getString(R.string.netnone));
				}
			}

			@Override
			public void onResponse(String response, int code, String message,
					String dataString, JSONObject dataObj, JSONArray dataArray) {
				if (null != mView) {
					mView.closeDialog();
					if (!TextUtils.isEmpty(message)) {
						mView.showToast(message);
					}
				}
			}
		});
	}
	@Override
	public void deleteThis(String id) {
		mView.showLoading();
		Map<String, String> map = new HashMap<>();
		map.put("id", id);
		// This endpoint takes the field id, while the group endpoints below take group_id.
		OkUtil.postAsyn("https://api.service.example/api/agedness_group/index/del_publish", map, new OkUtil.ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				if (null != mView) {
					mView.closeDialog();
					mView.showToast(CsUtil.getString(R.string.netnone));
				}
			}

			@Override
			public void onResponse(String response, int code, String message,
					String dataString, JSONObject dataObj, JSONArray dataArray) {
				if (null != mView) {
					mView.closeDialog();
					// The message is toasted for success and failure alike, and deleteThisSuccess
					// follows only on code 0.
					if (!TextUtils.isEmpty(message)) {
						mView.showToast(message);
					}
					if (code == 0) {
						mView.deleteThisSuccess();
					}
				}
			}
		});
	}
	@Override
	public void dismissThis(String id) {
		mView.showLoading();
		Map<String, String> map = new HashMap<>();
		map.put("group_id", id);
		OkUtil.postAsyn("https://api.service.example/api/group/index/dissolve_group", map, new OkUtil.ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				if (null != mView) {
					mView.closeDialog();
					mView.showToast(CsUtil.getString(R.string.netnone));
				}
			}

			@Override
			public void onResponse(String response, int code, String message,
					String dataString, JSONObject dataObj, JSONArray dataArray) {
				if (null != mView) {
					mView.closeDialog();
					if (!TextUtils.isEmpty(message)) {
						mView.showToast(message);
					}
					if (code == 0) {
						// dismissThis, leaveThis and give all end in deleteThisSuccess as well, so
						// the view cannot tell from the callback which of these actions finished.
						mView.deleteThisSuccess();
					}
				}
			}
		});
	}
	@Override
	public void leaveThis(String id) {
		mView.showLoading();
		Map<String, String> map = new HashMap<>();
		map.put("group_id", id);
		OkUtil.postAsyn("https://api.service.example/api/group/index/leave_group", map, new OkUtil.ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				if (null != mView) {
					mView.closeDialog();
					mView.showToast(CsUtil.getString(R.string.netnone));
				}
			}

			@Override
			public void onResponse(String response, int code, String message,
					String dataString, JSONObject dataObj, JSONArray dataArray) {
				if (null != mView) {
					mView.closeDialog();
					if (!TextUtils.isEmpty(message)) {
						mView.showToast(message);
					}
					if (code == 0) {
						mView.deleteThisSuccess();
					}
				}
			}
		});
	}
	@Override
	public void addStatus(String id, String status) {
		mView.showLoading();
		Map<String, String> map = new HashMap<>();
		map.put("group_id", id);
		// status is forwarded exactly as given; on code 0 the view gets addSuccess, the same
		// callback that zan and delete use.
		map.put("status", status);
		OkUtil.postAsyn("https://api.service.example/api/group/index/modify_hiring", map, new OkUtil.ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				if (null != mView) {
					mView.closeDialog();
					mView.showToast(CsUtil.getString(R.string.netnone));
				}
			}

			@Override
			public void onResponse(String response, int code, String message,
					String dataString, JSONObject dataObj, JSONArray dataArray) {
				if (null != mView) {
					mView.closeDialog();
					if (!TextUtils.isEmpty(message)) {
						mView.showToast(message);
					}
					if (code == 0) {
						mView.addSuccess();
					}
				}
			}
		});
	}
	@Override
	public void give(String id, String uid) {
		mView.showLoading();
		Map<String, String> map = new HashMap<>();
		map.put("group_id", id);
		// uid is sent as master_uid alongside group_id.
		map.put("master_uid", uid);
		OkUtil.postAsyn("https://api.service.example/api/group/index/transfer_group", map, new OkUtil.ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				if (null != mView) {
					mView.closeDialog();
					mView.showToast(CsUtil.getString(R.string.netnone));
				}
			}

			@Override
			public void onResponse(String response, int code, String message,
					String dataString, JSONObject dataObj, JSONArray dataArray) {
				if (null != mView) {
					mView.closeDialog();
					if (!TextUtils.isEmpty(message)) {
						mView.showToast(message);
					}
					if (code == 0) {
						mView.deleteThisSuccess();
					}
				}
			}
		});
	}
	@Override
	public void zan(String id) {
		mView.showLoading();
		Map<String, String> map = new HashMap<>();
		map.put("id", id);
		OkUtil.postAsyn("https://api.service.example/api/dynamic/index/praise", map, new OkUtil.ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				if (null != mView) {
					mView.closeDialog();
					mView.showToast(CsUtil.getString(R.string.netnone));
				}
			}

			@Override
			public void onResponse(String response, int code, String message,
					String dataString, JSONObject dataObj, JSONArray dataArray) {
				if (null != mView) {
					mView.closeDialog();
					// Like the queries, zan and delete toast the message only on failure and
					// signal success through addSuccess, which takes no data.
					if (code == 0) {
						mView.addSuccess();
					} else if (!TextUtils.isEmpty(message)) {
						mView.showToast(message);
					}
				}
			}
		});

	}
	@Override
	public void delete(String id) {
		mView.showLoading();
		Map<String, String> map = new HashMap<>();
		map.put("id", id);
		OkUtil.postAsyn("https://api.service.example/api/dynamic/index/delete", map, new OkUtil.ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				if (null != mView) {
					mView.closeDialog();
					mView.showToast(CsUtil.getString(R.string.netnone));
				}
			}

			@Override
			public void onResponse(String response, int code, String message,
					String dataString, JSONObject dataObj, JSONArray dataArray) {
				if (null != mView) {
					mView.closeDialog();
					if (code == 0) {
						mView.addSuccess();
					} else if (!TextUtils.isEmpty(message)) {
						mView.showToast(message);
					}
				}
			}
		});
	}
}
