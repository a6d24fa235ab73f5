/*
 * Declares getCode by phone, forget with phone, code and password, and cancel. The View receives
 * the code string through getSuccess and has a no-argument forgetSuccess.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

public interface ForgetContract {
    abstract class Presenter extends BasePresenter<ForgetContract.View> {
        protected abstract void getCode(String phone);

        protected abstract void forget(String phone, String code, String password);

        /**
         * cancel takes only a code, not the phone that getCode was given.
         */
        protected abstract void cancel(String code);
    }

    interface View extends BaseView {
        /**
         * Receives the code that was requested.
         */
        void getSuccess(String code);

        void forgetSuccess();
    }
}
