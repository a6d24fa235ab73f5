/*
 * A paged list whose View method receives both a JSONObject result and a separate JSONArray list,
 * so an implementation supplies the list and its enclosing object together.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONArray;
import org.json.JSONObject;

public interface TravelContract {
    abstract class Presenter extends BasePresenter<TravelContract.View> {
        protected abstract void getTravelList(int pageId);
    }

    interface View extends BaseView {
        void getTravelListSuccess(JSONObject result, JSONArray list);
    }
}
