/*
 * Collects free-text feedback of up to 1000 characters with a live counter, submits it through the
 * presenter, and offers a call to a service number kept in shared preferences. initView wires the
 * title bar, the submit button and the counter watcher. onClick routes to back, dial or submit,
 * and feedbackSuccess closes the screen once the presenter reports success.
 */
package com.eldero.sunred.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.FeedbackContract;
import com.eldero.sunred.activities.presenter.FeedbackPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 反馈界面
 */
public class FeedbackActivity extends BaseActivity<FeedbackPresenter> implements FeedbackContract.View, View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.feedback_content)
    EditText feedback_content;
    @ViewInject(R.id.feedback_count)
    TextView feedback_count;
    @ViewInject(R.id.feedback_submit)
    TextView feedback_submit;

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_righti)
    ImageView titlebar_righti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Injection must follow setContentView because the annotated fields are looked up in the
        // inflated layout.
        ViewUtils.inject(this);//注解
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        initView();
    }

    @Override
    protected void setPresenter() {
        //实例化并关联 View和Presenter
        presenter = FeedbackPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titlebar_text.setText(getResources().getString(R.string.me_feedback));
        titlebar_righti.setImageResource(R.mipmap.icon_call);
        titlebar_righti.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);

        feedback_submit.setOnClickListener(this);
        // The counter text below hard-codes the same 1000, so the two values have to change
        // together.
        feedback_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        feedback_content.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //监听文本框
                String text = feedback_content.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    p = 0;//0个字
                } else {
                    p = text.length();//不为空，计算字符串的长度
                }
                feedback_count.setText(p + "/1000");
            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Last counted length, written only by the text watcher.
     */
    private int p = 0;

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any button is handled.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.titlebar_left:
                finish();//结束当前的activity的生命周期
                break;
            case R.id.titlebar_right:
                // The number is read on each tap, so a value stored later is picked up without
                // reopening the screen; an empty value shows a toast instead of the dialog.
                String kefu = SharedpUtil.getString(KeyBean.kefu, "");
                if (!TextUtils.isEmpty(kefu)) {
                    showYesNo(kefu, "", "拨号", new BaseActivity.OnDialogClickListener() {
                        @Override
                        public void onDialogClick(boolean isSure) {
                            // Only a confirming answer places the call.
                            if (isSure) {
                                startCall(kefu);
                            }
                        }
                    });
                } else {
                    showToast("号码不存在");
                }
                break;

            case R.id.feedback_submit:
                // 提交
                submit();
                break;
        }
    }

    public void submit() {
        // Trimmed, so whitespace-only feedback is rejected with the hint text as a toast and
        // nothing is sent.
        String content = feedback_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast(CsUtil.getString(R.string.feedback_hint));
            return;
        }
        presenter.feedback(content);
    }

    @Override
    public void feedbackSuccess() {
        finish();
    }
}
