/*
 * One paged list query for a given to_user_id, whose View method takes a bare JSONArray rather
 * than a JSONObject.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONArray;

public interface GiftsContract {
    abstract class Presenter extends BasePresenter<GiftsContract.View> {
        protected abstract void getList(String to_user_id, int page);
    }

    interface View extends BaseView {
        void getListSuccess(JSONArray result);
    }
}
