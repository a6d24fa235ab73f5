/*
 * Fetches the friend list for the attached ChatContract view by posting an empty parameter map
 * through OkUtil and sending the asynchronous reply back to that view. A reply with code 0 hands
 * its data object to getFriendSuccess. Any other code shows the server's message, and a transport
 * error shows the no-network string.
 */
package com.eldero.sunred.fragments.presenter;

import com.eldero.sunred.R;
import com.eldero.sunred.fragments.contract.ChatContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatPresenter extends ChatContract.Presenter {

    public static ChatPresenter getPresenter() {
        ChatPresenter presenter = new ChatPresenter();
        return presenter;
    }

    @Override
    public void getFriend() {
        Map<String, String> params = new HashMap<>();
        OkUtil.postAsyn("https://api.app.example/api/friends/index/index", params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // The view may have been detached while the request was pending, so each callback
                // checks mView before using it.
                if (null != mView) {
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String result, int code, String message, String ret, JSONObject data, JSONArray array) {
                if (null != mView) {
                    if (code == 0) {
                        mView.getFriendSuccess(data);
                    } else {
                        mView.showToast(message);
                    }
                }
            }
        });
    }

}
