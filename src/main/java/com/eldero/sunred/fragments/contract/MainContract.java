/*
 * Pairs a view that receives recommendation JSON with a presenter whose getRecommend call requests
 * one page of it.
 */
package com.eldero.sunred.fragments.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface MainContract {

    interface View extends BaseView {

        void getRecommendSuccess(JSONObject data);

    }

    abstract class Presenter extends BasePresenter<View> {

        protected abstract void getRecommend(int page);

    }

}
