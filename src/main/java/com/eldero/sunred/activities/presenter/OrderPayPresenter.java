/*
 * Loads one order's details and requests payment of that existing order, forwarding the server's
 * data object to the view. Each method shows loading, posts its parameters asynchronously, and in
 * the callback closes the dialog before branching. Code 0 passes the data on, and any other code
 * shows the server message if there is one. A network failure shows a fixed string resource.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.OrderPayContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderPayPresenter extends OrderPayContract.Presenter {
    /**
     * Creates a new presenter on every call.
     */
    public static OrderPayPresenter getPresenter(){
        return new OrderPayPresenter();
    }

    @Override
    public void getOrderDetail(String orderId) {
        // An attached view is needed at call time, since mView is not null-checked here.
        mView.showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", orderId);
        OkUtil.postAsyn("https://api.app.example/api/order/index/detail", params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // The view may be gone by the time the callback runs, so every view call here is
                // guarded.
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
                        mView.getOrderDetailSuccess(data);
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
    public void pay(String orderId, String payType) {
        mView.showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", orderId);
        // payType is passed through unchanged; nothing here checks which values the server
        // accepts.
        params.put("pay_type", payType);
        OkUtil.postAsyn("https://api.app.example/api/order/index/pay_exist", params, new OkUtil.ResultCallback() {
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
                        // On code 0 the whole data object goes to the view, and nothing is read
                        // from it here.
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
}
