/*
 * Saves the profile form and uploads profile images. setMyInfo strips a fixed upload-host prefix
 * from the photo value, maps its fifteen arguments onto the server's field names and posts them;
 * upload sends one file as multipart and returns its server path. On a profile save, errcode 10001
 * clears the stored login state through KeyBean instead of reporting success. Each callback
 * returns early if mView is null and otherwise closes the loading dialog before reporting.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.EditDataContract;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditDataPresenter extends EditDataContract.Presenter {
    public static EditDataPresenter getPresenter() {
        return new EditDataPresenter();
    }

    @Override
    public void setMyInfo(String username, String age, String sex, String jyname,
                          String roomid, String houseid,
                          String lable, String like_song, String like_music, String like_pic,
                          String like_book, String like_travel_country, String thLabel,
                          String xzname, String filename) {
        // String.replace removes every occurrence of the prefix, so prefix + "a.jpg" is sent as
        // "a.jpg"; null, empty or prefix-free values pass through unchanged.
        String fileurl = filename;
        if (!TextUtils.isEmpty(fileurl) && fileurl.contains("http://test.upload-server.example/upload/")) {
            fileurl = filename.replace("http://test.upload-server.example/upload/", "");
        }
        mView.showLoading();
        Map<String, String> m = new HashMap<>();
        m.put("user_nickname", username);
        // The age argument is sent under the birthday key.
        m.put("birthday", age);
        m.put("sex", sex);
        // Several arguments go out under differently named keys: jyname as highest_education_id,
        // roomid and houseid as the two city ids, lable as signature, thLabel as tags_ids and
        // xzname as profession_id.
        m.put("highest_education_id", jyname);
        m.put("cz_city_id", roomid);
        // Both area ids are always sent as empty strings; only the city ids come from the caller.
        m.put("cz_area_id", "");
        m.put("home_city_id", houseid);
        m.put("home_area_id", "");
        m.put("signature", lable);
        m.put("like_song", like_song);
        m.put("like_music", like_music);
        m.put("profession_id", xzname);
        m.put("like_pic", like_pic);
        m.put("like_book", like_book);
        m.put("like_travel_country", like_travel_country);
        m.put("tags_ids", thLabel);
        m.put("photos", fileurl);
        OkUtil.postAsyn("https://api.app-server.example/api/user/profile/userInfo", m, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (null == mView) {
                    return;
                }
                mView.closeDialog();
                mView.showToast(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String url, int errcode, String errmsg, String res
                    , JSONObject responseObj, JSONArray responseArr) {
                if (null == mView) {
                    return;
                }
                mView.closeDialog();
                if (errcode == 0) {
                    // The view gets errcode, which is always 0 at this point, together with the
                    // raw response object.
                    mView.setMyInfoSuccess(errcode, responseObj);
                } else if (errcode == 10001) {
                    // Only the login flag changes here; no view callback runs for this code beyond
                    // the toast below.
                    KeyBean.setLoginState(false);
                }
                // The message is toasted for every non-zero code that carries one, including
                // 10001, and never on success.
                if (errcode != 0 && !TextUtils.isEmpty(errmsg)) {
                    mView.showToast(errmsg);
                }
            }
        });
    }

    @Override
    public void upload(String file) {
        mView.showLoading();
        final HashMap<String, String> paramsMap = new HashMap<>();
        try {
            OkUtil.postAsyn("https://api.app-server.example/api/user/upload/one", new OkUtil.ResultCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    if (null == mView) {
                        return;
                    }
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }

                @Override
                public void onResponse(String url, int errcode, String errmsg, String res
                        , JSONObject responseObj, JSONArray responseArr) {
                    if (null == mView) {
                        return;
                    }
                    mView.closeDialog();
                    if (errcode == 0) {
                        // Returns the caller's local path with the server path; optString gives ""
                        // when filepath is absent.
                        mView.uploadSuccess(file, responseObj.optString("filepath"));
                    } else if (!TextUtils.isEmpty(errmsg)) {
                        mView.showToast(errmsg);
                    }
                }
            }, new File(file), "file", paramsMap);
        } catch (IOException e) {
            mView.showToast(CsUtil.getString(R.string.seviceerror));
        }
    }

}
