/*
 * Handles login, registration and sending a verification code, each as one asynchronous form post
 * whose result goes to the attached view. Login and registration share the same success path: the
 * raw response is copied into LoginActivity.result and then passed to loginSuccess. Registration
 * also logs two actions through BaiduAction after success. Every method opens a loading dialog
 * first and closes it in both callbacks.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.baidu.mobads.action.BaiduAction;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.LoginActivity;
import com.eldero.sunred.activities.contract.LoginContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginPresenter extends LoginContract.Presenter {

    public static LoginPresenter getPresenter() {
        return new LoginPresenter();
    }

    @Override
    public void login(String username, String pwd) {
        // The view must be attached, because it is used before any null check.
        mView.showLoading();
        Map<String,String> maps = new HashMap<>();
        maps.put("username",username);
        // The password is sent under the key "password" exactly as entered.
        maps.put("password",pwd);
        OkUtil.postAsyn("https://api.app.example/api/user/public/login", maps, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (mView != null){
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String result, int code, String msg, String data, JSONObject dataObject, JSONArray dataArray) {
                if (mView != null){
                    mView.closeDialog();
                    if (code == 0){
                        // The full raw response is also left in a static field on LoginActivity.
                        LoginActivity.result = result;
                        mView.loginSuccess(result);
                    }else if (!TextUtils.isEmpty(msg)){
                        mView.showToast(msg);
                    }
                }
            }
        });
    }

    @Override
    public void register(String username, String pwd, String code, String invitecode) {
        mView.showLoading();
        Map<String,String> maps = new HashMap<>();
        maps.put("username",username);
        maps.put("password",pwd);
        maps.put("verification_code",code);
        // The invite_code key is omitted entirely when the value is null or empty, so the server
        // sees no invite field at all rather than a blank one.
        if (!TextUtils.isEmpty(invitecode)) {
            maps.put("invite_code", invitecode);
        }
        OkUtil.postAsyn("https://api.app.example/api/user/public/register", maps, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (mView != null){
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String result, int code, String msg, String data, JSONObject dataObject, JSONArray dataArray) {
                if (mView != null){
                    mView.closeDialog();
                    if (code == 0){
                        LoginActivity.result = result;
                        mView.loginSuccess(result);
                        // 注册成功后向百度推广平台上报转化行为
                        BaiduAction.logAction("REGISTER");
                        BaiduAction.logAction("PURCHASE");

                    }else if (!TextUtils.isEmpty(msg)){
                        mView.showToast(msg);
                    }
                }
            }
        });
    }

    @Override
    public void getCode(String phone) {
        mView.showLoading();
        Map<String,String> maps = new HashMap<>();
        maps.put("username",phone);
        // is_register is fixed to "1", so this method always requests a code for the registration
        // flow, with the phone sent as the username.
        maps.put("is_register","1");
        OkUtil.postAsyn("https://api.app.example/api/user/verification_code/send", maps, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (mView != null){
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String result, int code, String msg, String data, JSONObject dataObject, JSONArray dataArray) {
                // The early return replaces the nested null check used elsewhere and behaves the
                // same way.
                if (mView == null){
                    return;
                }
                mView.closeDialog();
                if (code == 0){
                    // The code value from the response data is handed to the view. optString
                    // yields an empty string if the key is absent.
                    mView.getSuccess(dataObject.optString("code"));
                }else {
                    // No emptiness check is made, so an empty message is still passed to
                    // showToast.
                    mView.showToast(msg);
                }
            }
        });
    }
}
