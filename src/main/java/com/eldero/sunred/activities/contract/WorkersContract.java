/*
 * One paged list filtered by keyword, provider, city, a time range, tags and order strings. The
 * View receives the result as a JSONObject.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface WorkersContract {
    abstract class Presenter extends BasePresenter<WorkersContract.View> {
        protected abstract void getList(int pageId, String keyword, String provider, String city, String timeFrom, String timeTo, String tags, String order);
    }

    interface View extends BaseView {
        void getListSuccess(JSONObject result);
    }
}
