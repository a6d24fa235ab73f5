/*
 * Loads a paged comment list for one item and sends praise, comment and delete actions for it,
 * reporting each outcome to the attached view. Every method shows loading and posts form
 * parameters asynchronously. While a view is attached, its callback closes the dialog before doing
 * anything else. Three of the four methods branch on code: 0 calls the success method, and
 * anything else toasts a non-empty server message. comment differs: it toasts any non-empty
 * message first, whatever the code, and on code 0 reuses the praise success callback, so the view
 * handles both actions through zanSuccess.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.QuanDetailContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuanDetailPresenter extends QuanDetailContract.Presenter{
    /**
     * Each call builds a separate presenter.
     */
    public static QuanDetailPresenter getPresenter(){
        return new QuanDetailPresenter();
    }



    @Override
    public void getDetail(String id, int page) {
        // mView must be set before calling, because this line dereferences it without a check.
        mView.showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        // page is sent as decimal text, so 2 becomes "2".
        params.put("page", page + "");
        OkUtil.postAsyn("https://api.app.example/api/dynamic/index/get_comment_list", params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if(mView != null){
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String response, int code, String msg, String result, JSONObject data, JSONArray array) {
                if (mView != null) {
                    mView.closeDialog();
                    if (code == 0) {
                        // The whole data object goes to the view, and no fields are read from it
                        // here.
                        mView.getDetailSuccess(data);
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            mView.showToast(msg);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void zan(String id) {
        mView.showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        OkUtil.postAsyn("https://api.app.example/api/dynamic/index/praise", params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if(mView != null){
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String response, int code, String msg, String result, JSONObject data, JSONArray array) {
                if (mView != null) {
                    mView.closeDialog();
                    if (code == 0) {
                        // No payload is forwarded; the reply's data is ignored.
                        mView.zanSuccess();
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            mView.showToast(msg);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void comment(String id, String content, String pid) {
        mView.showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("content", content);
        // id, content and pid are put in the map as given, with no check here for null or empty
        // values.
        params.put("pid", pid);
        OkUtil.postAsyn("https://api.app.example/api/dynamic/index/comment", params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if(mView != null){
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String response, int code, String msg, String result, JSONObject data, JSONArray array) {
                if (mView != null) {
                    mView.closeDialog();
                    // The message is shown before the code is checked, so a server message appears
                    // on success as well as on failure.
                    if(!TextUtils.isEmpty(msg)){
                        mView.showToast(msg);
                    }
                    if (code == 0) {
                        // A successful comment triggers the same view method as a successful
                        // praise.
                        mView.zanSuccess();
                    }
                }
            }
        });
    }

    @Override
    public void delete(String id) {
        mView.showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        OkUtil.postAsyn("https://api.app.example/api/dynamic/index/delete", params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if(mView != null){
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String response, int code, String msg, String result, JSONObject data, JSONArray array) {
                if (mView != null) {
                    mView.closeDialog();
                    if (code == 0) {
                        // Success passes no data back to the view.
                        mView.deleteSuccess();
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            mView.showToast(msg);
                        }
                    }
                }
            }
        });
    }
}
