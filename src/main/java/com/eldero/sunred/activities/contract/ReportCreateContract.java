/*
 * An upload, a report built from obj_id, obj_type, cat_id, desc and image strings, and
 * getReportList. The View receives the list as a JSONArray and has no-argument reportSuccess.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONArray;

public interface ReportCreateContract {
    abstract class Presenter extends BasePresenter<ReportCreateContract.View> {
        protected abstract void upload(String filePath);

        /**
         * All five report values are strings in a fixed order, so swapping obj_id and cat_id, for
         * example, still compiles.
         */
        protected abstract void report(String obj_id, String obj_type, String cat_id, String desc, String image);

        protected abstract void getReportList();
    }

    interface View extends BaseView {
        void uploadSuccess(String path, String name);

        void reportSuccess();

        void getReportListSuccess(JSONArray result);
    }
}
