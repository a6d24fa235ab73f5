/*
 * Collects the fields for a team and sends them to the presenter, either as a new team or as an
 * edit of one passed in as JSON under the "bean" extra. onCreate parses that JSON, then fills the
 * views, the two image grids and the tag groups from it and from stored options. Pressing next
 * validates every field, uploads each locally picked image one at a time through the presenter,
 * and only after the last upload joins all ids and URLs into comma-separated strings for
 * createTeam or editTeam. The presenter answers through uploadSuccess, which resumes the upload
 * chain, and createTeamSuccess, which shows the result. Touches outside the three text inputs hide
 * the keyboard and drop their focus.
 */
package com.eldero.sunred.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.TeamCreateContract;
import com.eldero.sunred.activities.presenter.TeamCreatePresenter;
import com.eldero.sunred.adapters.ImageEditAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.BaseBean;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.beans.ViewBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.PopupUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.AgeRangeSeekBar;
import com.eldero.sunred.views.FlowLayout;
import com.eldero.sunred.views.dialog.PerfectDialog;
import com.eldero.sunred.views.wheel.PopupListWheel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's view, its own click listener for the title bar, city, sex and next
 * views, and the age seek bar's range listener.
 */
public class TeamCreateActivity extends BaseActivity<TeamCreatePresenter> implements TeamCreateContract.View,
        View.OnClickListener, AgeRangeSeekBar.onRangeListener {
    @ViewInject(R.id.main_statuTop)
    View mMainStatuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout mTitlebarLeft;
    @ViewInject(R.id.titlebar_text)
    TextView mTitlebarText;
    @ViewInject(R.id.et_name_input)
    EditText mEtNameInput;
    @ViewInject(R.id.tv_choose_city)
    TextView mTvChooseCity;
    @ViewInject(R.id.et_scale_input)
    EditText mEtScaleInput;
    @ViewInject(R.id.tv_male_persion)
    TextView mTvMalePersion;
    @ViewInject(R.id.rb_signle)
    RadioButton rb_signle;
    @ViewInject(R.id.rb_group)
    RadioButton rb_group;
    @ViewInject(R.id.et_collective_detail)
    EditText mEtCollectiveDetail;
    @ViewInject(R.id.tv_next)
    TextView mTvNext;
    @ViewInject(R.id.recyclerView1)
    RecyclerView mRecyclerView1;
    @ViewInject(R.id.recyclerView2)
    RecyclerView mRecyclerView2;
    @ViewInject(R.id.munbe_text)
    TextView numbeText;
    @ViewInject(R.id.flow_seek)
    AgeRangeSeekBar mFlowSeek;
    /**
     * Adapter 1 backs the first image grid (environment pictures) and adapter 2 the second (proof
     * pictures); each shares its two lists below with this activity, so any change to them must be
     * followed by notifyDataSetChanged.
     */
    private ImageEditAdapter mAdapter1, mAdapter2;
    /**
     * Cover image URL for each grid; initData sets it before initImage hands it to the adapter,
     * the adapter's avatar callback replaces it, and create recomputes it from the lists.
     */
    String avatar = "";
    String avatar2 = "";
    /**
     * urls lists hold images already on the server (loaded from the edited JSON), while mImages
     * lists hold local paths picked on the device that still need uploading.
     */
    private ArrayList<String> urls1 = new ArrayList<>();
    private ArrayList<String> mImages1 = new ArrayList<>();
    private ArrayList<String> urls2 = new ArrayList<>();
    private ArrayList<String> mImages2 = new ArrayList<>();
    /**
     * Records which grid opened the picker, so onActivityResult writes the selection into the
     * matching list: true for the first grid, false for the second.
     */
    private Boolean mClickType = false;
    /**
     * Current length of the description, shown as a counter next to it.
     */
    private int ps1 = 0;
    /**
     * Maps each local path to the URL its upload returned; a path with an entry is skipped by
     * upload, so after a failed submit only the images still missing are sent again.
     */
    Map<String, String> pathToUrl = new HashMap<>();
    /**
     * Running number of the image shown in the upload toast; submit resets it to 0 before each
     * upload round.
     */
    int count = 0;

    /**
     * Ids of the inputs whose focus and keyboard dispatchTouchEvent drops when a touch lands
     * elsewhere.
     */
    public int[] hideSoftByEditViewIds() {
        return new int[]{R.id.et_name_input, R.id.et_scale_input, R.id.et_collective_detail};
    }

    /**
     * The same three inputs as view objects; a touch inside any of them leaves the keyboard alone.
     * They are only set after ViewUtils.inject runs in onCreate.
     */
    public View[] filterViewByIds() {
        return new View[]{mEtNameInput, mEtScaleInput, mEtCollectiveDetail};
    }

    /**
     * Stays null for a new team; otherwise holds the parsed team being edited, and create uses its
     * "id" to call editTeam.
     */
    JSONObject bean;

    @Override
    protected void setPresenter() {
        presenter = TeamCreatePresenter.getPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teamc);
        ViewUtils.inject(this);
        setStatuTop(mMainStatuTop);
        setStatuDark(this, false);
        String stringExtra = getIntent().getStringExtra("bean");
        // A missing, empty or malformed extra leaves bean null, so the screen falls back to
        // creating a new team.
        try {
            if (!TextUtils.isEmpty(stringExtra))
                bean = new JSONObject(stringExtra);
        } catch (JSONException e) {
        }
        // Order matters: initData fills avatar, the URL lists and tagIds before initImage builds
        // the adapters and initFlow marks preselected tags.
        initView();
        initData();
        initImage();
        initFlow();
    }

    private void initView() {
        if (bean != null)
            mTitlebarText.setText("编辑集体");
        else
            mTitlebarText.setText(getString(R.string.coll_create));
        mTitlebarLeft.setOnClickListener(this);
        mTvChooseCity.setOnClickListener(this);
        mTvMalePersion.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        // Caps input at 1000 characters, the same limit shown in the counter below.
        mEtCollectiveDetail.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        mEtCollectiveDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts untrimmed text, so typing "ab " shows "3/1000".
                String trim = mEtCollectiveDetail.getText().toString();
                if (TextUtils.isEmpty(trim)) {
                    ps1 = 0;
                } else {
                    ps1 = trim.length();
                }
                numbeText.setText(ps1 + "/1000");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Starts at the full allowed range; initData narrows it when editing.
        mFlowSeek.setRange(AgeRangeSeekBar.smallAge, AgeRangeSeekBar.bigAge);
        mFlowSeek.setOnRangeListener(this);

        rb_signle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

    }

    @ViewInject(R.id.ll_tags)
    LinearLayout ll_tags;

    @ViewInject(R.id.fl_lives)
    FlowLayout fl_lives;

    private void initFlow() {
        // Passes the living-condition options and liveIds to ViewBean.setFlowCount with the value
        // 3; liveIds is the same list that submit checks and create joins.
        ArrayList<BaseBean> live = KeyBean.getUse_live(false);
        ViewBean.setFlowCount(TeamCreateActivity.this, fl_lives, live, liveIds, 3);
        // Clears previously added groups so calling this again does not duplicate them.
        ll_tags.removeAllViews();
        // The stored value is a JSON array of groups, each with a "name" and a "son_list" of tags
        // that have "id" and "name".
        String use_old = SharedpUtil.getString(KeyBean.use_old, "");
        if (!TextUtils.isEmpty(use_old)) {
            try {
                JSONArray jsonArray = new JSONArray(use_old);
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = jsonArray.optJSONObject(i);
                    final String name = jsonObject.optString("name");
                    JSONArray son_list = jsonObject.optJSONArray("son_list");
                    View inflate = View.inflate(TeamCreateActivity.this, R.layout.item_flow_create, null);
                    TextView flow_title = (TextView) inflate.findViewById(R.id.flow_title);
                    FlowLayout flow_flow = (FlowLayout) inflate.findViewById(R.id.flow_flow);
                    flow_title.setText(name);
                    // The group name is stored as the tag before setFlow runs, because setFlow
                    // reads it back as its flowMap key.
                    flow_flow.setTag(name);
                    setFlow(flow_flow, son_list);
                    ll_tags.addView(inflate);
                }
            } catch (JSONException e) {

            }
        }
    }

    private void initImage() {
        // Three columns per row; the adapter reads urls1 and mImages1 directly, so edits made here
        // show after a notify.
        mAdapter1 = new ImageEditAdapter(this, urls1, mImages1, avatar);
        mRecyclerView1.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter1.setOnAdapterItemClickListener(new ImageEditAdapter.onAdapterItemClickListener() {
            @Override
            public void onItemDeleteClickListener(boolean update, int position) {
                // update true means the deleted item is a server URL, so position indexes urls1;
                // otherwise it indexes mImages1.
                if (update) {
                    urls1.remove(position);
                } else {
                    mImages1.remove(position);
                }
                mAdapter1.notifyDataSetChanged();
            }

            @Override
            public void onItemAaddListener() {
                mClickType = true;
                // Hands the picker the current local selection and how many server images already
                // occupy the grid.
                CSPhotoActivity.openForImage(TeamCreateActivity.this, mImages1, urls1.size());
            }

            @Override
            public void onItemAvatarSelectListener(String url) {
                avatar = url;
            }
        });
        mRecyclerView1.setAdapter(mAdapter1);


        mAdapter2 = new ImageEditAdapter(this, urls2, mImages2, avatar2);
        mRecyclerView2.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter2.setOnAdapterItemClickListener(new ImageEditAdapter.onAdapterItemClickListener() {
            @Override
            public void onItemAaddListener() {
                mClickType = false;
                CSPhotoActivity.openForImage(TeamCreateActivity.this, mImages2, urls2.size());
            }

            @Override
            public void onItemDeleteClickListener(boolean update, int position) {
                if (update) {
                    urls2.remove(position);
                } else {
                    mImages2.remove(position);
                }
                mAdapter2.notifyDataSetChanged();
            }

            @Override
            public void onItemAvatarSelectListener(String url) {
                avatar2 = url;
            }
        });
        mRecyclerView2.setAdapter(mAdapter2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The whole selection replaces the target list, so images the user unticked in the picker
        // drop out, and the shared static list is cleared so the next pick starts empty.
        if (resultCode == 3001) {
            if (mClickType) {
                mImages1.clear();
                mImages1.addAll(CSPhotoActivity.selectList);

                mAdapter1.notifyDataSetChanged();
            } else {
                mImages2.clear();
                mImages2.addAll(CSPhotoActivity.selectList);
                mAdapter2.notifyDataSetChanged();
            }
            CSPhotoActivity.selectList.clear();
        } else if (resultCode == 1237) {
            String stringExtra = data.getStringExtra("code");
            String city = data.getStringExtra("city");
            this.city = stringExtra;
            mTvChooseCity.setText(city);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.tv_choose_city:
                // Sends the currently shown city name so the chooser can mark it.
                startActivityForResult(new Intent(this, ChooseCityActivity.class)
                        .putExtra("city", mTvChooseCity.getText().toString().trim()), 1234);
                break;
            case R.id.tv_male_persion:
                ArrayList<String> list = new ArrayList<>();
                list.add("全是男");
                list.add("全是女");
                list.add("有男有女");
                PopupUtil.showWheelButtom((TextView) v, list, new PopupListWheel.OnDoneListener() {
                    @Override
                    public void onDoing(int index, String msg) {
                        // The wheel index is turned into a 1-based code: the first entry gives
                        // "1", the third gives "3".
                        sex = "" + (index + 1);
                        mTvMalePersion.setText(msg);
                    }
                });
                break;
            case R.id.tv_next:
                submit();
                break;
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and stops, so nothing is
     * uploaded until every field passes.
     */
    public void submit() {
        name = mEtNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(CsUtil.getString(R.string.coll_name_input));
            return;
        }
        // Fails if no city name is shown or the id is still the default "0".
        if (TextUtils.isEmpty(mTvChooseCity.getText().toString().trim()) || "0".equals(city)) {
            showToast(CsUtil.getString(R.string.coll_city_choose));
            return;
        }
        scale = mEtScaleInput.getText().toString().trim();
        if (TextUtils.isEmpty(scale)) {
            showToast(CsUtil.getString(R.string.coll_max_num_input));
            return;
        }
        // Text that parseInt cannot read, for example a number too large for an int, counts as
        // over the limit.
        int scaleNum;
        try {
            scaleNum = Integer.parseInt(scale);
        } catch (NumberFormatException e) {
            scaleNum = Integer.MAX_VALUE;
        }
        // For example "301" or "99999999999" (over int range, so MAX_VALUE) both stop here, while
        // "300" passes.
        if (scaleNum > 300) {
            showToast("最大人数不得超过300人");
            return;
        }
        des = mEtCollectiveDetail.getText().toString().trim();
        if (TextUtils.isEmpty(des)) {
            showToast("请输入简介");
            return;
        }
        if (TextUtils.isEmpty(sex)) {
            showToast("请选择性别");
            return;
        }

        if (liveIds.size() < 1) {
            showToast("请选择住宿条件");
            return;
        }

        // Server and local images count together; for example two URLs and one new picture meet a
        // minimum of three.
        if (urls1.size() + mImages1.size() < ImageEditAdapter.MIN_COUNT) {
            showToast("房屋环境至少选择三张图片");
            return;
        }
        if (urls2.size() + mImages2.size() < 1) {
            showToast("房屋证明材料至少选择一张图片");
            return;
        }

        // Each group stored in flowMap must still hold at least one tag; a group whose last tag
        // was deselected keeps an empty list and fails here.
        for (String key : flowMap.keySet()) {
            ArrayList<String> strings = flowMap.get(key);
            if (strings == null || strings.size() < 1) {
                showToast("每组至少选择一个标签");
                return;
            }
        }
        count = 0;
        upload();
    }

    /**
     * Starts at most one upload per call and returns; uploadSuccess records the URL and calls back
     * here, so with a and b in the first grid and c in the second the toasts count 1, 2, 3 and
     * create runs on the fourth call.
     */
    public void upload() {
        for (int i = 0; i < mImages1.size(); i++) {
            String s = pathToUrl.get(mImages1.get(i));
            if (TextUtils.isEmpty(s)) {
                count++;
                showToastText("正在上传第" + count + "张");
                presenter.upload(mImages1.get(i));
                return;
            }
        }
        for (int i = 0; i < mImages2.size(); i++) {
            String s = pathToUrl.get(mImages2.get(i));
            if (TextUtils.isEmpty(s)) {
                count++;
                showToastText("正在上传第" + count + "张");
                presenter.upload(mImages2.get(i));
                return;
            }
        }
        // 创建
        create();
    }

    /**
     * Shows the server message; confirming the dialog closes the screen only when code is 0, so on
     * any other code the user stays to correct and resubmit.
     */
    @Override
    public void createTeamSuccess(String msg, final int code) {
        PerfectDialog.Builder builder = new PerfectDialog.Builder(this);
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (code == 0)
                    finish();
            }
        });
        builder.setTitle(msg);
        builder.create().show();
    }

    /**
     * Caches the returned URL under its local path before resuming, so the next scan skips this
     * image.
     */
    @Override
    public void uploadSuccess(String path, String url) {
        pathToUrl.put(path, url);
        upload();
    }

    /**
     * Form values gathered by submit or filled by initData, and read by create; city "0" marks
     * that no city was chosen.
     */
    private String name = "";
    private String city = "0";
    private String scale = "";
    private String sex = "";
    private String des = "";
    private ArrayList<String> liveIds = new ArrayList<>();
    private ArrayList<String> tagIds = new ArrayList<>();
    /**
     * Start at the seek bar's full range, which onRange and initData overwrite.
     */
    private int min_age = AgeRangeSeekBar.smallAge;
    private int max_age = AgeRangeSeekBar.bigAge;
    /**
     * Only runs in edit mode: it loads server images into the URL lists, taking the first entry of
     * each as the cover, and copies every field into the views.
     */
    private void initData() {
        if (bean != null) {
            JSONArray environment_pics = bean.optJSONArray("environment_pics");
            JSONArray prove_pics = bean.optJSONArray("prove_pics");
            if (environment_pics == null)
                environment_pics = new JSONArray();
            if (prove_pics == null)
                prove_pics = new JSONArray();
            for (int i = 0; i < environment_pics.length(); i++) {
                if (TextUtils.isEmpty(avatar))
                    avatar = environment_pics.optString(i);
                urls1.add(environment_pics.optString(i));
            }
            for (int i = 0; i < prove_pics.length(); i++) {
                if (TextUtils.isEmpty(avatar2))
                    avatar2 = prove_pics.optString(i);
                urls2.add(prove_pics.optString(i));
            }
            name = bean.optString("name");
            city = bean.optString("city");
            scale = bean.optString("scale");
            sex = bean.optString("sex_preference");
            // optInt gives 0 when the key is missing.
            min_age = bean.optInt("min_age");
            max_age = bean.optInt("max_age");
            String residence_tags_ids = bean.optString("residence_tags_ids");
            if (!TextUtils.isEmpty(residence_tags_ids)) {
                // Empty pieces are skipped, so "3,,5," yields the ids 3 and 5.
                String[] split = residence_tags_ids.split(",");
                for (int i = 0; i < split.length; i++) {
                    String s = split[i];
                    if (!TextUtils.isEmpty(s)) {
                        liveIds.add(s);
                    }
                }
            }
            String tags_ids = bean.optString("tags_ids");
            if (!TextUtils.isEmpty(tags_ids)) {
                String[] split = tags_ids.split(",");
                for (int i = 0; i < split.length; i++) {
                    String s = split[i];
                    if (!TextUtils.isEmpty(s)) {
                        tagIds.add(s);
                    }
                }
            }
            String nature_type = bean.optString("nature_type");
            // "1" checks the first radio button; any other value, including a missing one, checks
            // the second.
            if ("1".equals(nature_type)) {
                rb_signle.setChecked(true);
                rb_group.setChecked(false);
            } else {
                rb_signle.setChecked(false);
                rb_group.setChecked(true);
            }
            des = bean.optString("description");
            mEtNameInput.setText(name);
            mTvChooseCity.setText(bean.optString("city_text"));
            mEtScaleInput.setText(scale);
            mTvMalePersion.setText(bean.optString("sex_preference_text"));
            // The full range is shown as the "all" label; any narrower range is shown as
            // "min-max", for example "20-35".
            if (min_age == AgeRangeSeekBar.smallAge && max_age == AgeRangeSeekBar.bigAge) {
                seek_des.setText("全部");
            } else {
                seek_des.setText(min_age + "-" + max_age);
            }
            mFlowSeek.setRange(min_age, max_age);
            mEtCollectiveDetail.setText(des);
        }
    }

    /**
     * Builds the request strings: server URLs come first, then URLs of uploaded local images, each
     * joined with commas and skipping empty values.
     */
    public void create() {
        String nature_type;
        if (rb_signle.isChecked())
            nature_type = "1";
        else
            nature_type = "2";

        // Both covers are reset, so each becomes the first non-empty URL of its grid in the order
        // joined below.
        avatar = "";
        avatar2 = "";
        String imags = "";
        // 封面

        for (int i = 0; i < urls1.size(); i++) {
            String s = urls1.get(i);
            if (!TextUtils.isEmpty(s)) {
                if (TextUtils.isEmpty(avatar))
                    avatar = s;
                if (TextUtils.isEmpty(imags)) {
                    imags = s;
                } else {
                    imags = imags + "," + s;
                }
            }
        }
        // Local paths are read through pathToUrl; a path without a recorded URL is left out of the
        // list.
        for (int i = 0; i < mImages1.size(); i++) {
            String s = pathToUrl.get(mImages1.get(i));
            if (!TextUtils.isEmpty(s)) {
                if (TextUtils.isEmpty(avatar))
                    avatar = s;
                if (TextUtils.isEmpty(imags)) {
                    imags = s;
                } else {
                    imags = imags + "," + s;
                }
            }
        }

        String prove_pics = "";
        for (int i = 0; i < urls2.size(); i++) {
            String s = urls2.get(i);
            if (!TextUtils.isEmpty(s)) {
                if (TextUtils.isEmpty(avatar2))
                    avatar2 = s;
                if (TextUtils.isEmpty(prove_pics)) {
                    prove_pics = s;
                } else {
                    prove_pics = prove_pics + "," + s;
                }
            }
        }
        for (int i = 0; i < mImages2.size(); i++) {
            String s = pathToUrl.get(mImages2.get(i));
            if (!TextUtils.isEmpty(s)) {
                if (TextUtils.isEmpty(avatar2))
                    avatar2 = s;
                if (TextUtils.isEmpty(prove_pics)) {
                    prove_pics = s;
                } else {
                    prove_pics = prove_pics + "," + s;
                }
            }
        }
        // Joins the tag ids of all groups; the group order follows HashMap iteration, not the
        // order on screen.
        String tags_ids = "";
        for (String key : flowMap.keySet()) {
            ArrayList<String> strings = flowMap.get(key);
            for (int i = 0; i < strings.size(); i++) {
                if (TextUtils.isEmpty(tags_ids)) {
                    tags_ids = strings.get(i);
                } else {
                    tags_ids = tags_ids + "," + strings.get(i);
                }
            }
        }

        String tags = "";
        for (int i = 0; i < liveIds.size(); i++) {
            String s = liveIds.get(i);
            if (!TextUtils.isEmpty(s)) {
                if (TextUtils.isEmpty(tags)) {
                    tags = liveIds.get(i);
                } else {
                    tags = tags + "," + liveIds.get(i);
                }
            }
        }

        // Strips a fixed upload prefix from each joined string, so the server receives only the
        // remainder of each URL after it.
        if (!TextUtils.isEmpty(imags) && imags.contains("http://files.example/upload/")) {
            imags = imags.replace("http://files.example/upload/", "");
        }
        if (!TextUtils.isEmpty(tags_ids) && tags_ids.contains("http://files.example/upload/")) {
            tags_ids = tags_ids.replace("http://files.example/upload/", "");
        }
        if (!TextUtils.isEmpty(prove_pics) && prove_pics.contains("http://files.example/upload/")) {
            prove_pics = prove_pics.replace("http://files.example/upload/", "");
        }
        if (!TextUtils.isEmpty(tags) && tags.contains("http://files.example/upload/")) {
            tags = tags.replace("http://files.example/upload/", "");
        }
        // Edit mode also sends the team id; both calls pass an empty string as the fourth argument
        // and ages as decimal strings.
        if (bean != null) {
            presenter.editTeam(bean.optString("id"), name, city, "", scale, sex, min_age + "", max_age + "",
                    tags, nature_type, des,
                    imags,
                    prove_pics,
                    tags_ids, avatar);
        } else {
            presenter.createTeam(name, city, "", scale, sex, min_age + "", max_age + "", tags, nature_type, des,
                    imags,
                    prove_pics,
                    tags_ids, avatar);
        }
    }

    /**
     * Selected tag ids per group, keyed by group name; entries appear only once a tag in that
     * group is selected.
     */
    Map<String, ArrayList<String>> flowMap = new HashMap<>();

    /**
     * Builds one clickable item per tag in the array and keeps one id list per group, shared by
     * all of that group's click handlers.
     */
    public void setFlow(FlowLayout flow, JSONArray array) {
        flow.removeAllViews();
        final String name = (String) flow.getTag();
        final ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            final JSONObject object = array.optJSONObject(i);
            final String id = object.optString("id");
            View view = View.inflate(this, R.layout.item_flow, null);
            final TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(object.optString("name"));
            // A tag already saved on the edited team starts selected and registers its group in
            // flowMap.
            if (tagIds.contains(id)) {
                ids.add(id);
                textView.setSelected(true);
                textView.setTextColor(CsUtil.getColor(android.R.color.white));
                // The same list object is stored, so later clicks that change ids also change the
                // map entry without another put.
                flowMap.put(name, ids);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ids.contains(id)) {
                        // Dropping the id from tagIds as well keeps a rebuild of this group from
                        // marking it selected again.
                        if (tagIds.contains(id))
                            tagIds.remove(id);
                        ids.remove(id);
                        textView.setSelected(false);
                        textView.setTextColor(CsUtil.getColor(R.color.main_dark));
                    } else {
                        // The group with this one literal name allows a single tag, and every
                        // other group up to three; extra clicks only show a toast.
                        if ("文化".equals(name)) {
                            if (ids.size() >= 1) {
                                showToast("最多选择一个标签");
                                return;
                            }
                        } else {
                            if (ids.size() >= 3) {
                                showToast("最多选择三个标签");
                                return;
                            }
                        }
                        ids.add(id);
                        textView.setSelected(true);
                        textView.setTextColor(CsUtil.getColor(android.R.color.white));
                        flowMap.put(name, ids);
                    }
                }
            });
            flow.addView(view);
        }
    }

    /**
     * Drops focus from v only if its id is one of the given ids; a null v or empty id list does
     * nothing.
     */
    public void clearViewFocus(View v, int... ids) {
        if (v != null && ids != null && ids.length > 0) {
            for (int id : ids) {
                if (v.getId() == id) {
                    v.clearFocus();
                    return;
                }
            }
        }
    }

    /**
     * True only when v is an EditText whose id is listed; a null v fails the instanceof check.
     */
    public boolean isFocusEditText(View v, int... ids) {
        if (v instanceof EditText) {
            EditText editText = (EditText) v;
            for (int id : ids) {
                if (editText.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests each view's screen bounds with strict comparisons, so a touch exactly on an edge
     * counts as outside.
     */
    public boolean isTouchView(View[] views, MotionEvent ev) {
        if (views != null && views.length != 0) {
            int[] location = new int[2];
            for (View view : views) {
                view.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                if (ev.getX() > x && ev.getX() < x + view.getWidth() && ev.getY() > y
                        && ev.getY() < y + view.getHeight()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is examined; moves and releases pass straight through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchView(filterViewByIds(), ev)) {
                return super.dispatchTouchEvent(ev);
            }
            if (hideSoftByEditViewIds() == null || hideSoftByEditViewIds().length == 0) {
                return super.dispatchTouchEvent(ev);
            }
            View v = getCurrentFocus();
            // tapping outside the inputs hides the keyboard and drops the focus
            if (isFocusEditText(v, hideSoftByEditViewIds())) {
                hideInputForce(this);
                clearViewFocus(v, hideSoftByEditViewIds());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Does nothing if no view has focus, since the window token comes from the focused view.
     */
    public static void hideInputForce(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @ViewInject(R.id.seek_des)
    TextView seek_des;

    @Override
    public void onRange(float min, float max) {
        // The float values are truncated, so 18.7 becomes 18.
        min_age = (int) min;
        max_age = (int) max;
        if (min_age == AgeRangeSeekBar.smallAge && max_age == AgeRangeSeekBar.bigAge) {
            seek_des.setText("全部");
        } else {
            seek_des.setText(min_age + "-" + max_age);
        }
    }
}
