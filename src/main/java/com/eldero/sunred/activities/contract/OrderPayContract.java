/*
 * Fetches one order by order_id and pays with an orderId and a payType string. Both View methods
 * take a JSONObject.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface OrderPayContract {
    abstract class Presenter extends BasePresenter<OrderPayContract.View> {
        protected abstract void getOrderDetail(String order_id);

        protected abstract void pay(String orderId, String payType);
    }

    interface View extends BaseView {
        void getOrderDetailSuccess(JSONObject result);

        void paySuccess(JSONObject result);
    }
}
