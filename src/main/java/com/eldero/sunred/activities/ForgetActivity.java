/*
 * Resets a password through a phone verification code. The Intent flag isForget chooses between a
 * typed phone number and, when false, the number stored in shared preferences, which is shown
 * masked and locked. getcode asks the presenter for a code, and getSuccess fills in any returned
 * code and starts a 60-second countdown that blocks new requests through isGet. submit validates
 * the code and both password fields before calling presenter.forget. forgetSuccess closes the
 * screen with result code 1235.
 */
package com.eldero.sunred.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
 * 忘记密码界面
 */
public class ForgetActivity extends BaseActivity<ForgetPresenter> implements ForgetContract.View, View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.activity_ll)
    LinearLayout activity_ll;
    @ViewInject(R.id.forget_mobile)
    TextView forget_mobile;
    @ViewInject(R.id.forget_code)
    EditText forget_code;
    @ViewInject(R.id.forget_getcode)
    TextView forget_getcode;
    @ViewInject(R.id.forget_new)
    EditText forget_new;
    @ViewInject(R.id.forget_see)
    ImageView forget_see;
    @ViewInject(R.id.forget_sure)
    EditText forget_sure;
    @ViewInject(R.id.forget_see2)
    ImageView forget_see2;

    @ViewInject(R.id.forget_submit)
    TextView forget_submit;

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        ViewUtils.inject(this);//注解
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        // A missing extra counts as the forgot-password entry, where the phone number is typed in.
        isForget = getIntent().getBooleanExtra("isForget", true);
        initView();
    }

    @Override
    protected void setPresenter() {
        //实例化并关联 View和Presenter
        presenter = ForgetPresenter.getPresenter();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.forget_pass));
        titlebar_left.setOnClickListener(this);
        activity_ll.setOnClickListener(this);
        forget_getcode.setOnClickListener(this);
        forget_see.setOnClickListener(this);
        forget_see2.setOnClickListener(this);
        forget_submit.setOnClickListener(this);

        // Each input gets its own watcher instance bound to that field.
        forget_code.addTextChangedListener(new EmojiTextWatcher(forget_code));
        forget_new.addTextChangedListener(new EmojiTextWatcher(forget_new));
        forget_sure.addTextChangedListener(new EmojiTextWatcher(forget_sure));
        if (!isForget) {
            mobile = SharedpUtil.getString(KeyBean.mobile, "");
            if(!TextUtils.isEmpty(mobile)){
                // Example: a stored 12345678901 displays as 123****8901, keeping the first three
                // characters and everything from index 7 on.
                forget_mobile.setText(mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length()));
                // Disabled so the masked number can't be edited; getcode and submit then send the
                // stored unmasked number instead of the displayed text.
                forget_mobile.setEnabled(false);
            }
        }
    }

    /**
     * Cleared during the 60-second countdown; onClick calls getcode only while it is true.
     */
    private boolean isGet = true;//可以获取验证码
    private boolean isForget = true;//是否忘记密码进
    /**
     * Unmasked number from preferences, set only when isForget is false.
     */
    private String mobile;//手机号

    public void getcode() {
        String mobile1 = forget_mobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile1)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.mobile_input), this);
            return;
        }
        // The displayed text is masked in this case, so the stored number replaces it before the
        // request.
        if (!isForget && !TextUtils.isEmpty(mobile)) {
            mobile1 = mobile;
        }
        presenter.getCode(mobile1);
    }

    /**
     * Checks run in order and stop at the first failure with its own toast: phone, code, new
     * password, confirmation, then match.
     */
    public void submit() {
        String mobile1 = forget_mobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile1)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.mobile_input), this);
            return;
        }
        if (!isForget && !TextUtils.isEmpty(mobile)) {
            mobile1 = mobile;
        }
        String code = forget_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.code_input), this);
            return;
        }
        String pass = forget_new.getText().toString().trim();
        // Length is counted after trimming; example: 12345 fails with the password toast, 123456
        // passes.
        if (TextUtils.isEmpty(pass) || pass.length() < 6) {
            ToastUtil.showToastN(CsUtil.getString(R.string.pass_input), this);
            return;
        }
        String pass2 = forget_sure.getText().toString().trim();
        if (TextUtils.isEmpty(pass2)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.pass_input_again), this);
            return;
        }
        // Only the new password is sent; the confirmation is used just for this comparison.
        if (!pass.equals(pass2)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.pass_input_same), this);
            return;
        }
        presenter.forget(mobile1, code, pass);
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden first, using the code button's window token.
        imm.hideSoftInputFromWindow(forget_getcode.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.titlebar_left:
                finish();//结束当前的activity的生命周期
                break;
            case R.id.forget_getcode:// 获取验证码
            {
                if (isGet) {
                    getcode();
                }
            }
            break;
            case R.id.forget_see:// 输入内容可见性
            {
                String pass = forget_new.getText().toString();
                // The icon's selected state records whether the password is shown as plain text;
                // each tap flips both together.
                if (forget_see.isSelected()) {
                    forget_see.setSelected(false);
                    forget_new.setTransformationMethod(PasswordTransformationMethod.getInstance());// 转化为*，登录输入密码
                } else {
                    forget_see.setSelected(true);
                    forget_new.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 转化为明文密码
                }
                // Once the transformation changes, the text is set again and the cursor placed
                // after its last character; empty input skips this.
                if (!TextUtils.isEmpty(pass)) {
                    forget_new.setText(pass);
                    forget_new.setSelection(pass.length());
                }
            }
            break;
            case R.id.forget_see2:// 输入内容可见性
            {
                // Same toggle as above, for the confirmation field and its own icon.
                String pass = forget_sure.getText().toString();
                if (forget_see2.isSelected()) {
                    forget_see2.setSelected(false);
                    forget_sure.setTransformationMethod(PasswordTransformationMethod.getInstance());// 转化为*，登录输入密码
                } else {
                    forget_see2.setSelected(true);
                    forget_sure.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 转化为明文密码
                }
                if (!TextUtils.isEmpty(pass)) {
                    forget_sure.setText(pass);
                    forget_sure.setSelection(pass.length());
                }
            }
            break;
            case R.id.forget_submit:
                submit();
                break;
        }
    }

    @Override
    public void forgetSuccess() {
        setResult(1235);
        finish();
    }

    @Override
    public void getSuccess(String code) {
        // Any code returned by the server is filled in directly; an empty one leaves the field for
        // manual entry.
        if (!TextUtils.isEmpty(code)) {
            forget_code.setText(code);
        }
        // The countdown runs on a background thread so the one-second sleeps don't block the UI;
        // every view change and every isGet write is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isGet = false;
                        forget_getcode.setSelected(true);
                    }
                });
                // Example: the label shows 60S, 59S and so on down to 1S, one step per second, so
                // about 60 seconds pass before it resets.
                for (int i = 60; i > 0; i--) {
                    final int temp = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            forget_getcode.setText(temp + "S");
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Re-enables requests and restores the button's label and unselected state.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isGet = true;
                        forget_getcode.setText(CsUtil.getString(R.string.code_get));
                        forget_getcode.setSelected(false);
                    }
                });
            }
        }).start();
    }
}
