package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

/**
 * Pairs the presenter and view for creating or editing a collective.
 */
public interface TeamCreateContract {
    abstract class Presenter extends BasePresenter<TeamCreateContract.View> {
        /**
         * editTeam takes these fields in the same order after its id, so a new field must be added
         * to both in the same place.
         */
        protected abstract void createTeam(String name, String city, String area, String scale,
                                           String sex_preference, String min_age, String max_age,
                                           String residence_tags_ids, String nature_type, String description,
                                           String environment_pics, String prove_pics, String tags_ids,
                                           String cover_img);

        /**
         * Takes the id to edit plus the same arguments as createTeam.
         */
        protected abstract void editTeam(String id, String name, String city, String area, String scale,
                                         String sex_preference, String min_age, String max_age,
                                         String residence_tags_ids, String nature_type, String description,
                                         String environment_pics, String prove_pics, String tags_ids,
                                         String cover_img);

        /**
         * One file per call; the view learns the stored url through uploadSuccess with the same
         * local path.
         */
        protected abstract void upload(String path);
    }

    /**
     * Creation and editing report through createTeamSuccess, which also carries failure codes.
     */
    interface View extends BaseView {
        /**
         * Gives the server message and code, whatever the code.
         */
        void createTeamSuccess(String msg, int code);

        /**
         * The local path lets the view put the url in the right slot, such as a cover or a proof
         * picture.
         */
        void uploadSuccess(String path, String url);
    }
}
