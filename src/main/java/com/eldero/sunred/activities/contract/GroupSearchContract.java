/*
 * A filtered, paged search and an add by id. getInfo takes status, to, from and keyword strings
 * plus an int pageId, and the View takes a JSONObject result or a no-argument addSuccess.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface GroupSearchContract {
    abstract class Presenter extends BasePresenter<GroupSearchContract.View> {
        protected abstract void getInfo(String status,
                                        String to,
                                        String from,
                                        String keyword,
                                        int pageId);

        protected abstract void add(String id);
    }

    interface View extends BaseView {
        void getInfoSuccess(JSONObject result);

        void addSuccess();
    }
}
