/*
 * Upload and submit, where submit takes eight strings in the order title, desc, image, createTime,
 * deadline, address, tags, phone. submitSuccess carries an int status with a JSONObject, and
 * uploadSuccess takes url then filename.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface TravelCreateContract {
    abstract class Presenter extends BasePresenter<TravelCreateContract.View> {
        protected abstract void upload(String filePath);

        protected abstract void submit(
                String title,
                String desc,
                String image,
                String createTime,
                String deadline,
                String address,
                String tags,
                String phone);
    }

    interface View extends BaseView {
        void submitSuccess(int status, JSONObject result);

        void uploadSuccess(String url, String filename);
    }
}
