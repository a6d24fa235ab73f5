/*
 * Shows the payment screen for an existing order and pays it through WeChat (type 2, the default)
 * or Alipay (type 1). The order id comes from the launching intent. Every onResume asks the
 * presenter for the order detail, which fills in the amounts and jumps to OrderInfoActivity when
 * the server status is "1". Submit checks that the chosen client app is installed, then asks the
 * presenter for a payment string, and paySuccess hands that string to the matching SDK. The
 * KeyBean.pay preference links these steps: it is cleared on create and on an unpaid detail, set
 * by an Alipay "9000" result, and checked in onResume to move on to the order info page.
 */
package com.eldero.sunred.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.OrderPayContract;
import com.eldero.sunred.activities.presenter.OrderPayPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.beans.PayResult;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;

import java.util.Map;

import org.json.JSONObject;

/**
 * 订单支付页，内有微信和支付宝
 */
public class OrderPayActivity extends BaseActivity<OrderPayPresenter> implements View.OnClickListener, OrderPayContract.View {
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.pay_ali)
    TextView pay_ali;
    @ViewInject(R.id.pay_wx)
    TextView pay_wx;

    @ViewInject(R.id.pay_submit)
    TextView pay_submit;

    @ViewInject(R.id.pay_money)
    TextView pay_money;
    @ViewInject(R.id.pay_total)
    TextView pay_total;
    @ViewInject(R.id.pay_kou)
    TextView pay_kou;


    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    String order_id;
    /**
     * showView and paySuccess branch on this value, and submit sends it to the presenter as "1" or
     * "2".
     */
    private int type = 2;//1支付宝，2微信

    private boolean ispay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderpay);
        ViewUtils.inject(this);//初始化控件
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        // Clears any paid flag left from an earlier payment so onResume does not redirect at once.
        SharedpUtil.putBoolean(KeyBean.pay, false);
        order_id = getIntent().getStringExtra("order_id");
        // Without an order id there is nothing to load or pay. Calling finish inside onCreate
        // skips onResume, so refresh never runs with a missing id.
        if (TextUtils.isEmpty(order_id)) {
            showToast("订单号为空");
            finish();
            return;
        }
        initView();
        showView();
    }

    @Override
    protected void setPresenter() {
        presenter = OrderPayPresenter.getPresenter();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A set flag means a payment went through. FLAG_ACTIVITY_CLEAR_TOP reuses an
        // OrderInfoActivity already on the back stack and drops the screens above it.
        if (SharedpUtil.getBoolean(KeyBean.pay, false)) {
            Intent intent = new Intent(this, OrderInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("order_id", order_id);
            intent.putExtra("isLeft", false);
            startActivity(intent);
            finish();
        }
        // Reloads on every resume, so coming back from the WeChat or Alipay app re-queries the
        // order; getOrderDetailSuccess redirects if the status is now "1".
        refresh();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1236 is the same code this screen sets after an Alipay success. A child screen returning
        // it is passed up and this screen closes, so the code travels down the stack.
        if (resultCode == 1236) {
            setResult(1236);
            finish();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.pay));
        titlebar_left.setOnClickListener(this);
        pay_wx.setOnClickListener(this);
        pay_ali.setOnClickListener(this);
        pay_submit.setOnClickListener(this);
    }

    /**
     * Clears both options and then selects the one matching type, so exactly one shows as
     * selected. For example, type 1 selects pay_ali only, and any other value selects pay_wx.
     */
    private void showView() {
        pay_wx.setSelected(false);
        pay_ali.setSelected(false);
        if (type == 1) {
            if (!pay_ali.isSelected()) {
                pay_ali.setSelected(true);
            }
        } else {
            if (!pay_wx.isSelected()) {
                pay_wx.setSelected(true);
            }
        }
    }

    private void refresh() {
        presenter.getOrderDetail(order_id);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click before the click is dispatched.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); //强制隐藏键盘
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.pay_wx:
                type = 2;
                showView();
                break;
            case R.id.pay_ali:
                type = 1;
                showView();
                break;
            case R.id.pay_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // getOrderDetailSuccess overwrites order_id with optString, which yields "" for a missing
        // key, so the id is checked again here.
        if (TextUtils.isEmpty(order_id)) {
            showToast("订单异常,未查询到订单号");
            finish();
            return;
        }

        if (2 == type) {
            // This instance is used only to ask whether WeChat is installed; the app id actually
            // used for paying comes with the payment string in payw.
            IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID");
            if (!msgApi.isWXAppInstalled()) {
                showToast("未安装微信客户端");
                return;
            }
        } else {
            if (!checkAliPayInstalled(this)) {
                showToast("未安装支付宝客户端");
                return;
            }
        }
        // The presenter's reply arrives in paySuccess.
        presenter.pay(order_id, "" + type);
    }

    /**
     * 设备是否安装支付宝
     */
    public boolean checkAliPayInstalled(Context context) {
        // Alipay counts as installed when some activity can handle a VIEW intent for the alipays
        // scheme; a null ComponentName means none can.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    @Override
    public void getOrderDetailSuccess(JSONObject json_data) {
        // optString returns "" for missing keys, so missing amounts show blank and the discount
        // shows only "-".
        order_id = json_data.optString("order_id");
        String pay_price = json_data.optString("pay_price");
        String status = json_data.optString("status");
        String total_price = json_data.optString("total_price");
        String discount_price = json_data.optString("discount_price");
        pay_money.setText(pay_price);
        pay_total.setText(total_price);
        pay_kou.setText("-" + discount_price);
        // Status "1" means the order is treated as already paid, and the screen takes the same
        // redirect as the flag path in onResume.
        if ("1".equals(status)) {
            Intent intent = new Intent(OrderPayActivity.this, OrderInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("order_id", order_id);
            intent.putExtra("isLeft", false);
            startActivity(intent);
            finish();
        } else {
            SharedpUtil.putBoolean(KeyBean.pay, false);
        }
    }

    @Override
    public void paySuccess(JSONObject json_data) {
        // The same pay_str is passed unchanged to Alipay but parsed as JSON for WeChat.
        String pay_str = json_data.optString("pay_str");
        if (type == 1) {
            payz(pay_str);
        } else if (type == 2) {
            payw(pay_str);
        }
        ispay = true;
    }

    /**
     * payV2 blocks until the user leaves the Alipay flow, so it runs on a new thread. The result
     * map is posted to mHandler, whose handleMessage runs on the thread that built the activity.
     */
    protected void payz(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderPayActivity.this);
                // The second argument asks the Alipay SDK to show its own loading indicator.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                for (String key : result.keySet()) {
                    CsUtil.e(key + ":" + result.get(key));
                }
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 调起微信支付
     */
    protected void payw(String orderInfo) {
        // Builds a WeChat PayReq from the server's JSON, with packageValue fixed to "Sign=WXPay".
        // A parse error ends up in the catch, so no request is sent and no message is shown.
        try {
            JSONObject json = new JSONObject(orderInfo);
            String appid = json.optString("appid");
            String partnerid = json.optString("partnerid");
            String prepayid = json.optString("prepayid");
            IWXAPI msgApi = WXAPIFactory.createWXAPI(this, appid);// 微信开放平台申请到的appid
            // The app id is registered with the SDK before sendReq, on the same instance that
            // sends the request.
            msgApi.registerApp(appid);

            PayReq request = new PayReq();
            request.appId = appid;
            request.partnerId = partnerid;
            request.prepayId = prepayid;
            String timestamp = json.optString("timestamp");
            String noncestr = json.optString("noncestr");
            String sign = json.optString("sign");
            request.packageValue = "Sign=WXPay";
            request.extData = "APP";
            request.timeStamp = timestamp;
            request.nonceStr = noncestr;
            request.sign = sign;
            msgApi.sendReq(request);
        } catch (Exception e) {
        }
    }

    /*************************************************************************/
    /***                     支付宝状态接口返回                              ***/
    /*************************************************************************/
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            // Only the resultStatus from the wrapped map decides the outcome.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            String resultInfo = payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // This screen is not finished here; the flag makes the next onResume redirect to
                // the order info page.
                SharedpUtil.putBoolean(KeyBean.pay, true);
                ToastUtil.showToastN("支付成功", OrderPayActivity.this);
                setResult(1236);
            } else {
                // 判断resultStatus 为非"9000"则代表可能支付失败
                // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                ToastUtil.showToastN("支付失败", OrderPayActivity.this);
            }
        }

    };
}
