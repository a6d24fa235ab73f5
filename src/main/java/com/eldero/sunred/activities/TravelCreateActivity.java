/*
 * Sign-up form for one travel item. It needs an "id" extra and a "bean" JSON extra, and closes
 * itself if either is missing or the JSON will not parse. The form collects name, phone, gender,
 * date and a city code returned by ChooseCityActivity, plus passport images chosen through
 * ImageSelectAdapter. submit() checks the fields in order, then upload() and uploadSuccess() take
 * turns to upload the images one at a time, caching each URL. Once every image has a URL, the URLs
 * are joined with commas and sent to the presenter. A successful submit opens OrderPayActivity
 * with the returned order id.
 */
package com.eldero.sunred.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.textwatcher.EmojiTextWatcher;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.TravelCreateContract;
import com.eldero.sunred.activities.presenter.TravelCreatePresenter;
import com.eldero.sunred.adapters.ImageSelectAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.PopupUtil;
import com.eldero.sunred.views.wheel.PopupBirthday;
import com.eldero.sunred.views.wheel.PopupListWheel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelCreateActivity extends BaseActivity<TravelCreatePresenter> implements TravelCreateContract.View, View.OnClickListener {

    @ViewInject(R.id.main_statuTop)
    View mMainStatuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout mTitlebarLeft;

    @ViewInject(R.id.titlebar_text)
    TextView mTitlebarText;
    @ViewInject(R.id.et_phone_input)
    EditText mEtPhoneInput;
    @ViewInject(R.id.et_name_input)
    EditText mEtNameInput;
    @ViewInject(R.id.tv_choose_gender)
    TextView mTvChooseGender;
    @ViewInject(R.id.tv_choose_date)
    TextView mTvChooseDate;
    @ViewInject(R.id.tv_choose_city)
    TextView mTvChooseCity;
    @ViewInject(R.id.recyclerView1)
    RecyclerView mRecyclerView1;
    @ViewInject(R.id.tv_next)
    TextView mTvNext;

    /**
     * Holds the selected local image paths. The adapter is given this same list, so changing it
     * and calling notify updates the grid.
     */
    private ArrayList<String> mImages1 = new ArrayList<>();

    /**
     * Created when the field is set up, so the adapter already exists when initImage attaches
     * listeners to it.
     */
    private ImageSelectAdapter mAdapter1 = new ImageSelectAdapter(mImages1);

    String id;
    private String name = "";
    private String phone = "";
    /**
     * "0" means no gender has been picked yet. The picker sets "1" or "2", and submit() rejects
     * "0".
     */
    private String sex = "0";
    private String birthday = "";
    /**
     * "0" means no city code has been picked yet. The code is replaced by the value returned from
     * ChooseCityActivity.
     */
    private String city = "0";

    @ViewInject(R.id.travel_title)
    TextView travel_title;

    private JSONObject bean;

    public int[] hideSoftByEditViewIds() {

        // These are the ids of the edit fields. If one of them has focus when the user touches
        // elsewhere, the keyboard is hidden and the field loses focus.
        return new int[]{R.id.et_name_input, R.id.et_phone_input};

    }

    // 触摸屏幕非输入框隐藏软键盘，重写dispatchTouchEvent

    public View[] filterViewByIds() {

        // A touch that lands inside either of these views leaves the keyboard and focus as they
        // are.
        return new View[]{mEtNameInput, mEtPhoneInput};

    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected void setPresenter() {
        presenter = TravelCreatePresenter.getPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travelc);
        ViewUtils.inject(this);
        setStatuTop(mMainStatuTop);
        setStatuDark(this, false);
        id = getIntent().getStringExtra("id");
        String b = getIntent().getStringExtra("bean");
        // If the "bean" text is not valid JSON, the exception is caught and bean stays null, so
        // the next check closes the screen.
        try {
            if (!TextUtils.isEmpty(b)) {
                bean = new JSONObject(b);
            }
        } catch (JSONException e) {
        }
        // Finishing here without calling initView means no listeners are set up for an incomplete
        // launch.
        if (TextUtils.isEmpty(id) || bean == null) {
            finish();
        } else {
            initView();
        }
    }

    private void initView() {
        mTitlebarText.setText(getString(R.string.travel_sign));
        mTitlebarLeft.setOnClickListener(this);
        mTvChooseCity.setOnClickListener(this);
        mTvChooseGender.setOnClickListener(this);
        mTvChooseDate.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        // optString returns "" when there is no "title" field, so the label is blank instead of
        // failing.
        String title = bean.optString("title");
        travel_title.setText(title);

        mEtNameInput.addTextChangedListener(new EmojiTextWatcher(mEtNameInput));

        mEtPhoneInput.addTextChangedListener(new EmojiTextWatcher(mEtPhoneInput));
        initImage();
    }

    private void initImage() {
        // Shows the images in a grid three columns wide.
        mRecyclerView1.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter1.setOnItemDeleteClickListener(new ImageSelectAdapter.ItemClickListener() {
            @Override
            public void ItemDeleteClickListener(View view, int position) {
                // Removes the path from the selected list. Any cached URL for it stays in
                // pathToUrl, but upload() only reads entries that are still in mImages1, so that
                // URL is not sent.
                mImages1.remove(position);
                mAdapter1.notifyDataSetChanged();
            }

            @Override
            public void OnItemClickNumber(View view, int position, Boolean isClick) {

            }

            @Override
            public void OnItemClickListener(View view, int position) {
                // Position equal to the list size is the extra cell after the last image, and it
                // opens the picker. Any other position opens the viewer at that image.
                if (position == mImages1.size()) {
                    CSPhotoActivity.openForImage(TravelCreateActivity.this, mImages1);
                } else {
                    ClickImage.openForImage(TravelCreateActivity.this, mImages1, position, false);
                }

            }

            @Override
            public boolean OnTouchListener(View view, MotionEvent event) {
                return false;
            }
        });

        mRecyclerView1.setAdapter(mAdapter1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This branches on resultCode rather than requestCode. For 3001, the images are replaced
        // with CSPhotoActivity's static selectList. For 1237, the city code and name are read from
        // the returned data.
        if (resultCode == 3001) {
            mImages1.clear();
            mImages1.addAll(CSPhotoActivity.selectList);
            mAdapter1.notifyDataSetChanged();
        } else if (resultCode == 1237) {
            String cityCode = data.getStringExtra("code");
            String name = data.getStringExtra("city");
            city = cityCode;
            mTvChooseCity.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.tv_choose_gender:
                ArrayList<String> list1 = new ArrayList<>();
                list1.add("男");
                list1.add("女");
                PopupUtil.showWheelButtom((TextView) v, list1, new PopupListWheel.OnDoneListener() {
                    @Override
                    public void onDoing(int position, String content) {
                        // Wheel position 0 becomes "1" and position 1 becomes "2", so a chosen
                        // gender is never the "0" sentinel.
                        sex = (position + 1) + "";
                        mTvChooseGender.setText(content);
                    }
                });
                break;
            case R.id.tv_choose_date:
                PopupUtil.showBirthdayButtom(mTvChooseDate, new PopupBirthday.OnDoneListener() {
                    @Override
                    public void onDoing(String date, int year, int month, int day) {
                        birthday = date;
                        mTvChooseDate.setText(date);
                    }
                });
                break;
            case R.id.tv_choose_city:
                // Passes the city text currently shown to the chooser, whose result comes back
                // through onActivityResult.
                Intent intent = new Intent(TravelCreateActivity.this, ChooseCityActivity.class).putExtra("city", mTvChooseCity.getText().toString().trim());
                startActivityForResult(intent, 1234);
                break;
            case R.id.tv_next:
                submit();
                break;
        }

    }

    @SuppressWarnings("StringBufferReplaceableByString")
    public void submit() {
        // Fields are checked in order: name, phone, gender, date, city, images. The first one that
        // fails shows its toast and stops the submit.
        name = mEtNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(CsUtil.getString(R.string.travel_name_input));
            return;
        }
        phone = mEtPhoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast(CsUtil.getString(R.string.travel_phone_input));
            return;
        }
        if ("0".equals(sex)) {
            showToast(CsUtil.getString(R.string.travel_gender_choose));
            return;
        }
        if (TextUtils.isEmpty(birthday)) {
            showToast(CsUtil.getString(R.string.travel_date_choose));
            return;
        }
        String cityName = mTvChooseCity.getText().toString().trim();
        // Both a shown city name and a city code other than "0" are required.
        if (TextUtils.isEmpty(cityName) || "0".equals(city)) {
            showToast(CsUtil.getString(R.string.travel_address_choose));
            return;
        }
        if (mImages1.size() < 1) {
            showToast("护照材料至少选择一张图片");
            return;
        }
        // Resets the counter so the progress toasts for this submit start from 1.
        count = 0;
        upload();
    }

    /**
     * Maps a local path to its uploaded URL. It is kept across submits, so a retry skips images
     * that already uploaded.
     */
    Map<String, String> pathToUrl = new HashMap<>();
    /**
     * Counts the uploads started in the current submit and is only used for the toast text.
     */
    int count = 0;

    public void upload() {
        // Finds the first image with no URL yet, starts its upload and returns. uploadSuccess
        // stores the URL and calls this method again. For example, with three images this shows
        // toasts 1, 2 and 3, and the fourth call finds none left and submits.
        for (int i = 0; i < mImages1.size(); i++) {
            if (TextUtils.isEmpty(pathToUrl.get(mImages1.get(i)))) {
                count++;
                showToastText("正在上传第" + count + "张");
                presenter.upload(mImages1.get(i));
                return;
            }
        }
        String path = "";
        // Joins the URLs in list order, for example "u1,u2,u3". An image without a URL is left
        // out.
        for (int i = 0; i < mImages1.size(); i++) {
            String url = pathToUrl.get(mImages1.get(i));
            if (!TextUtils.isEmpty(url)) {
                if (TextUtils.isEmpty(path)) {
                    path = url;
                } else {
                    path = path + "," + url;
                }
            }
        }
        // Sends the city code rather than the city name shown on screen.
        presenter.submit(id, name, phone, sex, birthday, city, "", path);
    }

    /**
     * 清除给定View 的焦点
     **/

    public void clearViewFocus(View v, int... ids) {

        // Clears focus only when v's id is one of the given ids. A null v or an empty ids array
        // does nothing.
        if (v != null) {

            if (null != ids && ids.length > 0) {
                for (int id : ids) {
                    if (v.getId() == id) {
                        v.clearFocus();
                        break;

                    }
                }
            }

        }

    }

    /**
     * 检查给定的View事件是否是edittext View的子类
     **/

    public boolean isFocusEditText(View v, int... ids) {

        // Returns true only when v is an EditText whose id is in ids. A null v fails the
        // instanceof check and returns false.
        if (v instanceof EditText) {
            EditText tempText = (EditText) v;
            for (int in : ids) {
                if (tempText.getId() == in) {
                    return true;
                }
            }
        }

        return false;

    }

    public boolean isTouchView(View[] views, MotionEvent ev) {
        if (views == null || views.length == 0) {
            return false;
        }

        // One buffer is reused for every view. The touch must fall strictly inside the view's
        // on-screen box. For example, a 300x50 view at (100,200) accepts x between 100 and 400 and
        // y between 200 and 250, edges excluded.
        int[] location = new int[2];
        for (View view : views) {
            view.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            if (ev.getX() > x && ev.getX() < (x + view.getWidth())
                    && ev.getY() > y && ev.getY() < (y + view.getHeight())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is examined. Every path still passes the event to super, so the views
        // always receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchView(filterViewByIds(), ev)) {
                return super.dispatchTouchEvent(ev);
            }
            if (hideSoftByEditViewIds() == null || hideSoftByEditViewIds().length == 0)
                return super.dispatchTouchEvent(ev);

            View v = getCurrentFocus();
            // The keyboard is hidden and focus cleared only when the focused view is one of the
            // listed edit fields.
            if (isFocusEditText(v, hideSoftByEditViewIds())) {
                TravelCreateActivity.hideInputForce(this);
                clearViewFocus(v, hideSoftByEditViewIds());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public static void hideInputForce(Activity activity) {
        // Returns early when there is no activity or no focused view, because the window token
        // comes from the focused view.
        if (null == activity || null == activity.getCurrentFocus())
            return;

        ((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(activity.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    @Override
    public void submitSuccess(int code, JSONObject jsonObject) {
        // Only code 0 continues. It opens payment with the "order_id" from the response, then
        // closes this form.
        if (code == 0) {
            String string = jsonObject.optString("order_id");
            startActivityForResult(new Intent(TravelCreateActivity.this, OrderPayActivity.class).putExtra("order_id", string), 1234);
            finish();
        }
    }

    @Override
    public void uploadSuccess(String path, String url) {
        // Records the URL for this path, then continues the chain by calling upload() for the next
        // image or the final submit.
        pathToUrl.put(path, url);
        upload();
    }

}
