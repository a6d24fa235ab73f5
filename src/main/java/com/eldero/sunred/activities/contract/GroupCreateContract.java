/*
 * Declares an upload and two group writes. createGroup and editGroup take the same seven strings
 * in the same order, and editGroup appends groupId as its last argument.
 */
package com.eldero.sunred.activities.contract;

import com.eldero.sunred.app.BasePresenter;
import com.eldero.sunred.app.BaseView;

public interface GroupCreateContract {
    abstract class Presenter extends BasePresenter<GroupCreateContract.View> {
        protected abstract void upload(String filePath);

        /**
         * memberList and tags are single strings, so any list of members or tags is joined into
         * one string before the call.
         */
        protected abstract void createGroup(
                String name,
                String image,
                String details,
                String memberList,
                String provider,
                String city,
                String tags);

        protected abstract void editGroup(
                String name,
                String image,
                String details,
                String memberList,
                String provider,
                String city,
                String tags,
                String groupId);
    }

    /**
     * The View declares only createGroupSuccess and no edit-specific method, so an implementation
     * running editGroup has no separate success method in this contract.
     */
    interface View extends BaseView {
        void uploadSuccess(String path, String fileName);

        void createGroupSuccess();
    }
}
