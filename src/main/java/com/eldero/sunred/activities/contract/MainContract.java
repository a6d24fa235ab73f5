/*
 * Five no-argument presenter fetches, paired with three View methods that each take an int status
 * alongside a JSONObject. getBannerAdvert and getOtherInfo have no matching View method declared
 * in this contract.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface MainContract {
    abstract class Presenter extends BasePresenter<MainContract.View> {
        protected abstract void getBannerAdvert();

        protected abstract void getZero();

        protected abstract void getMyInfo();

        protected abstract void getOtherInfo();

        protected abstract void getRealName();
    }

    interface View extends BaseView {
        /**
         * status arrives as an int separate from result, so a View can branch on it without
         * reading the JSON first.
         */
        void getMyInfoSuccess(int status, JSONObject result);

        void getRealNameSuccess(int status, JSONObject result);

        void getZeroSuccess(int status, JSONObject result);
    }
}
