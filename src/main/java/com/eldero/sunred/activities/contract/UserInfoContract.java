/*
 * Fetches a user by id and a paged quan list, plus add and zan by id. The View declares info, quan
 * and add success methods, and none for zan.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface UserInfoContract {
    abstract class Presenter extends BasePresenter<UserInfoContract.View> {
        protected abstract void getUserInfo(String id);

        protected abstract void getUserQuan(int page, String id);

        protected abstract void add(String id);

        protected abstract void zan(String id);
    }

    interface View extends BaseView {
        void getUserInfoSuccess(JSONObject result);

        void getUserQuanSuccess(JSONObject result);

        void addSuccess();
    }
}
