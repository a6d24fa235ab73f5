/*
 * Pairs an abstract Presenter with the View it is typed by. getInfo and deleteThis are keyed by an
 * id plus a provider string, while add needs only the id; each has its own no-result or JSONObject
 * View method.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface DetailContract {
    abstract class Presenter extends BasePresenter<DetailContract.View> {
        protected abstract void getInfo(String id, String provider);

        protected abstract void deleteThis(String id, String provider);

        protected abstract void add(String id);
    }

    interface View extends BaseView {
        void getInfoSuccess(JSONObject result);

        void deleteThisSuccess();

        void addSuccess();
    }
}
