/*
 * Pairs a view that receives the friend data as JSON with a presenter whose getFriend call
 * requests it.
 */
package com.eldero.sunred.fragments.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface ChatContract {

    interface View extends BaseView {

        void getFriendSuccess(JSONObject data);

    }

    abstract class Presenter extends BasePresenter<View> {

        protected abstract void getFriend();

    }

}
