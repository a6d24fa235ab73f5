/*
 * Shows the user's wallet figures and links to the payment screen. Each onResume asks the
 * presenter for the money box data, so the figures reload whenever the user returns, including
 * from PayActivity. getMoneyBoxResult writes the "balance" field into box_red and the "coin" field
 * into box_gift as plain strings. The other PayContract callbacks are implemented with empty
 * bodies and have no effect on this screen.
 */
package com.eldero.sunred.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.PayContract;
import com.eldero.sunred.activities.presenter.PayPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.utils.CsUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyBoxActivity extends BaseActivity<PayPresenter> implements PayContract.View, View.OnClickListener {

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.box_red)
    TextView box_red;
    @ViewInject(R.id.box_pay)
    TextView box_pay;
    @ViewInject(R.id.box_gift)
    TextView box_gift;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moneybox);
        ViewUtils.inject(this);

        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        initView();
    }

    @Override
    protected void setPresenter() {
        presenter = PayPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than onCreate refreshes the figures after every return to
        // this screen.
        presenter.getMoneyBox();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.me_box));
        titlebar_left.setOnClickListener(this);
        box_pay.setOnClickListener(this);
    }

    @Override
    public void getMoneyBoxResult(JSONObject json) {
        // optString returns "" for a missing key, so a field absent from the reply leaves its
        // label blank.
        String balance = json.optString("balance");
        String coin = json.optString("coin");
        box_gift.setText(coin);
        box_red.setText(balance);
    }

    /**
     * Empty implementations that PayContract.View requires; this screen reacts only to
     * getMoneyBoxResult.
     */
    @Override
    public void paySuccess(JSONObject json) {

    }

    @Override
    public void getGiftInfoResult(JSONArray json) {

    }

    @Override
    public void onClick(View view) {
        // The soft keyboard is hidden before any click is handled.
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.box_pay:
                // Opens the payment screen. The balance reloads through onResume when the user
                // comes back.
                startActivity(new Intent(this, PayActivity.class));
                break;
        }
    }
}
