/*
 * Sets tags from one string and declares a no-argument setInfoSuccess on the View.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

public interface TagContract {
    abstract class Presenter extends BasePresenter<TagContract.View> {
        protected abstract void setInfo(String tags);
    }

    interface View extends BaseView {
        void setInfoSuccess();
    }
}
