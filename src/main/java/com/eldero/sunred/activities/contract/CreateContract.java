/*
 * Pairs an abstract Presenter, typed by this contract's View through BasePresenter, with a View
 * interface. Presenter operations are protected abstract, so a subclass must supply them, and only
 * subclasses or this package may call them.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

public interface CreateContract {
    abstract class Presenter extends BasePresenter<CreateContract.View> {
        protected abstract void upload(String file);

        /**
         * All five values are plain strings, including both times, so any date formatting is done
         * before the call.
         */
        protected abstract void create(
                String name,
                String desc,
                String image,
                String createTime,
                String deadline);
    }

    interface View extends BaseView {
        void uploadSuccess(String path, String url);

        void createSuccess();
    }
}
