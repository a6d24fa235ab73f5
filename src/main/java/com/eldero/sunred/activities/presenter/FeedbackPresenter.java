/*
 * Posts user feedback text and can upload a file as a multipart request. feedback sends the text
 * as a single content field and calls feedbackSuccess on errcode 0. upload posts the file with no
 * extra fields. Both open the loading dialog, and each callback returns early when mView is null
 * and otherwise closes it; transport errors show the no-network string and server errors show the
 * server's message.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.FeedbackContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackPresenter extends FeedbackContract.Presenter {
    /**
     * Builds a new instance on every call.
     */
    public static FeedbackPresenter getPresenter() {
        return new FeedbackPresenter();
    }

    @Override
    public void feedback(String content) {
        mView.showLoading();
        Map<String, String> m = new HashMap<>();
        // The text is sent as given; this method does not check it for null or empty.
        m.put("content", content);
        OkUtil.postAsyn("https://api.app-server.example/api/customer_service/feedback/add", m, new OkUtil.ResultCallback() {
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
                // Success and failure are exclusive: the message is toasted only when errcode is
                // non-zero.
                if (errcode == 0) {
                    mView.feedbackSuccess();
                } else if (!TextUtils.isEmpty(errmsg)) {
                    mView.showToast(errmsg);
                }
            }
        });
    }


    public void upload(String file) {
        mView.showLoading();
        // No extra form fields; the file goes under the part name "file".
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
                        responseObj.optJSONObject("filepath");
                    } else if (!TextUtils.isEmpty(errmsg)) {
                        mView.showToast(errmsg);
                    }
                }
            }, new File(file), "file", paramsMap);
        } catch (IOException e) {
            // The IOException comes synchronously from building the request, so no callback will
            // fire; the dialog is closed here and a service-error toast replaces the no-network
            // one.
            mView.closeDialog();
            mView.showToast(CsUtil.getString(R.string.seviceerror));
        }
    }
}
