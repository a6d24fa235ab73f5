/*
 * A profile setup screen that collects an avatar image, nickname, sex, birthday, education level
 * and city, then sends them through the presenter. Popups, a city picker activity and an image
 * picker fill the shared fields (file, sex, birthday, study and city) as the user makes choices.
 * The submit button first uploads the picked image with presenter.upload. The uploadSuccess
 * callback then stores the returned address and calls submit(), which checks every field in a
 * fixed order and passes them to presenter.setInfo. When setInfoSuccess arrives, the screen opens
 * ChooseTagActivity and closes itself.
 */
package com.eldero.sunred.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.eldero.sunred.activities.contract.SetMyInfoContract;
import com.eldero.sunred.activities.presenter.SetMyInfoPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.BaseBean;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.GlideUtils;
import com.eldero.sunred.utils.PopupUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.utils.ToastUtil;
import com.eldero.sunred.views.dialog.promptdialog.PromptButton;
import com.eldero.sunred.views.dialog.promptdialog.PromptDialog;
import com.eldero.sunred.views.wheel.PopupBirthday;
import com.eldero.sunred.views.wheel.PopupListWheel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoSetActivity extends BaseActivity<SetMyInfoPresenter> implements SetMyInfoContract.View,
        View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.activity_ll)
    LinearLayout activity_ll;
    @ViewInject(R.id.titlebar_ll)
    LinearLayout titlebar_ll;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_lefti)
    ImageView titlebar_lefti;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.set_submit)
    TextView set_submit;

    @ViewInject(R.id.set_avatar)
    ImageView set_avatar;
    @ViewInject(R.id.set_nickname)
    EditText set_nickname;
    @ViewInject(R.id.set_sex)
    TextView set_sex;
    @ViewInject(R.id.set_birthday)
    TextView set_birthday;
    @ViewInject(R.id.set_city)
    TextView set_city;
    @ViewInject(R.id.set_study)
    TextView set_study;
    /**
     * Avatar address handed back through uploadSuccess. submit() stops with a toast while it is
     * still empty, so setInfo never runs before an upload has finished.
     */
    String url = "";
    /**
     * Local path of the cropped image from the picker. The submit button will not start an upload
     * until this holds a path.
     */
    String file = "";
    /**
     * 0 means no sex has been chosen yet. The wheel stores position + 1, so the first entry gives
     * 1 and the second gives 2. submit() sends this value as a string.
     */
    int sex = 0;
    String birthday = "";
    /**
     * Holds the id of the chosen education entry, not its displayed name.
     */
    String study = "";
    /**
     * Holds the code returned by ChooseCityActivity. The city name only goes into the set_city
     * text view.
     */
    String city = "";
    String area = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfoset);
        // Must run after setContentView so the @ViewInject fields resolve against the inflated
        // layout; initView and setStatuTop read those fields straight away.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        initView();
    }

    @Override
    protected void setPresenter() {
        presenter = SetMyInfoPresenter.getPresenter();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.set_myinfo));
        titlebar_left.setOnClickListener(this);
        activity_ll.setOnClickListener(this);
        set_avatar.setOnClickListener(this);
        set_sex.setOnClickListener(this);
        set_birthday.setOnClickListener(this);
        set_city.setOnClickListener(this);
        set_study.setOnClickListener(this);
        set_submit.setOnClickListener(this);
        set_nickname.addTextChangedListener(new EmojiTextWatcher(set_nickname));
        // Each hint joins localized fragments, for example "please choose" followed by "sex".
        set_nickname.setHint(CsUtil.getString(R.string.set) + CsUtil.getString(R.string.nickname));
        set_sex.setHint(CsUtil.getString(R.string.please_choose) + CsUtil.getString(R.string.sex));
        set_birthday.setHint(CsUtil.getString(R.string.please_choose) + CsUtil.getString(R.string.birthday) + CsUtil.getString(R.string.sun_calender));
        set_city.setHint(CsUtil.getString(R.string.please_choose) + CsUtil.getString(R.string.your) + CsUtil.getString(R.string.live_city));
        set_study.setHint(CsUtil.getString(R.string.please_choose) + CsUtil.getString(R.string.your) + CsUtil.getString(R.string.top_study));
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every handled click, including taps on the background layout
        // activity_ll, so that the nickname field gives up input before a popup opens.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;

            case R.id.set_avatar:
                // Picking an avatar needs storage and camera access. The emitted Boolean is true
                // only when all three permissions are granted; otherwise just a toast is shown.
                new RxPermissions(MyInfoSetActivity.this)
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    takePhoto();
                                } else {
                                    ToastUtil.showToastN("权限被拒绝");
                                }
                            }
                        });
                break;
            case R.id.set_sex:
                ArrayList<String> sexs = new ArrayList<>();
                sexs.add("男");
                sexs.add("女");
                PopupUtil.showWheelButtom(set_sex, sexs, new PopupListWheel.OnDoneListener() {
                    @Override
                    public void onDoing(int position, String string) {
                        // Shifting by one keeps 0 free to mean unset, so submit() can detect a
                        // missing choice.
                        sex = position + 1;
                        set_sex.setText(string);
                    }
                });
                break;
            case R.id.set_birthday:
                PopupUtil.showBirthdayButtom(set_birthday, new PopupBirthday.OnDoneListener() {
                    @Override
                    public void onDoing(String string, int year, int month, int day) {
                        // Only the popup's formatted date string is kept; the separate year, month
                        // and day values are not used.
                        birthday = string;
                        set_birthday.setText(string);
                    }
                });
                break;
            case R.id.set_city:
                // Sends the currently shown city name to the picker. Its answer is recognised in
                // onActivityResult by result code 1237, not by this request code.
                startActivityForResult(new Intent(MyInfoSetActivity.this, ChooseCityActivity.class)
                        .putExtra("city", set_city.getText().toString().trim()), 1234);
                break;
            case R.id.set_study:
                // The education options come from a JSON array cached in shared preferences under
                // KeyBean.use_study. A stored value that does not parse throws JSONException,
                // which is caught below, so no popup appears.
                String str = SharedpUtil.getString(KeyBean.use_study, "");
                try {
                    JSONArray array = new JSONArray(str);
                    ArrayList<String> strs = new ArrayList<>();
                    // beans and strs are filled in the same order, so a wheel position can be
                    // mapped back to the matching id.
                    final ArrayList<BaseBean> beans = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        BaseBean bean = new BaseBean();
                        bean.id = jsonObject.optString("id");
                        bean.name = jsonObject.optString("name");
                        beans.add(bean);
                        strs.add(jsonObject.optString("name"));
                    }

                    PopupUtil.showWheelButtom(set_sex, strs, new PopupListWheel.OnDoneListener() {
                        @Override
                        public void onDoing(int position, String string) {
                            study = beans.get(position).id;
                            set_study.setText(string);
                        }
                    });
                } catch (JSONException e) {
                }
                break;
            case R.id.set_submit:
                // Validation of the other fields waits until after the upload: upload, then
                // uploadSuccess, then submit(), then setInfo.
                if (TextUtils.isEmpty(file)) {
                    showToast(CsUtil.getString(R.string.please_choose) + CsUtil.getString(R.string.avatar));
                    return;
                }
                presenter.upload(file);
                break;
        }
    }

    /**
     * Checks the fields in order (avatar address, nickname, sex, birthday, education, city) and
     * stops at the first missing one with a toast. For example, with sex 2 it calls setInfo(url,
     * nickname, "2", ...).
     */
    public void submit() {
        if (TextUtils.isEmpty(url)) {
            showToast(CsUtil.getString(R.string.please_choose) + CsUtil.getString(R.string.avatar));
            return;
        }
        String nickname = set_nickname.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.please_input) + CsUtil.getString(R.string.nickname), this);
            return;
        }
        if (sex == 0) {
            showToast(CsUtil.getString(R.string.please_choose) + CsUtil.getString(R.string.sex));
            return;
        }
        if (TextUtils.isEmpty(birthday)) {
            showToast(CsUtil.getString(R.string.please_choose) + CsUtil.getString(R.string.birthday));
            return;
        }
        if (TextUtils.isEmpty(study)) {
            showToast(CsUtil.getString(R.string.please_choose) + CsUtil.getString(R.string.top_study));
            return;
        }
        if (TextUtils.isEmpty(city)) {
            showToast(CsUtil.getString(R.string.please_choose) + CsUtil.getString(R.string.live_city));
            return;
        }
        presenter.setInfo(url, nickname, sex + "", birthday, study, city, area);
    }

    /**
     * Shows an action sheet with camera, gallery and cancel. Both picker paths use the same
     * settings: one image, compressed, cropped to a 1:1 square, and returned with request code 188
     * to onActivityResult.
     */
    public void takePhoto() {

        PromptDialog dialog = new PromptDialog(MyInfoSetActivity.this);
        PromptButton camera = new PromptButton("拍照", item -> {
            PictureSelector.create(MyInfoSetActivity.this)
                    .openCamera(PictureMimeType.ofImage())
                    .compress(true)
                    .selectionMode(1)
                    .enableCrop(true)
                    .previewEggs(true)
                    .minimumCompressSize(100)
                    .withAspectRatio(1, 1)
                    .forResult(188);
        });
        PromptButton picture = new PromptButton("相册选择", item -> {
            PictureSelector.create(MyInfoSetActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .compress(true)
                    .selectionMode(1)
                    .enableCrop(true)
                    .previewEggs(true)
                    .minimumCompressSize(100)
                    .withAspectRatio(1, 1)
                    .forResult(188);
        });
        PromptButton cancel = new PromptButton("取消", null);
        cancel.setTextColor(Color.parseColor("#0076ff"));

        dialog.showAlertSheet("", true, cancel, camera, picture);
    }

    @Override
    public void setInfoSuccess() {
        // Finishing after starting the next screen keeps this form out of the back stack once the
        // profile is saved.
        startActivity(new Intent(MyInfoSetActivity.this, ChooseTagActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two results arrive here: the image picker with RESULT_OK and request code 188, and the
        // city picker, which is identified only by result code 1237 and returns "code" and "city"
        // extras.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    List<LocalMedia> media = PictureSelector.obtainMultipleResult(data);
                    // Uses the first selected item's crop output path, since cropping is enabled
                    // and single selection is requested.
                    file = media.get(0).getCutPath();
                    GlideUtils.setPrivate(new File(file), R.mipmap.default_avatar, set_avatar);
                    break;

            }
        } else if (resultCode == 1237) {
            city = data.getStringExtra("code");
            String cityname = data.getStringExtra("city");
            set_city.setText(cityname);
        }
    }

    @Override
    public void uploadSuccess(String headurl) {
        // Stores the uploaded avatar address and goes straight on to validation and setInfo.
        url = headurl;
        submit();
    }

}
