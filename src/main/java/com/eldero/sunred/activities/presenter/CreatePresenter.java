/*
 * Posts new entries for a create screen and uploads files for them. create turns its arguments
 * into form fields and posts them as one entry, and upload sends one local file as a multipart
 * request and hands the server's stored path back to the view. create does not call upload; it
 * sends whatever fileurl it is given. Each call opens the loading dialog first, and whichever
 * callback fires closes it. Transport failures show a fixed no-network string, while server
 * failures show the server's own message.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.CreateContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatePresenter extends CreateContract.Presenter {
    /**
     * Builds a new instance on every call; nothing is cached or shared between callers.
     */
    public static CreatePresenter getPresenter() {
        return new CreatePresenter();
    }

    @Override
    public void create(String relId, String title, String fileurl, String type, String name) {
        mView.showLoading();
        Map<String, String> m = new HashMap<>();
        // TextUtils.isEmpty treats null and "" alike, so either sends type 1 with no rel_id key;
        // any other value sends type 2 plus rel_id, e.g. relId "42" gives rel_id=42 and type=2.
        if (TextUtils.isEmpty(relId)) {
            m.put("type", "1");
        } else {
            m.put("rel_id", relId);
            m.put("type", "2");
        }
        m.put("content", title);
        m.put("attachment", fileurl);
        m.put("attachment_type", type);
        m.put("ext", name);
        OkUtil.postAsyn("https://api.app-server.example/api/dynamic/index/add", m, new OkUtil.ResultCallback() {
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

                // Returns before touching the view when mView is null, so no view method runs on a
                // null reference.
                if (null == mView) {
                    return;
                }
                mView.closeDialog();
                // The server message is toasted whenever present, even when errcode is 0, and
                // createSuccess then follows only for errcode 0.
                if (!TextUtils.isEmpty(errmsg)) {
                    mView.showToast(errmsg);
                }
                if (errcode == 0) {
                    mView.createSuccess();
                }
            }
        });
    }

    @Override
    public void upload(String file) {
        mView.showLoading();
        // No extra form fields go with the upload; the file itself travels under the part name
        // "file".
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
                        // Passes back the caller's local path together with the server path;
                        // optString yields "" when the response has no filepath field.
                        mView.uploadSuccess(file, responseObj.optString("filepath"));
                    } else if (!TextUtils.isEmpty(errmsg)) {
                        mView.showToast(errmsg);
                    }
                }
            }, new File(file), "file", paramsMap);
        } catch (IOException e) {
            // The IOException is thrown synchronously while the request is built, so no callback
            // will run and the dialog opened above has to be closed here, with a service-error
            // toast instead of the no-network one.
            mView.closeDialog();
            mView.showToast(CsUtil.getString(R.string.seviceerror));
        }
    }

}
