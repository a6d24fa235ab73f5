/*
 * The presenter asks for one page of the list, given a page number, filter strings and a sort key.
 * The reply goes back to the attached view unparsed, as JSON.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

/**
 * Pairs the presenter and view for the filtered, paged rental list.
 */
public interface LivesContract {
    abstract class Presenter extends BasePresenter<LivesContract.View> {
        protected abstract void getList(int page, String city, String area,
                                        String rent_id, String rent_type, String sex_preference,
                                        String checkin_time_id, String work_time_ids, String work_per_day_hour,
                                        String orderby);
    }

    interface View extends BaseView {
        /**
         * The view gets the whole server reply and reads the page from it.
         */
        void getListSuccess(JSONObject json);
    }
}
