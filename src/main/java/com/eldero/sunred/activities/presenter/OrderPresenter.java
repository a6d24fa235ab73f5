/*
 * Lists orders by one of two statuses, deletes an order, and loads one order's details, all
 * against the order endpoints. Each method shows a loading view and posts form parameters
 * asynchronously. Its callback closes the dialog first, then on code 0 hands the result to the
 * matching view method; otherwise it shows the server message when that is not empty. A transport
 * error shows a fixed string resource instead. getOrderDetail sends the same request and handles
 * it the same way as the detail call in OrderPayPresenter.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.OrderContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderPresenter extends OrderContract.Presenter {
    /**
     * Returns a new instance each time.
     */
    public static OrderPresenter getPresenter(){
        return new OrderPresenter();
    }



    @Override
    public void getOrderList(boolean isStatusZero, int page) {
        // Called without a null check on mView, so the view must already be attached.
        mView.showLoading();
        Map<String, String> params = new HashMap<String, String>();
        // The flag picks one of two status values: true sends "0" and false sends "1".
        if(isStatusZero){
            params.put("status", "0");
        }else{
            params.put("status", "1");
        }
        // type is always "1" for this list, whatever the arguments.
        params.put("type", "1");
        // page goes out as text, so page 1 becomes "1".
        params.put("page", page + "");
        OkUtil.postAsyn("https://api.app.example/api/order/list/index", params, new OkUtil.ResultCallback() {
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
                        // The page of orders is carried by the data object, not the array.
                        mView.getOrderListSuccess(data);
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
    public void delete(String orderId) {
        mView.showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", orderId);
        OkUtil.postAsyn("https://api.app.example/api/order/list/del_order", params, new OkUtil.ResultCallback() {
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
                        // Success carries no payload: the view gets only the signal, and data is
                        // ignored.
                        mView.deleteSuccess();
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
    public void getOrderDetail(String orderId) {
        mView.showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", orderId);
        OkUtil.postAsyn("https://api.app.example/api/order/index/detail", params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // As elsewhere, closeDialog and the toast run only while a view is attached.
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
}
