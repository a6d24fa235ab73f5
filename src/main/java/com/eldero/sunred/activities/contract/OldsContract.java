/*
 * A paged list filtered by channel and a type fetch. The list result comes to the View as a
 * JSONObject and the types as a JSONArray, so the two are read differently.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONArray;
import org.json.JSONObject;

public interface OldsContract {
    abstract class Presenter extends BasePresenter<OldsContract.View> {
        protected abstract void getList(int pageId, String channel);

        protected abstract void getType();
    }

    interface View extends BaseView {
        void getListSuccess(JSONObject result);

        void getTypeSuccess(JSONArray result);
    }
}
