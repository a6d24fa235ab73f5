package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

/**
 * Pairs the presenter and view for editing one's own profile.
 */
public interface EditDataContract {
    /**
     * Each screen's presenter reaches the view only through mView, which is null once the screen
     * is destroyed.
     */
    abstract class Presenter extends BasePresenter<EditDataContract.View> {
        /**
         * Saves the profile; filename is the JSON text of the photo urls.
         */
        protected abstract void setMyInfo(String username, String age, String sex, String jyname,
                                          String roomid, String houseid,
                                          String lable, String like_song, String like_music, String like_pic,
                                          String like_book, String like_travel_country, String thLabel,
                                          String xzname, String filename);

        /**
         * Uploads one local image; uploadSuccess gives its url.
         */
        protected abstract void upload(String file);
    }

    interface View extends BaseView {
        /**
         * The view gets the server code with the reply object, so it decides itself what each code
         * means.
         */
        void setMyInfoSuccess(int code, JSONObject object);

        /**
         * Gives the local path and the uploaded url.
         */
        void uploadSuccess(String path, String url);
    }
}
