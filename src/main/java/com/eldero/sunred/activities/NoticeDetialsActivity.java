/*
 * Shows the notice text passed in the "msg" intent extra under a fixed title, and closes when the
 * back area is tapped. It uses no presenter.
 */
package com.eldero.sunred.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.presenter.TagPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class NoticeDetialsActivity extends BaseActivity<TagPresenter> implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout mTitlebarLift;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.msg_text)
    TextView msgText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detials);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        initView();
    }

    /**
     * Left empty because this screen makes no presenter calls.
     */
    @Override
    protected void setPresenter() {

    }

    private void initView() {

        titlebar_text.setText("详情");
        String msg = getIntent().getStringExtra("msg");
        mTitlebarLift.setOnClickListener(this);
        msgText.setText(msg);
    }

    /**
     * Only titlebar_left is registered with this listener, so any click that reaches here closes
     * the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
