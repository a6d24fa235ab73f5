/*
 * The volunteer-entry form and its presenter talk through this contract. Each local image goes up
 * through upload, and the view hears back through uploadSuccess with both the local path and the
 * url. The entry itself is sent by createWorker, or by editWorker when an id is given. The view
 * has a single success callback, createWorkerSuccess, which carries the server JSON.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

/**
 * Pairs the presenter and view for creating or editing a volunteer entry.
 */
public interface WorkerCreateContract {
    abstract class Presenter extends BasePresenter<WorkerCreateContract.View> {
        protected abstract void createWorker(String room_type_ids, String work_items_ids, String city, String area,
                                             String work_per_day_hour, String salary_per_hour, String sex_preference,
                                             String work_time_ids, String rent_type, String description, String pics);

        /**
         * Takes the id to edit plus the same arguments as createWorker.
         */
        protected abstract void editWorker(String id, String room_type_ids, String work_items_ids, String city, String area,
                                           String work_per_day_hour, String salary_per_hour, String sex_preference,
                                           String work_time_ids, String rent_type, String description, String pics);

        /**
         * The url returns with this same path, so the view can match replies from several uploads.
         */
        protected abstract void upload(String filePath);
    }

    interface View extends BaseView {
        /**
         * Gets the server's JSON reply as it stands, whether the entry was created or edited.
         */
        void createWorkerSuccess(JSONObject json);

        void uploadSuccess(String path, String url);
    }
}
