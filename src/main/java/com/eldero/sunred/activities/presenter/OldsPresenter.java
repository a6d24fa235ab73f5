/*
 * Fetches a list of categories and then paged items within a category from the server, and hands
 * each reply to the attached view. Both requests follow the same steps: show loading, post form
 * parameters asynchronously, then in the callback close the dialog. When code is 0 the payload is
 * passed on; otherwise the server's message is shown. A transport failure shows a fixed string
 * resource instead.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.OldsContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OldsPresenter extends OldsContract.Presenter{
    /**
     * Returns a fresh instance on each call, so no instance is shared between callers.
     */
    public static OldsPresenter getPresenter(){
        return new OldsPresenter();
    }



    @Override
    public void getType() {
        // mView is used here without a null check, so a view must be attached before calling; the
        // callbacks below do check it because they run later.
        mView.showLoading();
        Map<String, String> params = new HashMap<String, String>();
        OkUtil.postAsyn("https://api.app.example/api/pension_knowledge/index/get_type", params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if(mView != null){
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String response, int code, String msg, String result, JSONObject data, JSONArray array) {
                if(mView != null){
                    mView.closeDialog();
                    if(code == 0){
                        // The categories arrive in the array argument, not in the data object.
                        mView.getTypeSuccess(array);
                    }else{
                        if(!TextUtils.isEmpty(msg)){
                            mView.showToast(msg);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void getList(int page,String tid) {
        mView.showLoading();
        Map<String, String> params = new HashMap<String, String>();
        // page is sent as its decimal text, so page 3 becomes "3"; tid is sent as given.
        params.put("page", page + "");
        params.put("tid", tid);
        OkUtil.postAsyn("https://api.app.example/api/pension_knowledge/index/index", params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if(mView != null){
                    mView.closeDialog();
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String response, int code, String msg, String result, JSONObject data, JSONArray array) {
                if(mView != null){
                    mView.closeDialog();
                    if(code == 0){
                        // Unlike getType, the paged result is passed on as the data object.
                        mView.getListSuccess(data);
                    }else{
                        // When the message is empty or null, the failure gives no notice beyond
                        // the closed dialog.
                        if(!TextUtils.isEmpty(msg)){
                            mView.showToast(msg);
                        }
                    }
                }
            }
        });
    }
}
