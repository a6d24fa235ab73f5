/*
 * Shows an order's payment status. onResume asks the presenter for the order's details each time
 * the screen comes to the foreground, and getOrderDetailSuccess writes the paid amount and a
 * status message. initView reads the order id from the intent during onCreate, before onResume
 * makes the request.
 */
package com.eldero.sunred.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.OrderPayContract;
import com.eldero.sunred.activities.presenter.OrderPayPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class OrderInfoToActivity extends BaseActivity<OrderPayPresenter> implements View.OnClickListener, OrderPayContract.View {

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.money_text)
    TextView money_text;
    @ViewInject(R.id.text)
    TextView text;


    private String order_id;

    /**
     * Reset on each resume, so a response whose status is empty or not 0, 1 or 2 shows the pending
     * text rather than an older result.
     */
    private String texts = "正在获取支付状态。。。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderinfo_to);
        ViewUtils.inject(this);
        initView();
    }

    @Override
    protected void setPresenter() {
        presenter = OrderPayPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        texts = "正在获取支付状态。。。";
        presenter.getOrderDetail(order_id);
    }


    @Override
    protected void onRestart() {
        super.onRestart();


    }


    private void initView() {
        titlebar_text.setText("支付详情");
        order_id = getIntent().getStringExtra("order_id");
        titlebar_left.setOnClickListener(this);
    }

    @Override
    public void paySuccess(JSONObject data) {

    }

    @Override
    public void getOrderDetailSuccess(JSONObject data) {
        // Status "0", "1" and "2" map to the unpaid, paid and timed-out messages.
        order_id = data.optString("order_id");
        String payPrice = data.optString("pay_price");
        String totalPrice = data.optString("total_price");
        String discountPrice = data.optString("discount_price");
        String status = data.optString("status");
        if (!TextUtils.isEmpty(status)) {
            if ("0".equals(status)) {
                texts = "订单未支付";
            } else if ("1".equals(status)) {
                texts = "支付成功";
            } else if ("2".equals(status)) {
                texts = "支付超时";
            }
        }
        money_text.setText(payPrice);
        text.setText(texts);

    }


    @Override
    public void onClick(View v) {
        // Any click on a registered view closes the screen; only the back area is registered.
        finish();
    }
}
