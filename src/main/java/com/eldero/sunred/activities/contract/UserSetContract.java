/*
 * Fetch by id, set a mark, send a gift, and delete with a type. sendGiftSuccess takes to, amount,
 * an int scorce, a message and the JSONObject result.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface UserSetContract {
    abstract class Presenter extends BasePresenter<UserSetContract.View> {
        protected abstract void getUserSet(String id);

        protected abstract void setMark(String id, String mark);

        /**
         * gift_id and amount are strings, so any numeric check on amount happens outside this
         * signature.
         */
        protected abstract void sendGift(String id, String gift_id, String amount, String text);

        protected abstract void delete(String id, String type);
    }

    interface View extends BaseView {
        void getUserSetSuccess(JSONObject result);

        void sendGiftSuccess(String to, String amount, int scorce, String message, JSONObject result);

        void deleteSuccess();
    }
}
