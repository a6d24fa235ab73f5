/*
 * Receives WeChat payment results: onCreate and onNewIntent hand the delivered intent to the
 * IWXAPI, which calls back onReq or onResp. onResp turns a pay response's errCode into a message,
 * stores a pay flag in shared preferences when errCode is 0, shows a toast and finishes the
 * activity. A loading dialog is shown on every resume and dismissed in onDestroy.
 */
package com.eldero.sunred.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.eldero.cs.view.LoadDialog;
import com.eldero.sunred.R;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.utils.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 类描述：微信支付后返回界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    private IWXAPI api;
    private LoadDialog loadDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);
        ImageView wx = findViewById(R.id.wx_image);
        // The api must be created here, before handleIntent, because onNewIntent later reuses this
        // same instance.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so showLoading reuses the existing dialog rather than stacking new
        // ones.
        showLoading("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDialog();
    }

    /**
     * 加载框
     *
     * @param hint 提示文字，为空时不设置
     */
    public void showLoading(String hint) {
        // The dialog is created lazily, so its spinner colors are set only once per instance.
        if (loadDialog == null) {
            loadDialog = new LoadDialog(this);
            //设置旋转颜色
            loadDialog.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary);
        }
        if (!TextUtils.isEmpty(hint)) {
            loadDialog.setText(hint);
        }
        loadDialog.show();
    }

    /**
     * 关闭加载框
     */
    public void closeDialog() {
        if (loadDialog != null) {
            if (loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
            // Clearing the reference lets a later showLoading build a fresh dialog.
            loadDialog = null;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent delivered to this reused
        // activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    //微信发送的请求将回调到onReq方法，这里只记录日志
    @Override
    public void onReq(BaseReq req) {
        CsUtil.e("微信支付" + req.openId);
    }

    /**
     * 微信返回结果通知
     */
    @Override
    public void onResp(BaseResp resp) {
        CsUtil.e("微信支付" + resp.errStr + " 回复Code:" + resp.errCode);
        String result = "";
        // Only pay responses are mapped by errCode; any other response type yields 支付异常.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if(resp.errCode == 0) {
                // The flag is written only for errCode 0; for example, -2 gives 取消支付 and leaves
                // the flag untouched.
                SharedpUtil.putBoolean(KeyBean.pay,true);
                result = "支付成功";

            } else if(resp.errCode == -1){
                result = "支付失败";
            } else if(resp.errCode == -2){
                result = "取消支付";
            }else if(resp.errCode == -3){
                result = "发送失败";
            }else if(resp.errCode == -4){
                result = "认证失败";
            }else if(resp.errCode == -5){
                result = "不支持支付";
            }else {
                result = "支付成功";
            }
        } else {
            result = "支付异常";
        }
        // The branch is chosen by comparing message text, so any path that produced 支付成功 sets
        // result code 1236.
        if ("支付成功".equals(result)) {
            ToastUtil.showToastN(result, this);
            setResult(1236);
        } else {
            ToastUtil.showToastN(result, this);
        }
        // Every response ends the activity, and onDestroy then closes the loading dialog.
        finish();
    }
}
