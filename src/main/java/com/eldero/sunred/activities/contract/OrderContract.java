/*
 * Order list, detail and delete operations, each with its own View method. getOrderList splits by
 * a boolean isPay and an int page_id, while detail and delete take a single order_id string.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface OrderContract {
    abstract class Presenter extends BasePresenter<OrderContract.View> {
        protected abstract void getOrderList(boolean isPay, int page_id);

        protected abstract void getOrderDetail(String order_id);

        protected abstract void delete(String order_id);
    }

    interface View extends BaseView {
        void getOrderListSuccess(JSONObject result);

        void getOrderDetailSuccess(JSONObject result);

        void deleteSuccess();
    }
}
