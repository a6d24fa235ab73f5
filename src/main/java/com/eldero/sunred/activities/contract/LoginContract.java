package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

/**
 * Pairs the presenter and view for code request, registration and login.
 */
public interface LoginContract {
    abstract class Presenter extends BasePresenter<LoginContract.View> {
        protected abstract void getCode(String phone);

        /**
         * Registration takes the phone, a password, the code received and an invite value.
         */
        protected abstract void register(String phone, String password, String code, String invite);

        protected abstract void login(String tel, String password);
    }

    /**
     * loginSuccess hands back the token for the session.
     */
    interface View extends BaseView {
        void getSuccess(String code);

        void loginSuccess(String token);
    }

}
