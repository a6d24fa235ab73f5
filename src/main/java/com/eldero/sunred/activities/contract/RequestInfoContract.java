/*
 * Declares team info by id and type, a paged team quan list, and zan, add, delete and deleteThis,
 * each on a single id. The View declares methods for info, quan, add and deleteThis results.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface RequestInfoContract {
    abstract class Presenter extends BasePresenter<RequestInfoContract.View> {
        protected abstract void getTeamInfo(String id, String type);

        protected abstract void getTeamQuan(int page, String id);

        protected abstract void zan(String id);

        protected abstract void add(String id);

        /**
         * delete and deleteThis both take one id string, so nothing in the types tells them apart,
         * and callers must choose by name.
         */
        protected abstract void delete(String id);

        protected abstract void deleteThis(String id);
    }

    interface View extends BaseView {
        void getTeamInfoSuccess(JSONObject result);

        void getTeamQuanSuccess(JSONObject result);

        void addSuccess();

        void deleteThisSuccess();
    }
}
