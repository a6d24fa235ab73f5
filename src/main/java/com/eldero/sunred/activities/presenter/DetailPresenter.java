/*
 * Drives a detail screen through three form posts that each send a single id field: fetching the
 * record, sending a friend request for it, and deleting it. getInfo and deleteThis take the
 * endpoint from the caller, so the same code works against any endpoint that accepts an id; add
 * always uses its fixed endpoint. Every call opens the loading dialog, and each callback returns
 * early when mView is null and otherwise closes the dialog before reporting. Transport failures
 * show the no-network string, and server failures show the server's message.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.DetailContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailPresenter extends DetailContract.Presenter {
    public static DetailPresenter getPresenter() {
        return new DetailPresenter();
    }

    @Override
    public void getInfo(String url, String id) {
        mView.showLoading();

        Map<String, String> m = new HashMap<>();
        m.put("id", id);
        // Inside the callbacks, the url parameter of onResponse shadows the method's url argument.
        OkUtil.postAsyn(url, m, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (null == mView) {
                    return;
                }
                mView.closeDialog();
                mView.showToast(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String url, int errcode, String errmsg, String res
                    , JSONObject responseObj, JSONArray responseArr) {
                if (null == mView) {
                    return;
                }
                mView.closeDialog();
                // Success and failure are exclusive here: the message is toasted only for a
                // non-zero errcode, and the whole response object goes to the view unparsed.
                if (errcode == 0) {
                    mView.getInfoSuccess(responseObj);
                } else if (!TextUtils.isEmpty(errmsg)) {
                    mView.showToast(errmsg);
                }
            }
        });
    }

    @Override
    public void add(String id) {
        mView.showLoading();
        Map<String, String> m = new HashMap<>();
        m.put("id", id);
        OkUtil.postAsyn("https://api.app-server.example/api/friends/index/add_friend", m, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (null == mView) {
                    return;
                }
                mView.closeDialog();
                mView.showToast(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String url, int errcode, String errmsg, String res
                    , JSONObject responseObj, JSONArray responseArr) {

                if (null == mView) {
                    return;
                }
                mView.closeDialog();
                // Unlike getInfo, the message is toasted even when errcode is 0, and addSuccess
                // follows for errcode 0.
                if (!TextUtils.isEmpty(errmsg)) {
                    mView.showToast(errmsg);
                }
                if (errcode == 0) {
                    mView.addSuccess();
                }
            }
        });
    }

    @Override
    public void deleteThis(String url, String id) {
        mView.showLoading();
        Map<String, String> m = new HashMap<>();
        m.put("id", id);
        // The endpoint is whatever the caller passes; only the id is sent in the body.
        OkUtil.postAsyn(url, m, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (null == mView) {
                    return;
                }
                mView.closeDialog();
                mView.showToast(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String url, int errcode, String errmsg, String res
                    , JSONObject responseObj, JSONArray responseArr) {

                if (null == mView) {
                    return;
                }
                mView.closeDialog();
                // Same order as add: any server message first, then deleteThisSuccess only for
                // errcode 0.
                if (!TextUtils.isEmpty(errmsg)) {
                    mView.showToast(errmsg);
                }
                if (errcode == 0) {
                    mView.deleteThisSuccess();
                }
            }
        });
    }

}
