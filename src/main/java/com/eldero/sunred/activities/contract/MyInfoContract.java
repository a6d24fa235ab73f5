/*
 * An info fetch plus a paged list of quan entries filtered by type, with zan and delete each
 * acting on one quan_id. getMyInfoSuccess carries an int status with its JSONObject, while
 * getMyQuanSuccess carries only the JSONObject.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface MyInfoContract {
    abstract class Presenter extends BasePresenter<MyInfoContract.View> {
        protected abstract void getMyInfo();

        protected abstract void getMyQuan(int page_id, String type);

        protected abstract void zan(String quan_id);

        protected abstract void delete(String quan_id);
    }

    interface View extends BaseView {
        void getMyInfoSuccess(int status, JSONObject result);

        void getMyQuanSuccess(JSONObject result);

        void deleteSuccess();
    }
}
