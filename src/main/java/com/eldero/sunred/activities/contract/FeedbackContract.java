/*
 * A single presenter operation taking free-form content text, paired with a no-argument
 * feedbackSuccess on the View.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

public interface FeedbackContract {
    abstract class Presenter extends BasePresenter<FeedbackContract.View> {
        protected abstract void feedback(String content);
    }

    interface View extends BaseView {
        void feedbackSuccess();
    }
}
