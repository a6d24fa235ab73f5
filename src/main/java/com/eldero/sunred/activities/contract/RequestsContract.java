/*
 * One paged list query, where pageId is followed by eight string filters. The View receives the
 * result as a JSONObject.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface RequestsContract {
    abstract class Presenter extends BasePresenter<RequestsContract.View> {
        /**
         * The filters after pageId are all Strings in a fixed order, so swapping to and from, or
         * createTime and deadline, compiles without error.
         */
        protected abstract void getList(int pageId, String to, String from, String provider, String city, String createTime, String deadline, String order, String keyword);
    }

    interface View extends BaseView {
        void getListSuccess(JSONObject result);
    }
}
