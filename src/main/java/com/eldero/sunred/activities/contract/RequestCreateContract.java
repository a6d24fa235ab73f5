/*
 * Create and edit operations plus an upload. editRequest takes the same eight strings as
 * createRequest in the same order and adds id last, and the View declares createRequestSuccess
 * with a JSONObject but no edit-specific method.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface RequestCreateContract {
    abstract class Presenter extends BasePresenter<RequestCreateContract.View> {
        /**
         * All eight fields are Strings, so argument order is the only guard against swapping, for
         * example, provider with address or createTime with deadline.
         */
        protected abstract void createRequest(
                String name,
                String desc,
                String image,
                String provider,
                String address,
                String createTime,
                String deadline,
                String tags);

        protected abstract void upload(String path);

        protected abstract void editRequest(String name,
                                            String desc,
                                            String image,
                                            String provider,
                                            String address,
                                            String createTime,
                                            String deadline,
                                            String tags,
                                            String id);
    }

    interface View extends BaseView {
        void createRequestSuccess(JSONObject result);

        /**
         * The parameter order here is url then filename, which differs from CreateContract, where
         * it is path then url.
         */
        void uploadSuccess(String url, String filename);
    }
}
