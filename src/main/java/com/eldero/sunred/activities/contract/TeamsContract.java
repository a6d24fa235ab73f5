/*
 * One paged list with eight string filters: provider, city, from, to, start and end time, request
 * status and keyword. The View takes the result as a JSONObject named list.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface TeamsContract {
    abstract class Presenter extends BasePresenter<TeamsContract.View> {
        protected abstract void getList(int page_id, String provider, String city, String from, String to, String start_time, String end_time, String requestStatus, String keyword);
    }

    interface View extends BaseView {
        void getListSuccess(JSONObject list);
    }
}
