/*
 * Edits a single text value in a single-line or multi-line field, set up entirely from Intent
 * extras, and hands the result either back to the caller or to the server. onCreate reads the
 * extras, initView applies the title, hint, line count and length limit, and when an id is present
 * the presenter loads the current remark into the field through getUserSetSuccess. Saving in
 * onClick returns the trimmed text with result code 1236 when there is no id, or sends it through
 * presenter.setMark when it differs from the loaded remark. deleteSuccess closes the screen.
 */
package com.eldero.sunred.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.textwatcher.EmojiTextWatcher;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.UserSetContract;
import com.eldero.sunred.activities.presenter.UserSetPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 编辑框界面
 */
public class EditActivity extends BaseActivity<UserSetPresenter> implements UserSetContract.View, View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.feedback_content)
    EditText feedback_content;
    @ViewInject(R.id.feedback_count)
    TextView feedback_count;

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;

    /**
     * An empty id means the text is returned to the caller instead of being saved through the
     * presenter.
     */
    String id = "";
    /**
     * Remark last loaded from the server; saving is skipped while the edited text still equals it.
     */
    String mark = "";
    String title = "";
    /**
     * Holds the initial text from the Intent, then is overwritten with the trimmed text when
     * saving.
     */
    String content = "";
    String hint = "";
    /**
     * Minimum visible line count; values of 1 or less make the field single-line.
     */
    int hang = 0;
    /**
     * Maximum character count; 0 or less falls back to 200.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // Injection must follow setContentView because the annotated fields are looked up in the
        // inflated layout.
        ViewUtils.inject(this);//注解
        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        hint = getIntent().getStringExtra("hint");
        // A missing extra gives 1, which is a single-line field.
        hang = getIntent().getIntExtra("hang", 1);
        count = getIntent().getIntExtra("count", 0);

        // The views are set up before the fetch, so a non-empty remark that arrives later replaces
        // any initial content.
        initView();
        if (!TextUtils.isEmpty(id)) {
            presenter.getUserSet(id);
        }
    }

    @Override
    protected void setPresenter() {
        //实例化并关联 View和Presenter
        presenter = UserSetPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titlebar_text.setText(title);
        titlebar_rightt.setText(getResources().getString(R.string.save));
        titlebar_rightt.setVisibility(View.VISIBLE);

        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);

        if (!TextUtils.isEmpty(content)) {
            feedback_content.setText(content);
        }
        if (TextUtils.isEmpty(hint)) {
            feedback_content.setHint("输入内容");
        } else {
            feedback_content.setHint(hint);
        }
        // Example: hang 0 is clamped to 1, giving a minimum and maximum of 1 line; hang 3 sets a
        // minimum of 3 lines and no maximum, so the field can grow.
        if (hang < 1) {
            hang = 1;
        }
        feedback_content.setMinLines(hang);
        if (hang <= 1) {//单行处理
            feedback_content.setMaxLines(hang);
        }
        // Example: count 30 caps input at 30 characters and the counter reads like 12/30; count 0
        // uses the 200 cap. The filter and the watcher get the same limit so the counter's
        // denominator matches the real cap.
        if (count > 0) {
            feedback_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
            feedback_content.addTextChangedListener(new MyTextWatcher(feedback_content, count));
        } else {
            feedback_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
            feedback_content.addTextChangedListener(new MyTextWatcher(feedback_content, 200));
        }
    }

    /**
     * Current text length shown in the counter, rewritten on every text change.
     */
    private int ps1 = 0;

    /**
     * Extends the emoji watcher bound to the field and adds the live length counter, using its own
     * count as the limit shown.
     */
    public class MyTextWatcher extends EmojiTextWatcher {
        public int count = 0;

        public MyTextWatcher(EditText editText, int count) {
            super(editText);
            this.count = count;
        }

        /**
         * The parameter named count shadows the field, so the limit is read as
         * MyTextWatcher.this.count; the length is taken from the field itself rather than from the
         * callback arguments.
         */
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int before, int count) {//监听文本框
            String text = feedback_content.getText().toString();
            if (TextUtils.isEmpty(text)) {
                ps1 = 0;//0个字
            } else {
                ps1 = text.length();//不为空，计算字符串的长度
            }
            feedback_count.setText(ps1 + "/" + MyTextWatcher.this.count);
        }
    }

    @Override
    public void getUserSetSuccess(JSONObject result) {
        // optString gives an empty string for a missing key, so an absent remark leaves the field
        // untouched.
        mark = result.optString("remark");
        if (!TextUtils.isEmpty(mark)) {
            feedback_content.setText(mark);
            // Places the cursor after the last character of the loaded text.
            feedback_content.setSelection(mark.length());
        }
    }

    @Override
    public void deleteSuccess() {
        finish();
    }

    @Override
    public void sendGiftSuccess(String msgId,String msgText,int msgType,String objId,JSONObject result) {

    }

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
                //保存操作
                content = feedback_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入内容");
                    return;
                }
                if (TextUtils.isEmpty(id)) {
                    setResult(1236, new Intent().putExtra("content", content));
                    finish();
                } else {
                    // If the text equals the loaded remark, nothing is sent and the screen stays
                    // open.
                    if (!content.equals(mark)) {
                        presenter.setMark(id, content);
                    }
                }
                break;
        }
    }
}
