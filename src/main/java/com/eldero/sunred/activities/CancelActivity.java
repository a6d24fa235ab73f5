/*
 * Lets the user close an account with a verification code. The stored mobile number is shown
 * masked, and a code request goes to the presenter with that number. submit sends the typed code
 * to presenter.cancel. The presenter reports back through the ForgetContract.View callbacks:
 * getSuccess fills the code field and locks the request button for a 60-second countdown, and
 * forgetSuccess blanks the stored mobile values and the login flag. isGet is the gate shared
 * between the countdown thread and the click handler.
 */
package com.eldero.sunred.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.textwatcher.EmojiTextWatcher;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.ForgetContract;
import com.eldero.sunred.activities.presenter.ForgetPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 注销用户 页面
 */
public class CancelActivity extends BaseActivity<ForgetPresenter> implements ForgetContract.View, View.OnClickListener
{

    @ViewInject(R.id.main_statuTop)
    View     main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout     titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView         titlebar_text;
    @ViewInject(R.id.cancel_mobile) //手机号
            TextView cancel_mobile;
    @ViewInject(R.id.cancel_code) //验证码
            EditText cancel_code;
    @ViewInject(R.id.cancel_getcode) //获取验证码
            TextView cancel_getcode;
    @ViewInject(R.id.cancel_submit) //注销
            TextView cancel_submit;
    @ViewInject(R.id.activity_ll)
    LinearLayout     activity_ll;


    /**
     * Read from SharedpUtil in initView and empty when nothing is stored; this full value, not the
     * masked text, is what getcode sends.
     */
    private String mobile;// 手机号

    /**
     * False only while the countdown started in getSuccess runs; it is written on the UI thread
     * and read in onClick, so taps during the countdown send no request.
     */
    private boolean isGet = true; // 获取验证码是否可点击  默认可点击


    @Override
    protected void setPresenter()
    {
        // Supplies the presenter field that getcode and submit call.
        presenter = ForgetPresenter.getPresenter();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before ViewUtils.inject, which looks up the @ViewInject fields in
        // it, and initView must run after both because it uses those fields.
        setContentView(R.layout.activity_cancel);

        ViewUtils.inject(this);

        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        initView();

    }


    /**
     * 初始化界面
     */
    private void initView()
    {
        titlebar_text.setText(CsUtil.getString(R.string.set_cancel)); // 注销
        titlebar_left.setOnClickListener(this);
        activity_ll.setOnClickListener(this);
        cancel_getcode.setOnClickListener(this);
        cancel_submit.setOnClickListener(this);
        //屏蔽掉emoji表情
        cancel_code.addTextChangedListener(new EmojiTextWatcher(cancel_code));

        mobile = SharedpUtil.getString(KeyBean.mobile, "");
        if (!TextUtils.isEmpty(mobile))
        {
            // Keeps the first three characters and everything from index 7, so 12345678901 shows
            // as 123****8901.
            cancel_mobile.setText(mobile.substring(0, 3) + "****" + mobile.substring(7));
            cancel_mobile.setEnabled(false);
        }


    }


    /**
     * 获取验证码
     */
    public void getcode()
    {
        presenter.getCode(mobile);
    }


    /**
     * 点击提交
     */
    public void submit()
    {

        // Trimmed, so a code of only spaces counts as empty and is rejected with a toast before
        // anything reaches the presenter.
        String code = cancel_code.getText().toString().trim();
        if (TextUtils.isEmpty(code))
        {
            ToastUtil.showToastN(CsUtil.getString(R.string.code_input), this); // 请输入验证码
            return;
        }

        // Only the typed code is passed to the presenter.
        presenter.cancel(code);

    }


    @Override
    public void onClick(View v)
    {

        // Every click first hides the soft keyboard; activity_ll has no case below, so tapping the
        // background only dismisses the keyboard.
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(cancel_getcode.getWindowToken(), 0);

        switch (v.getId())
        {
            case R.id.titlebar_left: //返回按钮
                finish();
                break;
            case R.id.cancel_getcode: //获取验证码
                // While the countdown runs, taps on the button do nothing.
                if (isGet)
                {
                    getcode();
                }
                break;
            case R.id.cancel_submit: //注销账号
                submit();
                break;
        }
    }


    /**
     * 注销成功后 清除登录信息
     */
    @Override
    public void forgetSuccess()
    {
        // Both stored numbers are blanked, so a later initView finds no mobile and skips masking
        // the number field.
        SharedpUtil.putString(KeyBean.mobile, ""); // 注销后 把手机号存为空

        SharedpUtil.putString(KeyBean.lastMobile, ""); // 注销后 把手机号存为空

        KeyBean.setLoginState(false); // 注销后 不是登陆状态

    }


    //获取验证码 成功
    @Override
    public void getSuccess(String code)
    {

        // An empty code leaves whatever the user has already typed in the field.
        if (!TextUtils.isEmpty(code))
        {
            cancel_code.setText(code);
        }

        // Counts down on a worker thread so Thread.sleep never blocks the UI thread; every view
        // change is posted back with runOnUiThread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                //开始倒计时的操作 按钮设为选中状态
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        isGet = false;
                        cancel_getcode.setSelected(true);
                    }
                });
                //开始for循环倒计时
                for (int i = 60; i > 0; i--)
                {
                    // Copied to a final local because the posted Runnable runs later and needs
                    // this pass's value; the button shows 60S, 59S and so on down to 1S, one step
                    // per second.
                    final int temp = i;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            cancel_getcode.setText(temp + "S");
                        }
                    });
                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e)
                    {
                        // An interrupt only cuts that second short; the loop keeps counting.
                        e.printStackTrace();
                    }
                }
                //倒计时结束后的操作
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Reopens the request button after about 60 seconds.
                        isGet = true;
                        cancel_getcode.setText(CsUtil.getString(R.string.code_get));// 获取验证码
                        cancel_getcode.setSelected(false);
                    }
                });
            }
        }).start();

    }


}
