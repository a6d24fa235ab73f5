/*
 * Recharge screen that loads a balance and a list of top-up options, shows the options in a
 * two-column grid, and pays for the chosen one through WeChat or Alipay. The field id holds the
 * selected option. The adapter fills it with the first item it binds while it is empty, item
 * clicks change it, and submit sends it with the channel type to the presenter. paySuccess
 * launches the matching SDK. An Alipay "9000" result finishes this screen with code 1236, while
 * the KeyBean.pay flag only triggers a reload in onResume.
 */
package com.eldero.sunred.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.PayContract;
import com.eldero.sunred.activities.presenter.PayPresenter;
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

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayActivity extends BaseActivity<PayPresenter> implements View.OnClickListener, PayContract.View {

    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_line)
    TextView titlebar_line;

    @ViewInject(R.id.pay_recycler)
    RecyclerView pay_recycler;

    @ViewInject(R.id.pay_ali)
    TextView pay_ali;
    @ViewInject(R.id.pay_wx)
    TextView pay_wx;

    @ViewInject(R.id.pay_submit)
    TextView pay_submit;
    @ViewInject(R.id.pay_money)
    TextView pay_money;

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    /**
     * An empty id means no option is selected, and submit refuses to go on.
     */
    private String id = "";
    private String money = "";
    /**
     * showView and paySuccess branch on this value, and submit sends it as "1" or "2".
     */
    private int type = 2;//1支付宝，2微信

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ViewUtils.inject(this);//初始化控件
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        // Clears the paid flag so that onResume does not reload at once.
        SharedpUtil.putBoolean(KeyBean.pay, false);
        initView();
        showView();
        // Fires both requests; the answers arrive separately in getMoneyBoxResult and
        // getGiftInfoResult.
        refresh();
    }

    @Override
    protected void setPresenter() {
        presenter = PayPresenter.getPresenter();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (SharedpUtil.getBoolean(KeyBean.pay, false)) {
            // The flag is reset before the reload, so each time it is set causes one refresh and
            // not a refresh on every later resume.
            SharedpUtil.putBoolean(KeyBean.pay, false);
            refresh();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child returning 1236 is passed up the stack and this screen closes too.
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
        titlebar_text.setText(CsUtil.getString(R.string.pay_title));
        titlebar_line.setVisibility(View.GONE);
        titlebar_left.setOnClickListener(this);
        pay_wx.setOnClickListener(this);
        pay_ali.setOnClickListener(this);
        pay_submit.setOnClickListener(this);
        // The amount from the intent is shown with a yuan sign until getMoneyBoxResult replaces it
        // with the coin value, which has no sign.
        money = getIntent().getStringExtra("money");
        if (!TextUtils.isEmpty(money)) {
            pay_money.setText("￥" + money);
        }

        // The adapter reads list, which stays empty until getGiftInfoResult fills it.
        pay_recycler.setLayoutManager(new GridLayoutManager(this, 2));
        pay_recycler.setAdapter(adatper);
    }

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
        presenter.getMoneyBox();
        presenter.getGiftInfo();
    }

    @Override
    public void onClick(View v) {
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
        // id is filled only by the adapter, so it stays empty when the list is empty or has not
        // been bound yet.
        if (TextUtils.isEmpty(id)) {
            showToast("请选择充值金额");
            return;
        }
        if (2 == type) {
            // This instance is used only for the install check; payw builds its own instance with
            // the appid from the server.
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
        // type goes out as "1" or "2", and the reply comes back in paySuccess.
        presenter.pay(id, "" + type);
    }

    /**
     * 设备是否安装支付宝
     */
    public boolean checkAliPayInstalled(Context context) {
        // Alipay counts as installed when some activity resolves a VIEW intent for the alipays
        // scheme.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }


    //============================更新用数据=============================================
    ArrayList<JSONObject> list = new ArrayList<>();
    /**
     * Both objects exist before onCreate, so initView can attach the adapter straight away.
     */
    MyAdatper adatper = new MyAdatper();

    @Override
    public void getMoneyBoxResult(JSONObject json_data) {
        String balance = json_data.optString("balance");
        String coin = json_data.optString("coin");
        // Overwrites the amount taken from the intent with the coin value.
        pay_money.setText(coin);
    }

    @Override
    public void getGiftInfoResult(JSONArray json_data1) {
        // A null array is treated as empty, so the grid is cleared. Entries that are not objects
        // are skipped: for example, [{"id":"a"}, 5, {"id":"b"}] gives two items.
        if (json_data1 == null)
            json_data1 = new JSONArray();
        list.clear();
        for (int j = 0; j < json_data1.length(); j++) {
            JSONObject val = json_data1.optJSONObject(j);
            if (val == null)
                continue;
            list.add(val);
        }
        adatper.notifyDataSetChanged();
    }

    @Override
    public void paySuccess(JSONObject json_data) {
        // Alipay takes pay_str unchanged, while WeChat parses it as JSON.
        String pay_str = json_data.optString("pay_str");
        if (type == 1) {
            payz(pay_str);
        } else if (type == 2) {
            payw(pay_str);
        }

    }

    /**
     * payV2 blocks until the user leaves Alipay, so it runs off the main thread. The result map
     * reaches mHandler, which was built with the activity and so handles it on that thread.
     */
    protected void payz(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                // The second argument asks the Alipay SDK to show its loading indicator.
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
        // Builds a WeChat PayReq from the server JSON with the fixed package "Sign=WXPay". A parse
        // error lands in the catch, so nothing is sent and no message is shown.
        try {
            JSONObject json = new JSONObject(orderInfo);
            String appid = json.optString("appid");
            String partnerid = json.optString("partnerid");
            String prepayid = json.optString("prepayid");
            IWXAPI msgApi = WXAPIFactory.createWXAPI(this, appid);// 微信开放平台申请到的appid
            // The appid is registered on the same instance that sends the request, before sendReq.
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
            // Only the resultStatus from the wrapped map decides which branch runs.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            String resultInfo = payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // On success the screen closes with 1236 so the caller's onActivityResult can
                // react. On failure it only shows a toast and stays open for a retry.
                ToastUtil.showToastN("支付成功", PayActivity.this);
                setResult(1236);
                finish();
            } else {
                // 判断resultStatus 为非"9000"则代表可能支付失败
                // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                ToastUtil.showToastN("支付失败", PayActivity.this);
            }
        }

    };


    //-------------------------recyclerView-------------------------关键类
    public class MyAdatper extends RecyclerView.Adapter<MyRecycleHolder> {
        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int pisition) {
            // Each row is inflated from item_pay_gift with no parent. The second parameter is the
            // view type, despite its name, and is handed to the holder.
            View list_otem = View.inflate(PayActivity.this, R.layout.item_pay_gift, null);
            return new MyRecycleHolder(pisition, list_otem);
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(final MyRecycleHolder holder, int pos) {
            // The first row bound while id is empty becomes the default selection, so submit
            // normally has an id once the grid shows.
            final JSONObject json = list.get(pos);
            final String list_id = json.optString("id");
            if (TextUtils.isEmpty(id)) {//默认选中
                id = list_id;
            }
            holder.list_title.setText("￥" + json.optString("price"));
            holder.list_des.setText("" + json.optString("name"));
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!id.equals(list_id)) {
                        id = list_id;
                    }
                    notifyDataSetChanged();
                }
            });
            // Selection is recomputed on every bind, so recycled rows never keep a stale selected
            // state.
            if (id.equals(list_id)) {
                holder.itemClick.setSelected(true);
            } else {
                holder.itemClick.setSelected(false);
            }
        }
    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        TextView list_title;
        TextView list_des;

        public MyRecycleHolder(int pisition, View list_otem) {
            super(list_otem);
            // Looks up the three child views once per holder, and onBindViewHolder then reuses
            // them for every row bound into this holder.
            getholder(pisition, list_otem);
        }

        public void getholder(int pisition, View list_otem) {
            itemClick = (LinearLayout) list_otem.findViewById(R.id.itemClick);
            list_title = (TextView) list_otem.findViewById(R.id.list_title);
            list_des = (TextView) list_otem.findViewById(R.id.list_des);
        }
    }
}
