/*
 * Upload, submission and an info fetch, with submit overloaded with and without a trailing from
 * string. getInfoSuccess carries an int status with its JSONObject.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface RealnameContract {
    abstract class Presenter extends BasePresenter<RealnameContract.View> {
        protected abstract void upload(String file);

        /**
         * Both submit overloads are abstract, so a subclass must implement each one, even if one
         * simply delegates to the other.
         */
        protected abstract void submit(String id, String name, String idNo, String pics);

        /**
         * This overload adds the from value.
         */
        protected abstract void submit(String id, String name, String idNo, String pics, String from);

        protected abstract void getInfo();
    }

    interface View extends BaseView {
        void uploadSuccess(String path, String filename);

        void submitSuccess();

        void getInfoSuccess(int status, JSONObject result);
    }
}
