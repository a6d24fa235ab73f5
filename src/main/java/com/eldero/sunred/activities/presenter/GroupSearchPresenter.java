/*
 * Runs a keyword, tag and city search page by page, and sends a join request for a chosen group.
 * The search shows no loading dialog, so its callbacks only relay data or toast a message. The
 * join request opens a dialog and closes it in both callbacks, toasting any non-empty message
 * before it checks the code.
 */
package com.eldero.sunred.activities.presenter;

import android.text.TextUtils;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.GroupSearchContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupSearchPresenter extends GroupSearchContract.Presenter {

    public static GroupSearchPresenter getPresenter() {
        return new GroupSearchPresenter();
    }

    @Override
    public void getInfo(String url, String keywords, String tags_ids, String city_id, int page) {
        // All four criteria are always sent as keys, so the caller decides what an unused filter
        // holds. The page is stringified, for example 1 becomes "1".
        Map<String,String> maps = new HashMap<>();
        maps.put("keywords",keywords);
        maps.put("tags_ids",tags_ids);
        maps.put("city_id",city_id);
        maps.put("page",""+page);
        OkUtil.postAsyn(url, maps, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // closeDialog is not called here because getInfo never opened one.
                if (mView != null){
                    mView.showToast(CsUtil.getString(R.string.netnone));
                }
            }

            @Override
            public void onResponse(String result, int code, String msg, String data, JSONObject dataObject, JSONArray dataArray) {
                if (mView != null){
                    // Success delivers the whole data object rather than an array, so paging
                    // details stay inside it for the view to read.
                    if (code == 0){
                        mView.getInfoSuccess(dataObject);
                    }else if (!TextUtils.isEmpty(msg)){
                        mView.showToast(msg);
                    }
                }
            }
        });
    }

    @Override
    public void add(String id) {
        mView.showLoading();
        Map<String,String> maps = new HashMap<>();
        // The caller's id is sent under the key group_id.
        maps.put("group_id",id);
        OkUtil.postAsyn("https://api.app.example/api/group/index/apply", maps, new OkUtil.ResultCallback() {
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
                    // The server message is toasted first on both success and failure, and then
                    // addSuccess follows only for code 0.
                    if (!TextUtils.isEmpty(msg)){
                        mView.showToast(msg);
                    }
                    if (code == 0){
                        mView.addSuccess();
                    }
                }
            }
        });
    }
}
