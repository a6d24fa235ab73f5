/*
 * A no-argument money box fetch, a pay with orderId and payType, and a gift info fetch. The View's
 * gift method takes a JSONArray, and the other two take a JSONObject.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONArray;
import org.json.JSONObject;

public interface PayContract {
    abstract class Presenter extends BasePresenter<PayContract.View> {
        protected abstract void getMoneyBox();

        /**
         * pay has the same signature as in OrderPayContract, but this Presenter is a separate
         * class, so each contract's subclass implements it on its own.
         */
        protected abstract void pay(String orderId, String payType);

        protected abstract void getGiftInfo();
    }

    interface View extends BaseView {
        void getMoneyBoxResult(JSONObject result);

        void paySuccess(JSONObject result);

        void getGiftInfoResult(JSONArray result);
    }
}
