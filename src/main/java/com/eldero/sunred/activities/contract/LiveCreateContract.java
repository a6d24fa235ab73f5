package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

/**
 * Pairs the presenter and view for creating or editing a rental listing.
 */
public interface LiveCreateContract {
    /**
     * After getRoomType the view must read the room types from the cache itself, since no callback
     * tells it the fetch finished.
     */
    abstract class Presenter extends BasePresenter<LiveCreateContract.View> {
        /**
         * Fetches the room types into the local cache; it has no view callback.
         */
        protected abstract void getRoomType();

        /**
         * Every field is passed as a String, numbers and money included, so any parsing or range
         * check happens before this call or inside the presenter.
         */
        protected abstract void createLive(String room_type, String rent_type, String environment_pics,
                                           String title, String city, String area,
                                           String room_num, String hall_num, String toilet_num, String room_area,
                                           String sex_preference, String checkin_time, String hourly_pay,
                                           String work_time_ids, String work_per_day_hour,
                                           String rent_money, String description, String remark, String prove_pics);

        /**
         * Takes the id to edit plus the same arguments as createLive.
         */
        protected abstract void editLive(String id, String room_type, String rent_type, String environment_pics,
                                         String title, String city, String area,
                                         String room_num, String hall_num, String toilet_num, String room_area,
                                         String sex_preference, String checkin_time, String hourly_pay,
                                         String work_time_ids, String work_per_day_hour,
                                         String rent_money, String description, String remark, String prove_pics);

        /**
         * Uploads one local file. The path comes back in uploadSuccess, so the view can tell which
         * of several pending uploads finished.
         */
        protected abstract void upload(String filepath);
    }

    interface View extends BaseView {
        /**
         * Creation and editing share this callback.
         */
        void createLiveSuccess();

        /**
         * path is the local file handed to upload; url is where the server stored it.
         */
        void uploadSuccess(String path, String url);
    }
}
