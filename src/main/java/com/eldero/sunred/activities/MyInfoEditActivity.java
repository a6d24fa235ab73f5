/*
 * Edits a user profile passed in as JSON, then sends the edited profile back through the
 * presenter. onCreate parses the "bean" extra, and initData copies its values into String fields
 * and views. Each picker tap opens a wheel popup or a child screen, and each choice updates both a
 * view and its matching field; child screens report back through onActivityResult. Saving reads
 * the text views again, then uploads every new local image one at a time: upload starts one, and
 * uploadSuccess records its URL and calls upload again. When none are left, create builds the
 * photo array and calls setMyInfo. Backing out asks checkChange whether anything differs from the
 * loaded JSON, and confirms before leaving. The nested grid adapter shares urls, mImages1 and
 * avatar with the activity.
 */
package com.eldero.sunred.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.EditDataContract;
import com.eldero.sunred.activities.presenter.EditDataPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.BaseBean;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.beans.OccuPationBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.DateTimeUtil;
import com.eldero.sunred.utils.GlideUtils;
import com.eldero.sunred.utils.PopupUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.wheel.PopupBirthday;
import com.eldero.sunred.views.wheel.PopupListWheel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoEditActivity extends BaseActivity<EditDataPresenter> implements EditDataContract.View, View.OnClickListener {

    @ViewInject(R.id.activity_ll)
    LinearLayout activity_ll;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout mTitlebarLeft;
    @ViewInject(R.id.titlebar_line)
    TextView mTitlebarLine;
    @ViewInject(R.id.titlebar_text)
    TextView mTitlebarText;
    @ViewInject(R.id.titlebar_right)
    LinearLayout mTitlebarRight;
    @ViewInject(R.id.titlebar_rightt)
    TextView mTitlebarRightt;
    @ViewInject(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @ViewInject(R.id.et_nickname)
    EditText mEtNickname;
    @ViewInject(R.id.tv_birthday)
    TextView tv_birthday;
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    @ViewInject(R.id.tv_top_study)
    TextView tv_top_study;
    @ViewInject(R.id.tv_userinfo_work1)
    TextView tv_userinfo_work1;
    @ViewInject(R.id.tv_live_city)
    TextView tv_live_city;
    @ViewInject(R.id.tv_userinfo_home1)
    TextView tv_userinfo_home1;
    @ViewInject(R.id.et_userinfo_song1)
    EditText mEtUserinfoSong1;
    @ViewInject(R.id.edit_music)
    EditText edit_music;
    @ViewInject(R.id.et_userinfo_draw1)
    EditText mEtUserinfoDraw1;
    @ViewInject(R.id.et_userinfo_book1)
    EditText mEtUserinfoBook1;
    @ViewInject(R.id.et_userinfo_country1)
    EditText mEtUserinfoCountry1;
    @ViewInject(R.id.tv_js_and_sm)
    TextView mTvJsAndSm;
    @ViewInject(R.id.tv_user_lable)
    TextView mTvUserLable;
    /**
     * Set to true before the intro editor opens. onActivityResult applies returned text only while
     * it is true.
     */
    private boolean isJS = true;
    /**
     * Records which city row opened ChooseCityActivity: true for the live city, false for the home
     * city. A result with code 1237 then goes to city or to home.
     */
    private boolean isLeft = true;
    private Gson gson = new Gson();
    /**
     * Raw cached occupation JSON. initView parses it into beans and item.
     */
    private String use_work;
    @Override
    protected void setPresenter() {
        // The presenter serves both calls this screen makes: upload for images and setMyInfo for
        // the profile.
        presenter = new EditDataPresenter();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfoedit);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this,false);
        // The profile arrives as a JSON string extra. A missing or unparsable string leaves bean
        // null, and an object with no keys has length 0; either way the screen closes before any
        // view is set up.
        String beanstr = getIntent().getStringExtra("bean");
        try {
            if (!TextUtils.isEmpty(beanstr)) bean = new JSONObject(beanstr);
        } catch (JSONException e) {
        }
        if (null == bean || bean.length() < 1) {
            finish();
            return;
        }
        initView();
    }


    private void initView() {
        // The occupation cache is a list of groups with son_list children, flattened into beans
        // (ids) and item (names). Both lists share one order, so a wheel position indexes both. An
        // empty cache string makes gson return null, which leaves both lists empty.
        use_work = SharedpUtil.getString(KeyBean.use_work, "");
        beans = new ArrayList<>();
        item = new ArrayList<>();
        List<OccuPationBean> occuPationBeans = gson.fromJson(use_work, new TypeToken<List<OccuPationBean>>() {
        }.getType());
        for (int i = 0; occuPationBeans != null && i < occuPationBeans.size(); i++) {
            List<OccuPationBean.SonListBean> son_list = occuPationBeans.get(i).getSon_list();
            beans.addAll(son_list);
        }
        for (int i = 0; i < beans.size(); i++) {
            item.add(beans.get(i).getName());
        }
        mTitlebarText.setText("编辑资料");
        mTitlebarRightt.setText("保存");
        mTitlebarRightt.setVisibility(View.VISIBLE);
        mTitlebarLeft.setOnClickListener(this);
        mTitlebarRight.setOnClickListener(this);
        activity_ll.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        tv_top_study.setOnClickListener(this);
        tv_userinfo_work1.setOnClickListener(this);
        tv_live_city.setOnClickListener(this);
        tv_userinfo_home1.setOnClickListener(this);
        mTvJsAndSm.setOnClickListener(this);
        mTvUserLable.setOnClickListener(this);
        // Three-column photo grid. Nested scrolling is turned off for it.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setNestedScrollingEnabled(false);
        // mAdapter1 is built by a field initializer, so it already exists here. Its rows stay
        // empty until initData fills urls and notifies it.
        mRecyclerView.setAdapter(mAdapter1);
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart by resultCode, not by request code, because the child screens
        // here are all started with request code 1234. Code 3001 comes back from the photo picker
        // through the static CSPhotoActivity.selectList. That list replaces mImages1 and is then
        // cleared, so the next pick starts empty.
        if (resultCode == 3001) {
            mImages1.clear();
            mImages1.addAll(CSPhotoActivity.selectList);
            mAdapter1.notifyDataSetChanged();
            CSPhotoActivity.selectList.clear();
        } else if (resultCode == 1236) {
            String content = data.getStringExtra("content");
            if (isJS) {
                des = content;
                mTvJsAndSm.setText(content);
            }
        } else if (resultCode == 1235) {
            // Tag ids are kept for saving and for checkChange. The names are only displayed.
            tags_ids = data.getStringExtra("tags_ids");
            String names = data.getStringExtra("names");
            mTvUserLable.setText(names);
        } else if (resultCode == 1237) {
            // The same city chooser serves both rows. isLeft, set in onClick before launch,
            // decides whether the returned code fills city or home.
            if (isLeft) {
                city = data.getStringExtra("code");
                String q = data.getStringExtra("city");
                tv_live_city.setText(q);
            } else {
                home = data.getStringExtra("code");
                String q = data.getStringExtra("city");
                tv_userinfo_home1.setText(q);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first hides the soft keyboard. Any view in the window can supply the token;
        // the status bar view is used.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        int id = v.getId();
        switch (id) {
            case R.id.titlebar_left:
                // The back arrow goes through the discard check. The save button, two cases down,
                // submits.
                updateData(false);
                break;
            case R.id.titlebar_right:
                updateData(true);
                break;
            case R.id.tv_birthday:
                PopupUtil.showBirthdayButtom(tv_birthday, new PopupBirthday.OnDoneListener() {
                    @Override
                    public void onDoing(String birthday, int year, int month, int day) {
                        MyInfoEditActivity.this.birthday = birthday;
                        tv_birthday.setText(birthday);
                    }
                });
                break;
            case R.id.tv_sex:
                // The sex value sent is the wheel position plus one: "男" at position 0 gives "1",
                // and "女" at position 1 gives "2". initData shows "男" only for "1"; any other
                // value shows "女".
                ArrayList<String> list = new ArrayList<>();
                list.add("男");
                list.add("女");
                PopupUtil.showWheelButtom(tv_sex, list, new PopupListWheel.OnDoneListener() {
                    @Override
                    public void onDoing(int position, String value) {
                        sex = "" + (position + 1);
                        tv_sex.setText(value);
                    }
                });
                break;
            case R.id.tv_top_study:
                // Education options come from a cached JSON array of {id, name}. The local beans
                // and strings lists are filled in the same order, so a wheel position picks the
                // matching id. If parsing fails, no popup opens. This local beans hides the
                // occupation field of the same name.
                String use_study = SharedpUtil.getString(KeyBean.use_study, "");
                try {
                    JSONArray jsonArray = new JSONArray(use_study);
                    ArrayList<String> strings = new ArrayList<>();
                    ArrayList<BaseBean> beans = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        BaseBean baseBean = new BaseBean();
                        baseBean.id = jsonObject.optString("id");
                        baseBean.name = jsonObject.optString("name");
                        beans.add(baseBean);
                        strings.add(jsonObject.optString("name"));
                    }
                    PopupUtil.showWheelButtom(tv_top_study, strings, new PopupListWheel.OnDoneListener() {
                        @Override
                        public void onDoing(int position, String value) {
                            study = beans.get(position).id;
                            tv_top_study.setText(value);
                        }
                    });
                } catch (JSONException e) {
                }
                break;
            case R.id.tv_userinfo_work1:
                try {
                    // item and the field beans were built together in initView, so a position from
                    // this wheel indexes beans for the occupation id. If the cache was empty, both
                    // lists are empty.
                    PopupUtil.showWheelButtom(tv_userinfo_work1, item, new PopupListWheel.OnDoneListener() {
                        @Override
                        public void onDoing(int position, String value) {
                            work = beans.get(position).getId();
                            tv_userinfo_work1.setText(value);
                        }
                    });
                } catch (Exception e) {

                }

                break;
            case R.id.tv_live_city:
                isLeft = true;
                // The row's current text goes to the chooser as "city". The chosen code and name
                // come back with result code 1237.
                startActivityForResult(new Intent(this, ChooseCityActivity.class).putExtra("city", tv_live_city.getText().toString().trim()), 1234);
                break;
            case R.id.tv_userinfo_home1:
                isLeft = false;
                startActivityForResult(new Intent(this, ChooseCityActivity.class).putExtra("city", tv_userinfo_home1.getText().toString().trim()), 1234);
                break;
            case R.id.tv_js_and_sm:
                isJS = true;
                // The editor's result comes back as code 1236 and is handled only because isJS is
                // set just above.
                startActivityForResult(new Intent(this, EditActivity.class).putExtra("title", "自我介绍与特别说明").putExtra("hang", 5).putExtra("count", 600), 1234);
                break;
            case R.id.tv_user_lable:
                // The current tag ids go to the chooser, which answers with code 1235.
                startActivityForResult(new Intent(this, ChooseTagActivity.class).putExtra("isEdit", true).putExtra("tag_ids", tags_ids), 1234);
                break;
        }


    }

    /**
     * Local file paths picked in this session and not yet saved. The grid shows them after the
     * server photos, and upload sends each of them.
     */
    private ArrayList<String> mImages1 = new ArrayList<>();

    /**
     * The adapter reads urls, mImages1 and avatar directly, so any change to them needs a
     * notifyDataSetChanged.
     */
    private ImageSelectAdapter mAdapter1 = new ImageSelectAdapter();
    //个人详细信息
    private ArrayList<JSONObject> pics = new ArrayList<>();
    /**
     * pics and urls are paired by index: pics holds each server photo object, urls its "pic"
     * string. Removing a server photo must remove the same index from both.
     */
    private ArrayList<String> urls = new ArrayList<>();
    /**
     * Holds either a server URL from urls or a local path from mImages1. Both create and the
     * adapter's avatar marker compare against either kind.
     */
    private String avatar = "";
    private JSONObject bean;
    private String user_nickname = "";
    private String birthday = "";
    private String sex = "";
    private String study = "";
    private String work = "";
    private String city = "";
    private String home = "";
    private String des = "";
    private String song = "";
    private String music = "";
    private String picture = "";
    private String book = "";
    private String country = "";
    private String tags_ids = "";
    private String profession_id = "";
    /**
     * Occupation entries from every group, flattened in cache order.
     */
    private ArrayList<OccuPationBean.SonListBean> beans;
    /**
     * Occupation names in the same order as beans, used as the wheel's labels.
     */
    private ArrayList<String> item;

    private void initData() {
        if (null != bean) {
            pics.clear();
            urls.clear();
            // Server photos whose array entry is not a JSON object are skipped, which keeps urls
            // and pics aligned.
            JSONArray phtots = bean.optJSONArray("phtots");
            for (int i = 0; i < phtots.length(); i++) {
                JSONObject jsonObject = phtots.optJSONObject(i);
                if (null != jsonObject) {
                    urls.add(jsonObject.optString("pic"));
                    pics.add(jsonObject);
                }
            }
            avatar = bean.optString("avatar");
            user_nickname = bean.optString("user_nickname");
            // The birthday is normalised to yyyy-MM-dd. checkChange applies the same conversion,
            // so an untouched date compares equal.
            birthday = DateTimeUtil.parseToString(bean.optString("birthday"), "yyyy-MM-dd");
            sex = bean.optString("sex");
            study = bean.optString("highest_education_id");
            city = bean.optString("cz_city_id");
            home = bean.optString("home_city_id");
            des = bean.optString("signature");
            song = bean.optString("like_song");
            music = bean.optString("like_music");
            picture = bean.optString("like_pic");
            book = bean.optString("like_book");
            country = bean.optString("like_travel_country");
            tags_ids = bean.optString("tags_ids");
            profession_id = bean.optString("profession_id");
            // work is set only when profession_id matches a cached occupation; the row then shows
            // that occupation's name. Without a match, work stays "" and the row keeps its layout
            // text.
            for (int i = 0; i < beans.size(); i++) {
                if (beans.get(i).getId().equals(profession_id)) {
                    work = profession_id;
                    tv_userinfo_work1.setText(beans.get(i).getName());
                    break;
                }
            }
            mEtNickname.setText(user_nickname);
            tv_birthday.setText(birthday);
            // Only "1" is shown as "男"; an empty or other value shows "女".
            tv_sex.setText("1".equals(sex) ? "男" : "女");
            tv_top_study.setText(bean.optString("highest_education_text"));
            tv_live_city.setText(bean.optString("cz_city_text"));
            tv_userinfo_home1.setText(bean.optString("home_city_text"));
            mTvJsAndSm.setText(des);
            mEtUserinfoSong1.setText(song);
            edit_music.setText(music);
            mEtUserinfoDraw1.setText(picture);
            mEtUserinfoBook1.setText(book);
            mEtUserinfoCountry1.setText(country);
            mTvUserLable.setText(bean.optString("tags_text"));
            // urls was filled after the adapter was attached, so the grid must be redrawn.
            mAdapter1.notifyDataSetChanged();
        }
    }

    /**
     * true saves the profile; false leaves, asking first only when checkChange finds an edit.
     */
    public void updateData(boolean isSubmit) {
        if (isSubmit) {
            // Text fields are read again on save. Picker-backed fields were already updated by
            // their callbacks.
            user_nickname = mEtNickname.getText().toString().trim();
            // An empty nickname stops the save before any upload starts.
            if (TextUtils.isEmpty(user_nickname)) {
                showToast(CsUtil.getString(R.string.please_input) + CsUtil.getString(R.string.nickname));
                return;
            }
            song = mEtUserinfoSong1.getText().toString().trim();
            music = edit_music.getText().toString().trim();
            picture = mEtUserinfoDraw1.getText().toString().trim();
            book = mEtUserinfoBook1.getText().toString().trim();
            country = mEtUserinfoCountry1.getText().toString().trim();
            des = mTvJsAndSm.getText().toString().trim();
            // A save needs at least one photo, either a server photo still in urls or a local
            // pick.
            if (urls.size() < 1 && mImages1.size() < 1) {
                showToast(CsUtil.getString(R.string.please_choose) + "至少一张图片作为头像");
                return;
            }

            // count numbers the upload toasts for this save, so it restarts at 1.
            count = 0;
            upload();
        } else {
            if (checkChange()) {
                showYesNo("提示", "确定放弃编辑内容？", "确定", new BaseActivity.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(boolean isOk) {
                        if (isOk)
                            MyInfoEditActivity.this.finish();
                    }
                });
            } else {
                finish();
            }
        }
    }

    /**
     * Reports true as soon as any field differs from the loaded profile, or when any local image
     * is pending. Nickname and the other text fields are read from their views first, so unsaved
     * typing in them is detected here.
     */
    public boolean checkChange() {
        user_nickname = mEtNickname.getText().toString().trim();
        song = mEtUserinfoSong1.getText().toString().trim();
        music = edit_music.getText().toString().trim();
        picture = mEtUserinfoDraw1.getText().toString().trim();
        book = mEtUserinfoBook1.getText().toString().trim();
        country = mEtUserinfoCountry1.getText().toString().trim();
        // Any pending local image counts as an edit, even one already uploaded by an earlier
        // failed save.
        if (mImages1.size() > 0) {
            return true;
        }
        // Picker-backed fields (avatar, birthday, sex, study, city, home, des, tags, work) are
        // already current, because their callbacks and onActivityResult set them directly.
        if (!avatar.equals(bean.optString("avatar"))) {
            return true;
        }
        if (!user_nickname.equals(bean.optString("user_nickname"))) {
            return true;
        }
        if (!birthday.equals(DateTimeUtil.parseToString(bean.optString("birthday"), "yyyy-MM-dd"))) {
            return true;
        }
        if (!sex.equals(bean.optString("sex"))) {
            return true;
        }
        if (!study.equals(bean.optString("highest_education_id"))) {
            return true;
        }
        if (!city.equals(bean.optString("cz_city_id"))) {
            return true;
        }
        if (!home.equals(bean.optString("home_city_id"))) {
            return true;
        }
        if (!des.equals(bean.optString("signature"))) {
            return true;
        }
        if (!song.equals(bean.optString("like_song"))) {
            return true;
        }
        if (!music.equals(bean.optString("like_music"))) {
            return true;
        }
        if (!picture.equals(bean.optString("like_pic"))) {
            return true;
        }
        if (!book.equals(bean.optString("like_book"))) {
            return true;
        }
        if (!country.equals(bean.optString("like_travel_country"))) {
            return true;
        }
        if (!tags_ids.equals(bean.optString("tags_ids"))) {
            return true;
        }
        if (!tags_ids.equals(bean.optString("tags_ids"))) {
            return true;
        }
        if (!work.equals(bean.optString("profession_id"))) {
            return true;
        }
        return false;
    }


    /**
     * How many uploads this save has started; shown as "第N张" in the progress toast.
     */
    int count = 0;

    // Uploads the next local image that has no URL yet; uploadSuccess calls back here until all are done
    public void upload() {
        // Each call starts at most one upload and returns; uploadSuccess records the URL and calls
        // back here. With mImages1 = [a, b], the first call uploads a, the second skips a (now in
        // pathToUrl) and uploads b, and the third finds both mapped and calls create. Paths mapped
        // during an earlier save attempt are not sent again.
        for (int i = 0; i < mImages1.size(); i++) {
            String url = pathToUrl.get(mImages1.get(i));
            if (TextUtils.isEmpty(url)) {
                count++;
                showToastText("正在上传第" + count + "张");
                presenter.upload(mImages1.get(i));
                return;
            }
        }
        create();
    }

    /**
     * Builds the photo list to send and calls setMyInfo with every field plus that list as a JSON
     * string.
     */
    public void create() {
        JSONObject object;
        JSONArray array = new JSONArray();
        try {
            // Server photos keep their stored objects, with is_avatar rewritten to "1" only on the
            // chosen avatar. New uploads get id "0", and the avatar matches the local path each
            // was uploaded from.
            for (int i = 0; i < pics.size(); i++) {
                object = pics.get(i);
                // Every server photo is reset to "0" first, so that only the one whose pic equals
                // avatar ends up as "1".
                object.put("is_avatar", "0");
                if (avatar.equals(object.optString("pic"))) {
                    object.put("is_avatar", "1");
                }
                array.put(object);
            }
            // New uploads enter the list with id "0" and their server URL. Because avatar may
            // still hold the local path, each upload is matched as avatar by its path, not by its
            // URL.
            for (int i = 0; i < mImages1.size(); i++) {
                String url = pathToUrl.get(mImages1.get(i));
                if (!TextUtils.isEmpty(url)) {
                    object = new JSONObject();
                    object.put("id", "0");
                    object.put("pic", url);
                    if (avatar.equals(mImages1.get(i))) {
                        object.put("is_avatar", "1");
                    } else {
                        object.put("is_avatar", "0");
                    }
                    array.put(object);
                }
            }
        } catch (Exception e) {
        }

        // work goes out as the profession. A JSONException while building leaves array as far as
        // it got.
        presenter.setMyInfo(user_nickname, birthday, sex, study, city, home, des, song, music, picture, book, country, tags_ids, work, array.toString());
    }

    /**
     * Maps each uploaded local path to its server URL. Entries last for the life of the activity,
     * so a retried save reuses them.
     */
    Map<String, String> pathToUrl = new HashMap<>();

    @Override
    public void setMyInfoSuccess(int code, JSONObject object) {
        // Sets result code 1236 for the caller, then closes the screen.
        setResult(1236);
        finish();
    }

    @Override
    public void uploadSuccess(String path, String url) {
        // Records the URL before calling upload, so that upload skips this path and moves on to
        // the next one.
        pathToUrl.put(path, url);
        upload();
    }

    /**
     * Photo grid: server photos first, then local picks, then an add tile while there is still
     * room. It has no list of its own and reads the activity's fields.
     */
    public class ImageSelectAdapter extends RecyclerView.Adapter<ImageSelectAdapter.ImageHolder> {

        /**
         * Server and local photos together are capped at this count. The add tile appears only
         * below it.
         */
        public int MAX_COUNT = 9;
        int two = (widthBig - 50) / 2;
        /**
         * Side length of a tile, from the screen width in widthBig minus spacing and a quarter of
         * main_height. getholder uses it for the image and the add tile.
         */
        int three = (widthBig - 90) / 3 - (int) CsUtil.getDimension(R.dimen.main_height) / 4;
        int four = (widthBig - 50) / 4;

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ImageHolder(viewType, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_photo_select, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ImageHolder imageHolder, int i) {
            // The add tile sits at position urls.size() + mImages1.size(), and only while that
            // total is below MAX_COUNT. For example, 3 server photos and 2 local ones put it at
            // position 5.
            if (urls.size() + mImages1.size() < MAX_COUNT && i == urls.size() + mImages1.size()) {
                imageHolder.photo_add.setVisibility(View.VISIBLE);
                imageHolder.photo_delete.setVisibility(View.GONE);
                imageHolder.image.setVisibility(View.GONE);
                imageHolder.tv_fm.setVisibility(View.GONE);
            } else {
                imageHolder.tv_fm.setVisibility(View.GONE);
                imageHolder.photo_delete.setVisibility(View.VISIBLE);
                imageHolder.image.setVisibility(View.VISIBLE);
                imageHolder.photo_add.setVisibility(View.GONE);
                // Positions below urls.size() are server photos. The rest index mImages1 offset by
                // that size: with 2 URLs, position 3 shows mImages1[1].
                if (i < urls.size()) {
                    String url = urls.get(i);
                    imageHolder.video.setVisibility(View.GONE);
                    GlideUtils.setRadius(url, R.drawable.shape_image_select, imageHolder.image);
                    // tv_fm marks the tile whose URL or path equals avatar. It was hidden above,
                    // so only that tile shows it.
                    if (avatar.equals(url)) imageHolder.tv_fm.setVisibility(View.VISIBLE);
                } else {
                    String url = mImages1.get(i - urls.size());
                    if (avatar.equals(url)) imageHolder.tv_fm.setVisibility(View.VISIBLE);
                    // Local paths ending in ".mp4" get the video badge and a different Glide call.
                    // Other paths load as images.
                    if (url.endsWith(".mp4")) {
                        GlideUtils.setRadius(new File(url), imageHolder.image);
                        imageHolder.video.setVisibility(View.VISIBLE);
                    } else {
                        imageHolder.video.setVisibility(View.GONE);
                        GlideUtils.setRadiusNONE(new File(url), R.drawable.shape_image_select, imageHolder.image);
                    }
                }
            }

            // A server photo is removed from urls and pics at the same index to keep them paired.
            // A local one is removed from mImages1 after subtracting urls.size().
            imageHolder.photo_delete.setOnClickListener(v -> {
                if (i < urls.size()) {
                    urls.remove(i);
                    pics.remove(i);
                } else {
                    mImages1.remove(i - urls.size());
                }
                notifyDataSetChanged();
            });

            imageHolder.fl_all.setOnClickListener(v -> {
                // Tapping the add tile opens the picker with the current local picks and the
                // number of server photos. Tapping any other tile makes its URL or path the avatar
                // and redraws the grid so the marker moves.
                if (i == urls.size() + mImages1.size()) {
                    CSPhotoActivity.openForImage(MyInfoEditActivity.this, mImages1, urls.size());
                } else {
                    if (i < urls.size()) {
                        String url = urls.get(i);
                        avatar = url;
                    } else {
                        String url = mImages1.get(i - urls.size());
                        avatar = url;
                    }
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Every item reports id 0.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * One view type only, so onCreateViewHolder always passes 0 to the holder.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            // Adds one slot for the add tile until the cap is reached. Five photos give 6 items;
            // nine give 9.
            int size = urls.size() + mImages1.size();
            if (size > MAX_COUNT - 1) {
                return size;
            } else {
                return size + 1;
            }
        }


        /**
         * Holds one grid tile's views. They are looked up once, when the holder is created.
         */
        public class ImageHolder extends RecyclerView.ViewHolder {
            ImageView image;
            ImageView video;
            TextView name;
            TextView photo_add;
            ImageView photo_delete;
            FrameLayout fl_all;
            TextView tv_fm;

            public ImageHolder(int viewType, View itemView) {
                super(itemView);
                getholder(viewType, itemView);
            }

            /**
             * Both the image and the add tile are set to square three-by-three pixel frames, and
             * images are center-cropped to fill them.
             */
            public void getholder(int viewType, View convertView) {
                image = convertView.findViewById(R.id.photo_image);
                video = convertView.findViewById(R.id.photo_video);
                name = convertView.findViewById(R.id.photo_name);
                photo_add = convertView.findViewById(R.id.photo_add);
                photo_delete = convertView.findViewById(R.id.photo_delete);
                fl_all = convertView.findViewById(R.id.fl_all);
                tv_fm = convertView.findViewById(R.id.tv_fm);
                image.setLayoutParams(new FrameLayout.LayoutParams(three, three));
                photo_add.setLayoutParams(new FrameLayout.LayoutParams(three, three));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

}
