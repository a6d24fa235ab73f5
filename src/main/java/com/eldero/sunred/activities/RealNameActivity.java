/*
 * Real-name verification form with a name, an ID number and front and back ID photos. On start the
 * presenter's getInfo result arrives in getInfoSuccess. That method fills the fields and the
 * stored photo addresses and uses the review status to lock or unlock the form. A tapped photo
 * slot opens CSPhotoActivity; the picked file is shown and uploaded in onActivityResult, and
 * uploadSuccess stores the returned address. submit checks that all four values are present before
 * the presenter sends them, and submitSuccess shows a notice and closes on confirm.
 */
package com.eldero.sunred.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.textwatcher.EmojiTextWatcher;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.RealnameContract;
import com.eldero.sunred.activities.presenter.RealnamePresenter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.GlideUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实名认证页面
 */
public class RealNameActivity extends BaseActivity<RealnamePresenter> implements RealnameContract.View, View.OnClickListener {

    @Override
    protected void setPresenter() {
        presenter = RealnamePresenter.getPresenter();
    }

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;

    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.real_name)
    EditText real_name;

    @ViewInject(R.id.real_card)
    EditText real_card;

    @ViewInject(R.id.real_card1)
    ImageView real_card1;

    @ViewInject(R.id.real_card2)
    ImageView real_card2;

    @ViewInject(R.id.real_error)
    TextView real_error;

    @ViewInject(R.id.real_submit)
    TextView real_submit;

    /**
     * id is the existing record's id and is sent back on submit. card1 and card2 are local paths
     * of newly picked photos, and url1 and url2 are their server addresses. state is the review
     * status text.
     */
    private String id = "";
    private String name = "";
    private String card = "";
    private String card1 = "";
    private String card2 = "";
    private String state = "";
    private String url1 = "";
    private String url2 = "";
    private String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
//        调用初始化数据的方法
        initView();
//        获取当前页面的信息
        presenter.getInfo();
    }

    private void initView() {

        from = getIntent().getStringExtra("from");

        titlebar_text.setText("实名认证");
        titlebar_rightt.setText("编辑");
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_right.setVisibility(View.GONE);
        titlebar_left.setOnClickListener(this);
        // Tapping titlebar_right shows the submit button, but getInfoSuccess keeps that area
        // hidden.
        titlebar_right.setOnClickListener(this);

        real_card1.setOnClickListener(this);
        real_card2.setOnClickListener(this);
        real_submit.setOnClickListener(this);
//          用于拦截文本框中的emoji表情
        real_name.addTextChangedListener(new EmojiTextWatcher(real_name));
        real_card.addTextChangedListener(new EmojiTextWatcher(real_card));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

//        判断是否有图片，告诉presenter上传图片
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3001 is the result code checked for a photo pick, and only the first selected image is
        // used. isLeft, set by the slot that was tapped, decides whether it becomes the front or
        // the back.
        if (resultCode == 3001 && CSPhotoActivity.selectList.size() > 0) {
            if (isLeft) {
                card1 = CSPhotoActivity.selectList.get(0);
                // Clearing the address makes submit refuse this side until uploadSuccess supplies
                // the new one.
                url1 = "";
                GlideUtils.setGlide(new File(card1), R.drawable.shape_transparent, real_card1);
                presenter.upload(card1);
            } else {
                card2 = CSPhotoActivity.selectList.get(0);
                url2 = "";
                GlideUtils.setGlide(new File(card2), R.drawable.shape_transparent, real_card2);
                presenter.upload(card2);
            }
        }
    }

    /**
     * True while the front slot is being filled and false for the back; it is set just before the
     * picker opens.
     */
    private boolean isLeft = true;

    @Override
    public void onClick(View v) {

//        隐藏输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);

        switch (v.getId()) {
//        关闭当前界面
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                titlebar_right.setVisibility(View.GONE);
                real_submit.setVisibility(View.VISIBLE);
                break;
            case R.id.real_card1:
                // Photos can't be changed once the status is "1".
                if (!"1".equals(state)) {
                    isLeft = true;
                    CSPhotoActivity.openForAvatar(this, false);
                }
                break;
            case R.id.real_card2:
                if (!"1".equals(state)) {
                    isLeft = false;
                    CSPhotoActivity.openForAvatar(this, false);
                }
                break;
            case R.id.real_submit:
                // Status "0" blocks resubmission; an empty status, meaning no record was read,
                // still allows it.
                if (!"0".equals(state)) {
                    submit();
                }
                break;
        }
    }

//    接口提交信息
    public void submit() {
        name = real_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(CsUtil.getString(R.string.travel_name_input));
            return;
        }
        card = real_card.getText().toString().trim();
        if (TextUtils.isEmpty(card)) {
            showToast("请输入身份证号");
            return;
        }

        // Each side is accepted only once it has a server address, either loaded or uploaded.
        if (TextUtils.isEmpty(url1)) {
            showToast("请选择身份证正面");
            return;
        }
        if (TextUtils.isEmpty(url2)) {
            showToast("请选择身份证反面");
            return;
        }

        upload();
    }

//    通知presenter提交用户的实名信息
    public void upload() {
        // Both addresses go as one comma-joined string with the front first, for example "a,b".
        presenter.submit(id, name, card, url1 + "," + url2,from);
    }

    @Override
    public void getInfoSuccess(int code, JSONObject data) {

        // Code 10001 marks the user as logged out, and the method returns before any data is read.
        if (code == 10001) {
            KeyBean.setLoginState(false);
            return;
        }
//        id
        id = data.optString("id");
//       姓名
        name = data.optString("name");
//        身份证号码
        card = data.optString("id_no");
//        图片
        JSONArray picArray = data.optJSONArray("pics");
//        图片数组
        if (picArray == null) {
            picArray = new JSONArray();
        }
        if (!TextUtils.isEmpty(name)) {
            real_name.setText(name);
            real_name.setSelection(name.length());
        }
        if (!TextUtils.isEmpty(card)) {
            real_card.setText(card);
            real_card.setSelection(card.length());
        }

        // Only the first two entries are used. With a single entry, url2 keeps its previous value.
        for (int i = 0; i < picArray.length(); i++) {
            if (i == 0) {
//                取前两个图片，用作认证用户的身份证的正面反面
                url1 = picArray.optString(i);
            } else if (i == 1) {
                url2 = picArray.optString(i);
            }
        }
        GlideUtils.setGlide(url1, R.drawable.shape_transparent, real_card1);
        GlideUtils.setGlide(url2, R.drawable.shape_transparent, real_card2);

        state = data.optString("status");
//        0审核中 1同意 2不同意 3过期;
        real_submit.setVisibility(View.VISIBLE);
        titlebar_right.setVisibility(View.GONE);
        real_error.setVisibility(View.GONE);
        real_name.setEnabled(true);
        real_card.setEnabled(true);
        // With no status, the form stays editable and the submit button keeps its layout
        // appearance.
        if (TextUtils.isEmpty(state)) {
            return;
        }
        if ("0".equals(state)) {
            real_submit.setBackgroundResource(R.drawable.shape_button_none30);
            real_submit.setTextColor(CsUtil.getColor(R.color.main_grad));
            real_submit.setText("审核中");
        } else {
            real_submit.setBackgroundResource(R.drawable.shape_button_red30);
            real_submit.setTextColor(CsUtil.getColor(android.R.color.white));
            real_submit.setText("提交");
            if ("1".equals(state)) {
//                审核通过
                real_submit.setVisibility(View.GONE);
                titlebar_right.setVisibility(View.GONE);
                real_name.setEnabled(false);
                real_card.setEnabled(false);
            } else if ("2".equals(state)) {
//                审核未通过
                real_error.setText("审核未通过，请修改后重新提交");
                real_error.setVisibility(View.VISIBLE);
            } else if ("3".equals(state)) {
//                审核过期
                real_error.setText("审核已过期，请重新提交");
                real_error.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void submitSuccess() {
        showYes("温馨提示", "实名认证提交成功，请等待平台审核，大约需要1-2个工作日，待审核通过后，请您继续提交资料。", new OnDialogClickListener() {
            @Override
            public void onDialogClick(boolean isSucc) {
                if(isSucc){
                    finish();
                }
            }
        });
    }

    @Override
    public void uploadSuccess(String path, String url) {
        // The result is matched by local path: a path equal to card1 fills the front address, and
        // any other path fills the back.
        if (path.equals(card1)) {
            url1 = url;
        } else {
            url2 = url;
        }
    }
}
