/*
 * Fetches account data and app-wide reference data for the main screen, and caches much of that
 * data in shared preferences. Each method builds an empty parameter map, fires an asynchronous
 * OkUtil request, and handles the outcome in a ResultCallback. Callbacks that talk to the view
 * skip all work when mView is null, while the caching requests write to SharedpUtil whether or not
 * a view is attached. getOtherInfo() drives the caching: it fetches fixed lookups only when they
 * are absent from preferences, then asks the server for version strings and refetches any tag set
 * whose stored version differs.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.MainContract;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPresenter extends MainContract.Presenter {
	public static MainPresenter getPresenter() {
		return new MainPresenter();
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
					// Codes 0 and 10002 both reach the view together with the code, so the view
					// can tell them apart; 10001 only clears the login state. The toast below
					// fires for any non-zero code with a message, so 10002 both delivers data and
					// shows its message.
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
					// A transport failure closes the dialog opened above and shows the generic
					// network string instead of a server message.
					mView.showToast(CsUtil.getString(R.string.netnone));
				}
			}
		});
	}

	@Override
	public void getRealName() {
		String url = "https://api.backend.example/api/user/profile/getAttestationInfo";
		Map<String, String> paramsMap = new HashMap<>();
		OkUtil.getAsyn(url, paramsMap, new OkUtil.ResultCallback() {
			@Override
			public void onResponse(String data, int code, String msg, String type, JSONObject object, JSONArray array) {
				if (mView != null) {
					// Unlike getMyInfo, every code except 10001 is forwarded, failures included,
					// so getRealNameSuccess must check code itself. No loading dialog is opened,
					// so none is closed.
					if (code == 10001) KeyBean.setLoginState(false);
					else mView.getRealNameSuccess(code, object);
					if (code != 0)
						if (!TextUtils.isEmpty(msg)) mView.showToast(msg);
				}
			}

			@Override
			public void onError(Request request, Exception e) {
				if (mView != null) mView.showToast(CsUtil.getString(R.string.netnone));
			}
		});
	}

	@Override
	public void getZero() {
		String url = "https://api.backend.example/api/user/public/getRedPackageConfig";
		Map<String, String> paramsMap = new HashMap<>();
		OkUtil.getAsyn(url, paramsMap, new OkUtil.ResultCallback() {
			@Override
			public void onResponse(String data, int code, String msg, String type, JSONObject object, JSONArray array) {
				if (mView != null) {
					// Same routing as getRealName: the view also receives failure codes.
					if (code == 10001) KeyBean.setLoginState(false);
					else mView.getZeroSuccess(code, object);
					if (code != 0)
						if (!TextUtils.isEmpty(msg)) mView.showToast(msg);
				}
			}

			@Override
			public void onError(Request request, Exception e) {
				if (mView != null) mView.showToast(CsUtil.getString(R.string.netnone));
			}
		});
	}

	/**
	 * JSON keys read from the version response in getOtherInfo(); app is declared but never
	 * compared.
	 */
	String app = "app_version";
	String gift = "gift_version";
	String person = "tags_person_version";
	String group = "tags_group_version";
	String old = "tags_pension_version";
	String work = "tags_profession_version";

	@Override
	public void getBannerAdvert() {
		String url = "https://api.backend.example/api/user/public/getAdPic";
		Map<String, String> paramsMap = new HashMap<>();
		OkUtil.getAsyn(url, paramsMap, new OkUtil.ResultCallback() {
			@Override
			public void onResponse(String data, int code, String msg, String type, JSONObject object, JSONArray array) {
				// Only code 0 writes the three advert strings. optString yields an empty string
				// for an absent key, so a missing entry overwrites the earlier value with empty.
				// Failures leave the stored values untouched.
				if (code == 0) {
					SharedpUtil.putString(KeyBean.advert_find, object.optString("look_for"));
					SharedpUtil.putString(KeyBean.advert_old, object.optString("old"));
					SharedpUtil.putString(KeyBean.advert_worker, object.optString("volunteer"));
				}
			}

			@Override
			public void onError(Request request, Exception e) {

			}
		});
	}

	public void getKefu() {
		String url = "https://api.backend.example/api/customer_service/state/index";
		Map<String, String> paramsMap = new HashMap<>();
		OkUtil.postAsyn(url, paramsMap, new OkUtil.ResultCallback() {
			@Override
			public void onResponse(String data, int code, String msg, String type, JSONObject object, JSONArray array) {
				if (code == 0) {
					JSONObject jsonObject = object.optJSONObject("customer_service");
					// The number is stored only when the nested customer_service object exists;
					// otherwise the previous value stays.
					if (jsonObject != null)
						SharedpUtil.putString(KeyBean.kefu, jsonObject.optString("customer_mobile"));
				}
			}

			@Override
			public void onError(Request request, Exception e) {

			}
		});
	}

	@Override
	public void getOtherInfo() {
		String kefu = SharedpUtil.getString(KeyBean.kefu, "");
		getKefu();
		String use_zodiac_config = SharedpUtil.getString(KeyBean.use_zodiac, "");
		// These four lookups carry no version, so each is fetched only while its cached string is
		// empty. They pass an empty other_key, so no version is written for them.
		if (TextUtils.isEmpty(use_zodiac_config))
			getOtherInfo("https://api.backend.example/api/user/public/getAnimals", "", "", KeyBean.use_zodiac);
		String use_star_config = SharedpUtil.getString(KeyBean.use_star, "");
		if (TextUtils.isEmpty(use_star_config))
			getOtherInfo("https://api.backend.example/api/user/public/getConstellation", "", "", KeyBean.use_star);
		String use_study_config = SharedpUtil.getString(KeyBean.use_study, "");
		if (TextUtils.isEmpty(use_study_config))
			getOtherInfo("https://api.backend.example/api/user/public/getHighestEducation", "", "", KeyBean.use_study);
		String use_city_config = SharedpUtil.getString(KeyBean.use_city, "");
		if (TextUtils.isEmpty(use_city_config)) getOtherInfo("https://api.backend.example/api/general/index/get_area", "", "", KeyBean.use_city);
		String url = "https://api.backend.example/api/user/public/getVersion";
		Map<String, String> paramsMap = new HashMap<>();
		OkUtil.postAsyn(url, paramsMap, new OkUtil.ResultCallback() {
			@Override
			public void onResponse(String data, int code, String msg, String type, JSONObject object, JSONArray array) {
				if (mView != null) {
					if (code == 0) {
						String app_version = object.optString(app);
						String gift_version = object.optString(gift);
						String person_version = object.optString(person);
						String group_version = object.optString(group);
						String old_version = object.optString(old);
						String work_version = object.optString(work);
						String other_gift_Version = SharedpUtil.getString(KeyBean.other_gift, "");
						String other_person_Version = SharedpUtil.getString(KeyBean.other_person, "");
						String other_group_Version = SharedpUtil.getString(KeyBean.other_group, "");
						String other_old_Version = SharedpUtil.getString(KeyBean.other_old, "");
						String other_work_Version = SharedpUtil.getString(KeyBean.other_work, "");
						// A tag set is refetched whenever its stored version differs from the
						// server's. For example, stored gift version "3" and server "4" trigger a
						// fetch that, on success, stores "4" and the new list; the next call then
						// sees equal strings and skips the fetch. On a first run the stored
						// versions are empty, so every set with a non-empty server version is
						// fetched.
						if (!other_gift_Version.equals(gift_version))
							getOtherInfo("https://api.backend.example/api/gift/index/index", KeyBean.other_gift, gift_version, KeyBean.use_gift);
						if (!other_person_Version.equals(person_version))
							getOtherInfo("https://api.backend.example/api/general/index/get_person_tags", KeyBean.other_person, person_version, KeyBean.use_person);
						if (!other_group_Version.equals(group_version))
							getOtherInfo("https://api.backend.example/api/general/index/get_person_group_tags", KeyBean.other_group, group_version, KeyBean.use_group);
						if (!other_old_Version.equals(old_version))
							getOtherInfo("https://api.backend.example/api/general/index/get_collective_pension_tags", KeyBean.other_old, old_version, KeyBean.use_old);
						if (!other_work_Version.equals(work_version))
							getOtherInfo("https://api.backend.example/api/general/index/get_profession_tags", KeyBean.other_work, work_version, KeyBean.use_work);
					} else {
						// Only a non-zero code shows the server message; transport errors are
						// silent here.
						if (!TextUtils.isEmpty(msg)) mView.showToast(msg);
					}
				}
			}

			@Override
			public void onError(Request request, Exception e) {

			}
		});
	}

	/**
	 * Fetches uri. On code 0 with a non-empty result string, it stores result under use and, when
	 * other_key is non-empty, stores version under other_key. Because the version is written only
	 * alongside a usable result, a failed or empty fetch keeps the old version, and the version
	 * check retries on the next getOtherInfo() call.
	 */
	public void getOtherInfo(String uri, String other_key, String version, String use) {
		String url = uri;
		Map<String, String> paramsMap = new HashMap<>();
		OkUtil.postAsyn(url, paramsMap, new OkUtil.ResultCallback() {
			@Override
			public void onResponse(String data, int code, String msg, String result, JSONObject object, JSONArray array) {
				if (code == 0) {
					if (!TextUtils.isEmpty(result)) {
						if (!TextUtils.isEmpty(other_key))
							SharedpUtil.putString(other_key, version);
						SharedpUtil.putString(use, result);
					}
				}
			}

			@Override
			public void onError(Request request, Exception e) {

			}
		});
	}
}
