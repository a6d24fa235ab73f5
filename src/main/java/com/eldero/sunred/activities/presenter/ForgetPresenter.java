/*
 * Handles password reset, sending a verification code, and account cancellation. getCode asks the
 * server to send a code, with is_register fixed at 0, and passes the response's code field to the
 * view; forget posts the phone number, code and new password, and cancel posts only a code. forget
 * and cancel both report success through forgetSuccess and toast the server message even on
 * success. Every callback returns early when mView is null and otherwise closes the loading dialog
 * first.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.ForgetContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgetPresenter extends ForgetContract.Presenter {
    public static ForgetPresenter getPresenter() {
        return new ForgetPresenter();
    }

    @Override
    public void forget(String phone, String code, String pasw) {
        mView.showLoading();
        Map<String, String> m = new HashMap<>();
        // The phone number is sent under the username key.
        m.put("username", phone);
        m.put("verification_code", code);
        m.put("password", pasw);
        OkUtil.postAsyn("https://api.app-server.example/api/user/public/passwordReset", m, new OkUtil.ResultCallback() {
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
                // Success is reported before the message, and the message is toasted whatever the
                // errcode.
                if (errcode == 0) {
                    mView.forgetSuccess();
                }
                if (!TextUtils.isEmpty(errmsg)) {
                    mView.showToast(errmsg);
                }
            }
        });
    }

    @Override
    public void getCode(String str) {
        mView.showLoading();
        Map<String, String> m = new HashMap<>();
        m.put("username", str);
        // Fixed at "0" for this reset flow.
        m.put("is_register", "0");
        OkUtil.postAsyn("https://api.app-server.example/api/user/verification_code/send", m, new OkUtil.ResultCallback() {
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
                if (errcode == 0) {
                    // optString yields "" if the response has no code field, so the view can
                    // receive an empty string here.
                    mView.getSuccess(responseObj.optString("code"));
                } else if (!TextUtils.isEmpty(errmsg)) {
                    mView.showToast(errmsg);
                }
            }
        });
    }

    @Override
    public void cancel(String code) {
        mView.showLoading();
        Map<String, String> m = new HashMap<>();
        // Only the code is placed in the body; no account field is added by this method.
        m.put("verification_code", code);
        OkUtil.postAsyn("https://api.app-server.example/api/user/profile/unsubscribe", m, new OkUtil.ResultCallback() {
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
                // Shares forgetSuccess with forget, so the view cannot tell the two flows apart by
                // callback alone.
                if (errcode == 0) {
                    mView.forgetSuccess();
                }
                if (!TextUtils.isEmpty(errmsg)) {
                    mView.showToast(errmsg);
                }
            }
        });
    }

}
