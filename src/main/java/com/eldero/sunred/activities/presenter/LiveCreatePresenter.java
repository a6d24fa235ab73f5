/*
 * Loads the room-type options, creates or edits a rental listing, and uploads single files for the
 * listing's photos. Each method opens a loading dialog, posts a form asynchronously and closes the
 * dialog in every callback. Room types are written to shared preferences instead of being handed
 * to the view, so screens read them back from storage. Create and edit send the same form fields,
 * with edit adding the listing id, and both report success through createLiveSuccess. Upload
 * returns the server path of the stored file for later inclusion in the pics fields.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.LiveCreateContract;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveCreatePresenter extends LiveCreateContract.Presenter {

    public static LiveCreatePresenter getPresenter() {
        return new LiveCreatePresenter();
    }

    @Override
    public void getRoomType() {
        // mView is used without a null check here, so the view must be attached before this call.
        mView.showLoading();
        // The map stays empty because this request needs no parameters, but an empty form is still
        // posted.
        Map<String,String> maps = new HashMap<>();
        OkUtil.postAsyn("https://api.app.example/api/love_rent/index/get_room_type", maps, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (mView != null){
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String result, int code, String msg, String data, JSONObject dataObject, JSONArray dataArray) {
                if (mView != null){
                    mView.closeDialog();
                    if (code == 0){
                        // The raw data string is stored unparsed under KeyBean.use_room, and the
                        // view gets no success callback, only the closed dialog. A later read of
                        // that key sees this response until it is fetched again.
                        SharedpUtil.putString(KeyBean.use_room,data);
                    }else if (!TextUtils.isEmpty(msg)){
                        // Failure with an empty message closes the dialog silently.
                        mView.showToast(msg);
                    }
                }
            }
        });
    }

    @Override
    public void createLive(String room_type, String rent_type, String environment_pics,
                           String title, String city, String area,
                           String room_num, String hall_num, String toilet_num, String room_area,
                           String sex_preference, String checkin_time, String hourly_pay, String work_time_ids, String work_per_day_hour,
                           String rent_money, String description, String remark, String prove_pics) {
        // The view must be attached, since it is used before any null check.
        mView.showLoading();
        Map<String,String> maps = new HashMap<>();
        // Every argument becomes a form field of the same name, counts and amounts included, all
        // as strings. The environment_pics and prove_pics fields are expected to hold paths
        // returned by upload.
        maps.put("room_type",room_type);
        maps.put("rent_type",rent_type);
        maps.put("environment_pics",environment_pics);
        maps.put("title",title);
        maps.put("city",city);
        maps.put("area",area);
        maps.put("room_num",room_num);
        maps.put("hall_num",hall_num);
        maps.put("toilet_num",toilet_num);
        maps.put("room_area",room_area);
        maps.put("sex_preference",sex_preference);
        maps.put("checkin_time",checkin_time);
        maps.put("hourly_pay",hourly_pay);
        maps.put("work_time_ids",work_time_ids);
        maps.put("work_per_day_hour",work_per_day_hour);
        maps.put("rent_money",rent_money);
        maps.put("description",description);
        maps.put("remark",remark);
        maps.put("prove_pics",prove_pics);
        OkUtil.postAsyn("https://api.app.example/api/love_rent/index/add_rent", maps, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (mView != null){
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String result, int code, String msg, String data, JSONObject dataObject, JSONArray dataArray) {
                if (mView != null){
                    mView.closeDialog();
                    // The toast comes before the code check, so on success the user can see the
                    // server's message and the view is still notified.
                    if (!TextUtils.isEmpty(msg)){
                        mView.showToast(msg);
                    }
                    if (code == 0){
                        mView.createLiveSuccess();
                    }
                }
            }
        });
    }

    @Override
    public void editLive(String id, String room_type, String rent_type, String environment_pics, String title, String city, String area,
                         String room_num, String hall_num, String toilet_num, String room_area,
                         String sex_preference, String checkin_time, String hourly_pay, String work_time_ids, String work_per_day_hour,
                         String rent_money, String description, String remark, String prove_pics) {
        // Edit repeats the create form and puts the listing id first. It also reports through
        // createLiveSuccess, so the view cannot tell the two outcomes apart by callback.
        mView.showLoading();
        Map<String,String> maps = new HashMap<>();
        maps.put("id",id);
        maps.put("room_type",room_type);
        maps.put("rent_type",rent_type);
        maps.put("environment_pics",environment_pics);
        maps.put("title",title);
        maps.put("city",city);
        maps.put("area",area);
        maps.put("room_num",room_num);
        maps.put("hall_num",hall_num);
        maps.put("toilet_num",toilet_num);
        maps.put("room_area",room_area);
        maps.put("sex_preference",sex_preference);
        maps.put("checkin_time",checkin_time);
        maps.put("hourly_pay",hourly_pay);
        maps.put("work_time_ids",work_time_ids);
        maps.put("work_per_day_hour",work_per_day_hour);
        maps.put("rent_money",rent_money);
        maps.put("description",description);
        maps.put("remark",remark);
        maps.put("prove_pics",prove_pics);
        // Only the endpoint differs from create, and both callbacks behave the same way.
        OkUtil.postAsyn("https://api.app.example/api/love_rent/index/edit_rent", maps, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (mView != null){
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String result, int code, String msg, String data, JSONObject dataObject, JSONArray dataArray) {
                if (mView != null){
                    mView.closeDialog();
                    if (!TextUtils.isEmpty(msg)){
                        mView.showToast(msg);
                    }
                    if (code == 0){
                        mView.createLiveSuccess();
                    }
                }
            }
        });
    }

    @Override
    public void upload(final String filepath) {
        mView.showLoading();
        // No extra fields are sent, so the request carries only the file under the part name
        // "file".
        HashMap<String, String> params = new HashMap<>();
        try {
            OkUtil.postAsyn("https://api.app.example/api/user/upload/one", new OkUtil.ResultCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    if (mView != null){
                        mView.closeDialog();
                        mView.showToast(CsUtil.getString(R.string.netnone));
                    }
                }

                @Override
                public void onResponse(String result, int code, String msg, String data, JSONObject dataObject, JSONArray dataArray) {
                    if (mView != null){
                        mView.closeDialog();
                        if (code == 0){
                            // The original local path is returned together with the server's
                            // "filepath" value, which lets the view match an answer to one of
                            // several pending uploads. A missing key yields an empty string.
                            mView.uploadSuccess(filepath,dataObject.optString("filepath"));
                        }else if (!TextUtils.isEmpty(msg)){
                            mView.showToast(msg);
                        }
                    }
                }
            }, new File(filepath), "file", params);
        } catch (IOException e) {
            // The IOException is raised while the upload is being prepared, before any callback
            // fires, so the dialog is closed here and a service-error string is shown.
            mView.closeDialog();
            mView.showToast(CsUtil.getString(R.string.seviceerror));
        }
    }

}
