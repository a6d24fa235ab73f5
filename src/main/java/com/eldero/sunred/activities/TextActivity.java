/*
 * Shows a title and a block of text that the caller passes in as Intent extras. open() builds the
 * Intent, and onCreate sets up the views and status bar. initView then reads the two extras, using
 * an empty string for any that is missing. Tapping the title bar's left area hides the soft
 * keyboard and closes the screen.
 */
package com.eldero.sunred.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.presenter.UserSetPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TextActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.activity_text)
    TextView activity_text;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    /**
     * Puts the strings under the "title" and "content" keys, which are the keys initView reads
     * back, and starts the screen from the given activity.
     */
    public static void open(Activity activity, String title,String content) {
        Intent intent = new Intent(activity, TextActivity.class).putExtra("title", title).putExtra("content", content);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        // Fills the @ViewInject fields from the layout. It must run after setContentView and
        // before initView touches any of those fields.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this,true);
        initView();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected void setPresenter() {
        presenter = UserSetPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        String title = getIntent().getStringExtra("title");
        // getStringExtra returns null when the extra is absent, so both values are turned into ""
        // before they reach setText.
        title = TextUtils.isEmpty(title) ? "" : title;
        String content = getIntent().getStringExtra("content");
        content = TextUtils.isEmpty(content) ? "" : content;

        titlebar_text.setText(title);
        activity_text.setText(content);

        titlebar_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Every click first hides the soft keyboard, using the window token of the status bar
        // view, before the click is handled by id.
        inputMethodManager.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (v.getId()){
            case R.id.titlebar_left:
                finish();
                break;
        }
    }

}
