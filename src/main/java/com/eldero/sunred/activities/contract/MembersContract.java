/*
 * Member list, delete and invite operations keyed by an id, with View methods for list success,
 * list error and two deleteSuccess overloads.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface MembersContract {
    abstract class Presenter extends BasePresenter<MembersContract.View> {
        protected abstract void getList(String id);

        protected abstract void delete(String id, String user_id);

        protected abstract void invite(String id, String phone);
    }

    interface View extends BaseView {
        void getListSuccess(JSONObject result);

        void getListError();

        /**
         * deleteSuccess is overloaded, with this form taking a type string and the other none, so
         * a View implementation must provide both.
         */
        void deleteSuccess(String type);

        void deleteSuccess();
    }
}
