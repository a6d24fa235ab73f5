/*
 * Creates and pays an order, and fetches a balance and a coin goods list for the view. pay shows
 * loading and posts, then closes the dialog. On code 0 it forwards the data; otherwise it toasts
 * the server message. getMoneyBox and getGiftInfo never show or close a loading dialog. They only
 * forward results, or toast a message or the fixed network string resource.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.PayContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayPresenter extends PayContract.Presenter {
    public static PayPresenter getPresenter(){
        return new PayPresenter();
    }

    @Override
    public void pay(String orderId, String payType) {
        mView.showLoading();
        Map<String, String> params = new HashMap<String, String>();
        // The order identifier goes out under the key "id", not under "order_id" as in the detail
        // and delete calls.
        params.put("id", orderId);
        // type is fixed at "2" for every payment request made from here.
        params.put("type", "2");
        params.put("pay_type", payType);
        OkUtil.postAsyn("https://api.app.example/api/order/index/create", params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if(mView != null){
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String response, int code, String msg, String result, JSONObject data, JSONArray array) {
                if(mView != null){
                    mView.closeDialog();
                    if(code == 0){
                        mView.paySuccess(data);
                    }else{
                        if(!TextUtils.isEmpty(msg)){
                            mView.showToast(msg);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void getMoneyBox() {
        // The map stays empty, so the request carries no form fields of its own.
        Map<String, String> params = new HashMap<String, String>();
        OkUtil.postAsyn("https://api.app.example/api/user/profile/myBalance", params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // There is no closeDialog here, because this method never opened one.
                if(mView != null){
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String response, int code, String msg, String result, JSONObject data, JSONArray array) {
                if(mView != null){
                    if(code == 0){
                        mView.getMoneyBoxResult(data);
                    }else{
                        if(!TextUtils.isEmpty(msg)){
                            mView.showToast(msg);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void getGiftInfo() {
        // Like getMoneyBox, this posts with no fields and no loading dialog.
        Map<String, String> params = new HashMap<String, String>();
        OkUtil.postAsyn("https://api.app.example/api/order/index/get_coin_goods", params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if(mView != null){
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String response, int code, String msg, String result, JSONObject data, JSONArray array) {
                if(mView != null){
                    if(code == 0){
                        // Only the "list" array inside data reaches the view. optJSONArray returns
                        // null when that key is missing or is not an array, and the view then
                        // receives that null.
                        mView.getGiftInfoResult(data.optJSONArray("list"));
                    }else{
                        if(!TextUtils.isEmpty(msg)){
                            mView.showToast(msg);
                        }
                    }
                }
            }
        });
    }
}
