/*
 * A detail fetch paged by pageId, a comment, a comment delete and a zan. The View declares success
 * methods for detail, delete and zan, but none for comment.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface QuanDetailContract {
    abstract class Presenter extends BasePresenter<QuanDetailContract.View> {
        protected abstract void getDetail(String id, int pageId);

        /**
         * parent_id is a third string after the id and the text, so argument order alone keeps it
         * apart from them.
         */
        protected abstract void comment(String id, String text, String parent_id);

        protected abstract void delete(String comment_id);

        protected abstract void zan(String id);
    }

    interface View extends BaseView {
        void getDetailSuccess(JSONObject result);

        void deleteSuccess();

        void zanSuccess();
    }
}
