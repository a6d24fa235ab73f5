/*
 * Three paged lookups, each taking an int page plus one filter, paired with three View methods
 * that each take a JSONObject.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface FindContract {
    abstract class Presenter extends BasePresenter<FindContract.View> {
        protected abstract void getRecommend(int page);

        /**
         * status is a String array, so several status values can be passed in one call rather than
         * one string.
         */
        protected abstract void getRipe(int page, String[] status);

        protected abstract void getRaw(int page, String keyword);
    }

    interface View extends BaseView {
        void getRecommendSuccess(JSONObject result);

        void getRipeSuccess(JSONObject result);

        void getRawSuccess(JSONObject result);
    }
}
