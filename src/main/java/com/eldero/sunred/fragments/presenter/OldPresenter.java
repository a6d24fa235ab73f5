/*
 * Loads one page of news for the attached OldContract view and shows a loading indicator for the
 * length of the request. The reply goes to getNewsSuccess on code 0; otherwise the server message
 * or the no-network string is toasted.
 */
package com.eldero.sunred.fragments.presenter;

import com.eldero.sunred.R;
import com.eldero.sunred.fragments.contract.OldContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OldPresenter extends OldContract.Presenter {

    public static OldPresenter getPresenter() {
        OldPresenter presenter = new OldPresenter();
        return presenter;
    }

    @Override
    public void getNews(int page) {
        // mView is used here without a null check, so a view must be attached before getNews is
        // called.
        mView.showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        OkUtil.postAsyn("https://api.app.example/api/news/index/index", params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (null != mView) {
                    // The dialog is closed on both the error path and the response path, before
                    // any result is shown.
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String result, int code, String message, String ret, JSONObject data, JSONArray array) {
                if (null != mView) {
                    mView.closeDialog();
                    if (code == 0) {
                        mView.getNewsSuccess(data);
                    } else {
                        mView.showToast(message);
                    }
                }
            }
        });
    }

}
