/*
 * A paged list fetch where the url is a parameter rather than fixed in the signature. Results come
 * to the View as a JSONObject.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface UrlContract {
    abstract class Presenter extends BasePresenter<UrlContract.View> {
        protected abstract void getList(String url, int pageId);
    }

    interface View extends BaseView {
        void getListSuccess(JSONObject result);
    }
}
