/*
 * An upload, then a profile update through setInfo with seven strings that include image, gender
 * and birthday. uploadSuccess gets only a fileName, unlike the two-string form in other contracts.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

public interface SetMyInfoContract {
    abstract class Presenter extends BasePresenter<SetMyInfoContract.View> {

        protected abstract void upload(String filePath);

        /**
         * Birthday and gender are plain strings, so their format is whatever the caller passes.
         */
        protected abstract void setInfo(
                String name,
                String image,
                String gender,
                String birthday,
                String company,
                String occupation,
                String desc);
    }

    interface View extends BaseView {
        void uploadSuccess(String fileName);

        void setInfoSuccess();
    }
}
