/*
 * Eleven presenter operations over team ids, a group id, quan entries and users, paired with five
 * View methods. zan and delete act on a quan_id, while leaveThis, dismissThis and deleteThis each
 * take a plain id.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

import org.json.JSONObject;

public interface TeamInfoContract {
    abstract class Presenter extends BasePresenter<TeamInfoContract.View> {
        protected abstract void getTeamInfo(String teamId, String teamType);

        protected abstract void getGroupInfo(String teamId);

        protected abstract void getTeamQuan(int page, String teamId);

        /**
         * give takes a userId and a userNickname rather than a team id.
         */
        protected abstract void give(String userId, String userNickname);

        protected abstract void leaveThis(String id);

        protected abstract void dismissThis(String id);

        protected abstract void zan(String quan_id);

        protected abstract void delete(String quan_id);

        protected abstract void add(String teamId);

        protected abstract void deleteThis(String id);

        /**
         * addStatus takes the status as a string, so no set of allowed values is fixed by this
         * type.
         */
        protected abstract void addStatus(String teamId, String status);
    }

    interface View extends BaseView {
        void getTeamInfoSuccess(JSONObject result);

        void getTeamQuanSuccess(JSONObject result);

        void getGroupInfoSuccess(JSONObject result);

        void deleteThisSuccess();

        void addSuccess();
    }
}
