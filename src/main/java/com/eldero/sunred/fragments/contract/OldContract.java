/*
 * Pairs a view that receives news JSON with a presenter whose getNews call requests one page of
 * it.
 */
package com.eldero.sunred.fragments.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface OldContract {

    interface View extends BaseView {

        void getNewsSuccess(JSONObject data);

    }

    abstract class Presenter extends BasePresenter<View> {

        protected abstract void getNews(int page);

    }

}
