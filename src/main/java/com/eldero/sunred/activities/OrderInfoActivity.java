/*
 * Shows one order's details. The order_id comes from the intent, and the presenter's JSON reply is
 * parsed with Gson into OrderInfoBean. The isLeft extra from the list screen chooses between an
 * unpaid view (amount due and a pay button) and a paid view (payment time, channel and transaction
 * number). onResume both rebinds the controls and requests the details again, so the screen
 * refreshes each time it returns to the foreground, for example after the payment screen closes.
 * Delete goes through a confirmation dialog to the presenter, and the pay button opens
 * OrderPayActivity for a result.
 */
package com.eldero.sunred.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.OrderContract;
import com.eldero.sunred.activities.presenter.OrderPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.beans.OrderInfoBean;
import com.eldero.sunred.utils.DateTimeUtil;
import com.eldero.sunred.utils.GlideUtils;
import com.eldero.sunred.utils.SharedpUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class OrderInfoActivity extends BaseActivity<OrderPresenter> implements View.OnClickListener, OrderContract.View {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.name)
    TextView nameText;
    @ViewInject(R.id.date)
    TextView dateText;
    @ViewInject(R.id.phone)
    TextView phoneText;
    @ViewInject(R.id.money)
    TextView money;
    @ViewInject(R.id.order_money)
    TextView order_money;
    @ViewInject(R.id.order_delete)
    TextView order_delete;
    @ViewInject(R.id.pay_time)
    TextView pay_time;
    @ViewInject(R.id.pay_type)
    TextView pay_type;
    @ViewInject(R.id.pay_dn)
    TextView pay_dn;
    @ViewInject(R.id.order_kou)
    TextView order_kou;
    @ViewInject(R.id.order_total)
    TextView order_total;

    @ViewInject(R.id.travel_avatar)
    ImageView travel_avatar;
    @ViewInject(R.id.travel_button)
    TextView travel_button;
    @ViewInject(R.id.travel_name)
    TextView travel_name;
    @ViewInject(R.id.travel_price)
    TextView travel_price;
    @ViewInject(R.id.travel_bottom)
    LinearLayout travelBottom;
    @ViewInject(R.id.travel_top)
    TextView travel_top;
    @ViewInject(R.id.order_pay)
    TextView order_pay;

    @ViewInject(R.id.no_layout)
    LinearLayout noLayout;
    @ViewInject(R.id.pay_layout)
    LinearLayout payLayout;
    @ViewInject(R.id.order_money_layout)
    LinearLayout orderMoneyLayout;

    /**
     * Last parsed detail response, replaced on every getOrderDetailSuccess.
     */
    private OrderInfoBean bean;
    boolean isLeft;
    private String name;
    private String phone;
    private String birthday;

    private String time;
    private String type;
    private String no;

    /**
     * Starts as the intent extra and is replaced by the order_id in each detail response.
     */
    String order_id;
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderinfo);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(OrderInfoActivity.this, false);
        // Sets the stored flag under KeyBean.pay to false each time this screen is created.
        SharedpUtil.putBoolean(KeyBean.pay, false);
        isLeft = getIntent().getBooleanExtra("isLeft", false);
        order_id = getIntent().getStringExtra("order_id");
        // With no order id, the screen shows a toast and finishes.
        if (order_id == null) {
            showToast("订单号为空");
            finish();
        }


    }

    @Override
    protected void setPresenter() {
        presenter = OrderPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initView runs here rather than in onCreate, so listeners and visibility are set again on
        // each resume before the details reload.
        initView();


        refresh();
    }

    private void refresh() {
        presenter.getOrderDetail(order_id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A 1236 result from an activity started here is passed on to this screen's caller with
        // the same code, and this screen closes too.
        if (resultCode == 1236) {
            setResult(1236);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {

        titlebar_text.setText("订单详情");
        titlebar_left.setOnClickListener(this);
        order_delete.setOnClickListener(this);
        order_pay.setOnClickListener(this);
        // The first tab shows the order-amount row and the pay button; the second tab shows the
        // payment-info block instead.
        if (isLeft) {
            orderMoneyLayout.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.GONE);
            order_pay.setVisibility(View.VISIBLE);
        } else {
            orderMoneyLayout.setVisibility(View.GONE);
            payLayout.setVisibility(View.VISIBLE);
            order_pay.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//显示和隐藏输入法的方法
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); //隐藏输入法
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();

                break;
            case R.id.order_delete:
                showYesNo("温馨提示", "确定删除此订单？", "确定", new OnDialogClickListener() {
                    @Override
                    public void onDialogClick(boolean ifYes) {
                        if (ifYes) {
                            presenter.delete(order_id);
                        }
                    }
                });
                break;
            case R.id.order_pay:
                // Request code 1234 goes to the payment screen; onActivityResult checks only the
                // result code, not this request code.
                startActivityForResult(new Intent(OrderInfoActivity.this, OrderPayActivity.class).putExtra("order_id",order_id), 1234);

                break;
        }
    }

    @Override
    public void deleteSuccess() {

    }

    @Override
    public void getOrderDetailSuccess(JSONObject data) {

        // Parses the whole response into OrderInfoBean, then fills the applicant, goods, price and
        // payment fields from it.
        bean = gson.fromJson(data.toString(), OrderInfoBean.class);
        order_id = bean.getOrder_id();
        time = bean.getPay_time();
        type = bean.getPay_type();
        no = bean.getTrade_no();
        OrderInfoBean.BaomingInfoBean baomingInfo = bean.getBaoming_info();
        name = baomingInfo.getName();
        phone = baomingInfo.getPhone();
        birthday = baomingInfo.getBirthday();
         nameText.setText(name);
         dateText.setText(birthday);
         phoneText.setText(phone);

        travel_button.setVisibility(View.GONE);
        travel_top.setText("订单号：" + order_id);
        OrderInfoBean.GoodsDataBean data1 = bean.getGoods_data();
        String title = data1.getTitle();

        GlideUtils.setRadius(data1.getCover_img(), travel_avatar);
        travel_name.setText(title);
        travel_price.setText(data1.getPrice());


        String pay_price = bean.getPay_price();
        String total_price = bean.getTotal_price();
        String discount_price = bean.getDiscount_price();
        money.setText(pay_price);
        // The paid amount goes into both money and order_money, since the isLeft choice in
        // initView hides one of their layouts.
        order_money.setText(pay_price);
        order_total.setText(total_price);
        order_kou.setText(discount_price);
        // The transaction-number row is hidden when the trade number is null or empty.
        if (TextUtils.isEmpty(no)){
            noLayout.setVisibility(View.GONE);
        }else {
            noLayout.setVisibility(View.VISIBLE);
            pay_dn.setText(no);
        }
        // Types "2" and "1" map to the two payment-channel labels; any other value leaves pay_type
        // unchanged.
        if ("2".equals(type)) {
            pay_type.setText("微信");
        } else if ("1".equals(type)) {
            pay_type.setText("支付宝");
        }
        // The pay time is formatted through DateTimeUtil.timedate1 only when present; otherwise
        // the label keeps its previous text.
        if (!TextUtils.isEmpty(time)) {
            pay_time.setText(DateTimeUtil.timedate1(time));
        }


    }

    @Override
    public void getOrderListSuccess(JSONObject data) {

    }
}
