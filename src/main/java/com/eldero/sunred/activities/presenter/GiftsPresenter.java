/*
 * Posts a page number to a caller-supplied URL and relays the outcome to the attached view. A
 * loading dialog opens first and both callbacks close it. A code of 0 delivers the response array,
 * and any other result shows a toast.
 */
package com.eldero.sunred.activities.presenter;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.GiftsContract;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftsPresenter extends GiftsContract.Presenter {

    public static GiftsPresenter getPresenter() {
        return new GiftsPresenter();
    }

    @Override
    public void getList(String url, int page) {
        // The view is null-checked here and in both callbacks, so the request still runs when no
        // view is attached.
        if (mView != null){
            mView.showLoading();
        }
        Map<String,String> maps = new HashMap<>();
        // The page goes as text, so page 3 is sent as "3".
        maps.put("page",""+page);
        OkUtil.postAsyn(url, maps, new OkUtil.ResultCallback() {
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
                        mView.getListSuccess(dataArray);
                    }else {
                        // No emptiness check is made here, so an empty server message still
                        // reaches showToast.
                        mView.showToast(msg);
                    }
                }
            }
        });
    }
}
