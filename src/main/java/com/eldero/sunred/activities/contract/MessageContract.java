/*
 * A paged message list, an agree by id, and a delete. delete takes no argument, unlike the other
 * operations, and the View declares list and delete success methods.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface MessageContract {
    abstract class Presenter extends BasePresenter<MessageContract.View> {
        protected abstract void getMessageList(int pageId);

        protected abstract void agree(String id);

        protected abstract void delete();
    }

    interface View extends BaseView {
        void getMessageListSuccess(JSONObject result);

        void deleteSuccess();
    }
}
