/*
 * Creates or edits a group and uploads the images it uses, posting each request asynchronously and
 * reporting back to the attached view. createTeam and editTeam send the same fourteen form fields,
 * with editTeam adding an id. Both hand the raw status and message to the view's
 * createTeamSuccess, so the view decides between success and failure. upload sends one file and
 * returns both the local path and the server path to the view. Every call shows the loading dialog
 * first and closes it on each outcome.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.TeamCreateContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamCreatePresenter extends TeamCreateContract.Presenter{

    public static TeamCreatePresenter getPresenter() {
        return new TeamCreatePresenter();
    }

    @Override
    public void createTeam(String name, String city, String area, String scale, String sex_preference, String min_age, String max_age, String residence_tags_ids, String nature_type, String description, String environment_pics, String prove_pics, String tags_ids, String cover_img) {
        mView.showLoading();
        Map<String,String> params=new HashMap<>();
        params.put("name",name);
        params.put("city",city);
        params.put("area",area);
        // Unlike the list filter in RequestsPresenter, scale is sent whole here, not split at a
        // hyphen.
        params.put("scale",scale);
        params.put("sex_preference",sex_preference);
        params.put("min_age",min_age);
        params.put("max_age",max_age);
        params.put("residence_tags_ids",residence_tags_ids);
        params.put("nature_type",nature_type);
        params.put("description",description);
        // environment_pics and prove_pics are single strings passed on unchanged; any joining of
        // several pictures happens before this call.
        params.put("environment_pics",environment_pics);
        params.put("prove_pics",prove_pics);
        params.put("tags_ids",tags_ids);
        params.put("cover_img",cover_img);
        OkUtil.postAsyn("https://api.backend.example/api/agedness_group/Index/add",params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if(mView!=null){
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String response, int status, String msg, String token, JSONObject data, JSONArray datas) {
                if(mView!=null){
                    mView.closeDialog();
                    // Every reply, including failures, reaches the view as status and message with
                    // no status check here, so the view must test the status itself.
                    mView.createTeamSuccess(msg,status);
                }
            }
        });
    }

    @Override
    public void editTeam(String id,String name, String city, String area, String scale, String sex_preference, String min_age, String max_age, String residence_tags_ids, String nature_type, String description, String environment_pics, String prove_pics, String tags_ids, String cover_img) {
        mView.showLoading();
        Map<String,String> params=new HashMap<>();
        // Only this id field and the endpoint differ from createTeam; the other fourteen fields
        // are the same.
        params.put("id",id);
        params.put("name",name);
        params.put("city",city);
        params.put("area",area);
        params.put("scale",scale);
        params.put("sex_preference",sex_preference);
        params.put("min_age",min_age);
        params.put("max_age",max_age);
        params.put("residence_tags_ids",residence_tags_ids);
        params.put("nature_type",nature_type);
        params.put("description",description);
        params.put("environment_pics",environment_pics);
        params.put("prove_pics",prove_pics);
        params.put("tags_ids",tags_ids);
        params.put("cover_img",cover_img);
        OkUtil.postAsyn("https://api.backend.example/api/agedness_group/Index/edit",params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if(mView!=null){
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String response, int status, String msg, String token, JSONObject data, JSONArray datas) {
                if(mView!=null){
                    mView.closeDialog();
                    // Edits reuse createTeamSuccess, so the view handles a create reply and an
                    // edit reply the same way unless it tracks which one it sent.
                    mView.createTeamSuccess(msg,status);
                }
            }
        });
    }

    @Override
    public void upload(final String path) {
        mView.showLoading();
        // No extra fields are added, so the file goes with an empty field map.
        HashMap<String, String> map = new HashMap<>();
        try {
            OkUtil.postAsyn("https://api.backend.example/api/user/upload/one", new OkUtil.ResultCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    if (mView != null) {
                        mView.closeDialog();
                        mView.showToast(CsUtil.getString(R.string.netnone));
                    }
                }

                @Override
                public void onResponse(String response, int status, String msg, String token, JSONObject data, JSONArray datas) {
                    if (mView != null) {
                        mView.closeDialog();
                        if (status == 0) {
                            // The final local path is captured by the callback and passed back
                            // with the server filepath, so the view gets both the path it picked
                            // and the stored path from data.filepath for the same file.
                            mView.uploadSuccess(path,data.optString("filepath"));
                        } else if (!TextUtils.isEmpty(msg)) {
                            mView.showToast(msg);
                        }
                    }
                }
            }, (new File(path)), "file", map);
        } catch (IOException e) {
            // If the upload request cannot be built, no callback runs, so the dialog is closed
            // here and the service-error text is shown.
            mView.closeDialog();
            mView.showToast(CsUtil.getString(R.string.seviceerror));
        }
    }
}
