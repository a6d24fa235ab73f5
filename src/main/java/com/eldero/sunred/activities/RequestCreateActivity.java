/*
 * Screen for creating a request, or editing one when the intent carries a JSON "bean" extra.
 * onCreate parses that extra, fills the form and selection lists from it, then builds the gender,
 * stay and tag-group flow layouts and the image grid. On submit the fields are validated, then
 * local images are uploaded one at a time: each presenter upload calls back into uploadSuccess,
 * which records the remote URL and re-enters upload until no local image is left unmapped. create
 * then joins every selection into comma-separated strings and sends them to the presenter's
 * editRequest or createRequest. A touch-down outside the description box hides the keyboard if
 * that box has focus.
 */
package com.eldero.sunred.activities;

import android.app.Activity;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.RequestCreateContract;
import com.eldero.sunred.activities.presenter.RequestCreatePresenter;
import com.eldero.sunred.adapters.ImageEditAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.BaseBean;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.beans.ViewBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.PopupUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.FlowLayout;
import com.eldero.sunred.views.wheel.PopupListWheel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestCreateActivity extends BaseActivity<RequestCreatePresenter> implements RequestCreateContract.View, View.OnClickListener {


    @ViewInject(R.id.main_statuTop)
    View mMainStatuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout mTitlebarLeft;
    @ViewInject(R.id.titlebar_text)
    TextView mTitlebarText;
    @ViewInject(R.id.fl_stay_req)
    FlowLayout mFlStayReq;
    @ViewInject(R.id.fl_gender)
    FlowLayout mFlGender;
    @ViewInject(R.id.tv_choose_city)
    TextView mTvChooseCity;
    @ViewInject(R.id.tv_pub_scale)
    TextView mTvPubScale;
    @ViewInject(R.id.et_collective_detail)
    EditText mEtCollectiveDetail;
    @ViewInject(R.id.tv_next)
    TextView mTvNext;

    @ViewInject(R.id.recyclerView1)
    RecyclerView mRecyclerView1;

    @ViewInject(R.id.munbe_text)
    TextView numbeText;

    private ImageEditAdapter mAdapter1;
    /**
     * Remote image URLs that already exist, loaded from the edited bean's "pics"; the adapter
     * shares this list and reports them with isUrl true on delete.
     */
    private ArrayList<String> urls1 = new ArrayList<>();
    /**
     * Local image paths picked through CSPhotoActivity; these must be uploaded before create can
     * send them as URLs.
     */
    private ArrayList<String> mImages1 = new ArrayList<>();
    private String[] sexs = {"全是男", "全是女", "有男有女"};
    /**
     * Selected gender ids, handed to ViewBean.setFlowCount together with the gender flow layout;
     * submit refuses to continue while this is empty.
     */
    private ArrayList<String> sexIds = new ArrayList<>();
    private ArrayList<String> liveIds = new ArrayList<>();
    /**
     * Tag ids preselected from the edited bean; setFlow only reads it to decide which chips start
     * selected, and removes an id when its chip is deselected.
     */
    private ArrayList<String> tagIds = new ArrayList<>();
    /**
     * Current character count of the description, shown as "n/1000".
     */
    private int ps1 = 0;
    /**
     * "0" means no city chosen yet, and submit rejects it; it is replaced with the "code" extra
     * returned by the city picker.
     */
    private String city = "0";
    /**
     * "0" means no scale chosen; the wheel stores position + 1, so the first option gives "1" and
     * the fifth gives "5".
     */
    private String scale = "0";
    private String describe = "";

    @Override
    protected void setPresenter() {
        presenter = RequestCreatePresenter.getPresenter();
    }
    @ViewInject(R.id.ll_tags)
    LinearLayout ll_tags;
    /**
     * Non-null only when the "bean" extra was present and parsed as JSON; it switches the title,
     * initData and create into edit mode. A parse error leaves it null and the screen acts as a
     * new request.
     */
    JSONObject bean;
    /**
     * Views where a touch-down is passed straight through without hiding the keyboard.
     */
    public View[] filterViewByIds() {
        return new View[]{mEtCollectiveDetail};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requestc);
        ViewUtils.inject(this);
        setStatuTop(mMainStatuTop);
        setStatuDark(this, false);

        String s = getIntent().getStringExtra("bean");

        try {
            if (!TextUtils.isEmpty(s)) {
                bean = new JSONObject(s);
            }
        } catch (JSONException e) {

        }
        // initView wires the listeners and the TextWatcher before initData sets the description,
        // so the counter already reflects pre-filled text.
        initView();


        // initData must run before initFlow: the flow layouts are built from sexIds, liveIds and
        // tagIds, which initData fills in edit mode.
        initData();
        // The adapter is created after initData so that it shows the URLs already added to urls1.
        initImage();
        initFlow();
    }

    private void initView() {
        if (bean != null) {
            mTitlebarText.setText("编辑申请");
        } else {
            mTitlebarText.setText(getString(R.string.pub_release));
        }
        mTitlebarLeft.setOnClickListener(this);

        mTvChooseCity.setOnClickListener(this);
        mTvPubScale.setOnClickListener(this);
        mTvNext.setOnClickListener(this);

        // 设置输入框最大长度输入
        mEtCollectiveDetail.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        // 监听文本的变化
        mEtCollectiveDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field instead of the callback text; for example "abc" shows "3/1000".
                String desc = mEtCollectiveDetail.getText().toString();
                if (TextUtils.isEmpty(desc)) {
                    ps1 = 0;
                } else {
                    ps1 = desc.length();
                }
                numbeText.setText(ps1 + "/1000");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Builds three kinds of choice: gender chips from the fixed labels, stay chips from
     * KeyBean.getUse_live(false), and one titled FlowLayout per tag group from a JSON array kept
     * in SharedpUtil under KeyBean.use_old, where each entry holds "name" and "son_list".
     */
    private void initFlow() {
        ArrayList<BaseBean> sexBs = new ArrayList<>();
        KeyBean.addNoZero(sexs, sexBs);
        ViewBean.setFlowCount(this, mFlGender, sexBs, sexIds, 3);

        ArrayList<BaseBean> liveBs = KeyBean.getUse_live(false);
        ViewBean.setFlowCount(this, mFlStayReq, liveBs, liveIds, 3);


        // Clears old group views so a rebuild does not add the groups twice.
        ll_tags.removeAllViews();
        String use_live = SharedpUtil.getString(KeyBean.use_old, "");
        if (!TextUtils.isEmpty(use_live)) {
            try {
                JSONArray array = new JSONArray(use_live);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    String name = obj.optString("name");
                    JSONArray son_list = obj.optJSONArray("son_list");
                    View view = View.inflate(this, R.layout.item_flow_create, null);
                    TextView titleTv = (TextView) view.findViewById(R.id.flow_title);
                    FlowLayout flFlow = (FlowLayout) view.findViewById(R.id.flow_flow);
                    titleTv.setText(name);
                    // The group name stored as the view tag becomes the flowMap key inside
                    // setFlow.
                    flFlow.setTag(name);
                    setFlow(flFlow, son_list);

                    ll_tags.addView(view);
                }
            } catch (JSONException e) {
            }
        }


    }

    private void initImage() {

        // The adapter gets the same list objects, so removing from urls1 or mImages1 and calling
        // notifyDataSetChanged updates the grid.
        mAdapter1 = new ImageEditAdapter(this, urls1, mImages1, "");

        mRecyclerView1.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter1.setOnAdapterItemClickListener(new ImageEditAdapter.onAdapterItemClickListener() {
            @Override
            public void onItemDeleteClickListener(boolean isUrl, int position) {
                if (isUrl) {
                    // The position is used directly as an index into whichever list the isUrl flag
                    // names.
                    urls1.remove(position);
                } else {
                    mImages1.remove(position);
                }

                mAdapter1.notifyDataSetChanged();
            }

            @Override
            public void onItemAvatarSelectListener(String avatar) {
            }

            @Override
            public void onItemAaddListener() {

                // Passes the current local picks and the number of existing URLs; the new
                // selection comes back through onActivityResult with result code 3001.
                CSPhotoActivity.openForImage(RequestCreateActivity.this, mImages1, urls1.size());
            }
        });
        mRecyclerView1.setAdapter(mAdapter1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode, not requestCode: 3001 comes from the photo picker and 1234 + 3
        // (1237) from the city picker.
        if (resultCode == 3001) {
            //选择的照片、视频
            mImages1.clear();
            // Replaces the local list wholesale with the picker's static selectList, so images
            // deselected in the picker disappear here as well.
            mImages1.addAll(CSPhotoActivity.selectList);
            mAdapter1.notifyDataSetChanged();
        }//选择城市
        else if (resultCode == 1234 + 3) {
            // The city code goes into the city field used by submit and create; the city name is
            // only displayed.
            String city = data.getStringExtra("code");
            String name = data.getStringExtra("city");
            this.city = city;
            mTvChooseCity.setText(name);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.tv_choose_city:
                // Sends the displayed city name to the picker; its answer arrives in
                // onActivityResult.
                startActivityForResult(new Intent(this, ChooseCityActivity.class).putExtra("city", mTvChooseCity.getText().toString().trim()), 1234);
                break;
            case R.id.tv_pub_scale:
                // The order of these labels sets the stored scale: "2人" at position 0 gives "1"
                // and "21人以上" at position 4 gives "5".
                ArrayList<String> scales = new ArrayList<>();
                scales.add("2人");
                scales.add("3~5人");
                scales.add("6~10人");
                scales.add("11~20人");
                scales.add("21人以上");
                PopupUtil.showWheelButtom((TextView) v, scales, new PopupListWheel.OnDoneListener() {
                    @Override
                    public void onDoing(int position, String str) {
                        scale = "" + (position + 1);
                        mTvPubScale.setText(str);
                    }
                });

                break;
            case R.id.tv_next:
                submit();
                break;
        }
    }

    /**
     * Only in edit mode, this copies the bean's pictures, city, scale and description into the
     * fields and splits its comma-separated id strings into the selection lists.
     */
    private void initData() {


        if (bean != null) {
            JSONArray pics = bean.optJSONArray("pics");
            if (pics == null) {
                pics = new JSONArray();
            }
            for (int i = 0; i < pics.length(); i++) {
                urls1.add(pics.optString(i));
            }
            city = bean.optString("city");
            scale = bean.optString("scale_id");
            describe = bean.optString("description");

            String s = bean.optString("sex_preference");
            if (!TextUtils.isEmpty(s)) {
                // Empty pieces are skipped, so "1,,3" yields ids "1" and "3".
                String[] split = s.split(",");
                for (int i = 0; i < split.length; i++) {
                    if (!TextUtils.isEmpty(split[i])) {
                        sexIds.add(split[i]);
                    }
                }
            }

            String s1 = bean.optString("residence_tags_ids");
            if (!TextUtils.isEmpty(s1)) {
                String[] split = s1.split(",");
                for (int i = 0; i < split.length; i++) {
                    if (!TextUtils.isEmpty(split[i])) {
                        liveIds.add(split[i]);
                    }
                }
            }

            String s2 = bean.optString("tags_ids");
            if (!TextUtils.isEmpty(s2)) {
                String[] split = s2.split(",");
                for (int i = 0; i < split.length; i++) {
                    if (!TextUtils.isEmpty(split[i])) {
                        tagIds.add(split[i]);
                    }
                }
            }

            mTvChooseCity.setText(bean.optString("city_text"));
            mTvPubScale.setText(bean.optString("scale_text"));
            // The text set here is read again and trimmed by submit, so an edit that is not
            // touched is still sent.
            mEtCollectiveDetail.setText(describe);
        }
    }

    /**
     * Checks city, scale, gender, stay, description, image count and tag groups in that order; the
     * first failure shows a toast and stops without uploading.
     */
    private void submit() {

        if (TextUtils.isEmpty(mTvChooseCity.getText().toString().trim()) || "0".equals(city)) {
            showToast(CsUtil.getString(R.string.please_choose) + CsUtil.getString(R.string.pub_address));
            return;
        }

        if (TextUtils.isEmpty(mTvPubScale.getText().toString().trim()) || "0".equals(scale)) {
            showToast(CsUtil.getString(R.string.please_choose) + CsUtil.getString(R.string.pub_scale));
            return;
        }

        if (sexIds.size() < 1) {
            showToast(CsUtil.getString(R.string.please_choose) + CsUtil.getString(R.string.pub_collective_gender));
            return;
        }


        if (liveIds.size() < 1) {
            showToast(CsUtil.getString(R.string.please_choose) + CsUtil.getString(R.string.pub_stay_req));
            return;
        }

        describe = mEtCollectiveDetail.getText().toString().trim();
        if (TextUtils.isEmpty(describe)) {
            showToast(CsUtil.getString(R.string.please_input) + CsUtil.getString(R.string.pub_intro));
            return;
        }

        // Existing URLs and new local images count together, so an edit that keeps its old
        // pictures passes with no new picks.
        int currImages = urls1.size() + mImages1.size();
        if (currImages < 1) {
            showToast(CsUtil.getString(R.string.please_choose) + CsUtil.getString(R.string.pub_image));
            return;
        }
        // Only groups that have had a chip selected have a key in flowMap; a group whose chips
        // were all deselected keeps an empty list and fails here.
        for (String key : flowMap.keySet()) {
            ArrayList<String> list = flowMap.get(key);
            if (list == null || list.size() < 1) {
                showToast("每组至少选择一个标签");
                return;
            }
        }

        // Resets the counter so the upload toasts number from 1 on each submit.
        count = 0;
        upload();
    }


    /**
     * Maps a local path to its uploaded URL; it lives across submits, so a path already uploaded
     * is not sent again when the user submits once more.
     */
    Map<String, String> pathToUrl = new HashMap<>();
    int count = 0;

    /**
     * Uploads only the first local path that has no URL and returns, and uploadSuccess calls back
     * here. With two new images A and B: A is uploaded (count 1), its success re-enters and B is
     * uploaded (count 2), and B's success finds nothing left and calls create.
     */
    public void upload() {


        for (int i = 0; i < mImages1.size(); i++) {
            String path = mImages1.get(i);
            String url = pathToUrl.get(path);
            if (TextUtils.isEmpty(url)) {
                count++;
                showToastText("正在上传第" + count + "张");
                presenter.upload(path);
                return;
            }
        }

        create();

    }


    /**
     * Joins each selection list into a comma string, skipping empty entries; sexIds ["1","3"]
     * becomes "1,3".
     */
    public void create() {
        String sex = "";
        for (int i = 0; i < sexIds.size(); i++) {
            String s = sexIds.get(i);
            if (!TextUtils.isEmpty(s)) {
                if (TextUtils.isEmpty(sex)) {
                    sex = s;
                } else {
                    sex = sex + "," + s;
                }
            }
        }


        String live = "";
        for (int i = 0; i < liveIds.size(); i++) {
            String s = liveIds.get(i);
            if (!TextUtils.isEmpty(s)) {
                if (TextUtils.isEmpty(live)) {
                    live = s;
                } else {
                    live = live + "," + s;
                }
            }
        }

        String pics = "";
        for (int i = 0; i < urls1.size(); i++) {
            String s = urls1.get(i);
            if (!TextUtils.isEmpty(s)) {
                if (TextUtils.isEmpty(pics)) {
                    pics = s;
                } else {
                    pics = pics + "," + s;
                }
            }
        }
        // Uploaded URLs follow the existing URLs, in the order of the local picks; a path with no
        // mapped URL is left out.
        for (int i = 0; i < mImages1.size(); i++) {
            String path = mImages1.get(i);
            String url = pathToUrl.get(path);

            if (!TextUtils.isEmpty(url)) {
                if (TextUtils.isEmpty(pics)) {
                    pics = url;
                } else {
                    pics = pics + "," + url;
                }
            }

        }

        String tags = "";
        // HashMap key order decides the order of the groups in the tags string.
        for (String key : flowMap.keySet()) {
            ArrayList<String> list = flowMap.get(key);
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.isEmpty(tags)) {
                    tags = list.get(i);
                } else {
                    tags = tags + "," + list.get(i);
                }
            }
        }
        // Edit mode sends the bean's "id" with the same fields that createRequest receives.
        if (bean != null) {
            presenter.editRequest(bean.optString("id"), city, "", scale, sex, live, describe, pics, tags);
        } else {
            presenter.createRequest(city, "", scale, sex, live, describe, pics, tags);
        }

    }


    @Override
    public void createRequestSuccess(JSONObject bean) {
        finish();
    }

    @Override
    public void uploadSuccess(String path, String url) {

        pathToUrl.put(path, url);
        upload();
    }

    Map<String, ArrayList<String>> flowMap = new HashMap<>();

    /**
     * One ids list per group is shared by every chip listener in that group, and the same list
     * object is stored in flowMap under the group name, so changes to it show up in submit and
     * create.
     */
    public void setFlow(FlowLayout flFlow, JSONArray array) {

        flFlow.removeAllViews();
        String tag = (String) flFlow.getTag();
        final ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject bean = array.optJSONObject(i);
            final String id = bean.optString("id");

            View view = View.inflate(this, R.layout.item_flow, null);
            final TextView text = (TextView) view.findViewById(R.id.textView);

            text.setText(bean.optString("name"));

            // Chips whose id came from the edited bean start selected, and their group is
            // registered in flowMap.
            if (tagIds.contains(id)) {
                ids.add(id);
                text.setSelected(true);
                text.setTextColor(CsUtil.getColor(android.R.color.white));
                flowMap.put(tag, ids);
            }
            final String finalTag = tag;
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ids.contains(id)) {
                        if (tagIds.contains(id)) {
                            tagIds.remove(id);
                        }
                        ids.remove(id);
                        text.setSelected(false);
                        text.setTextColor(CsUtil.getColor(R.color.main_dark));
                    } else {
                        int size;

                        // The group named "文化" allows one selection and every other group allows
                        // three; a click past the limit shows a toast and changes nothing.
                        if ("文化".equals(finalTag)) {
                            size = 1;
                        } else {
                            size = 3;
                        }
                        if (ids.size() >= size) {
                            showToast(size == 1 ? "最多选择一个标签" : "最多选择三个标签");
                            return;
                        }
                        ids.add(id);
                        text.setSelected(true);
                        text.setTextColor(CsUtil.getColor(android.R.color.white));
                        flowMap.put(finalTag, ids);
                    }
                }
            });

            flFlow.addView(view);
        }
    }

    /**
     * 清除view的焦点
     *
     * @param view view
     * @param ids  view id
     */
    public void clearViewFocus(View view, int... ids) {

        // Only clears focus when the view's id is one of the given ids.
        if (null != view && null != ids && ids.length > 0) {
            for (int id : ids) {
                if (view.getId() == id) {
                    view.clearFocus();
                    break;
                }
            }
        }
    }


    /**
     * 判断是否焦点是否在EdittText上
     *
     * @param v   view
     * @param ids view id
     * @return true 焦点在EditText上，否则false
     */
    public boolean isFocusEditText(View v, int... ids) {
        // A null view fails the instanceof check and gives false.
        if (v instanceof EditText) {
            EditText tmp_et = (EditText) v;
            for (int id : ids) {
                if (tmp_et.getId() == id) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 是否触摸在指定view上面,对某个控件过滤
     *
     * @param views 控件
     * @param ev    MotionEvent
     * @return 是否触摸在指定view上面
     */
    public boolean isTouchView(View[] views, MotionEvent ev) {
        // Compares the event coordinates against each view's on-screen rectangle, excluding the
        // edges; the first view that matches returns true.
        if (views == null || views.length == 0)
            return false;
        int[] location = new int[2];
        for (View view : views) {
            view.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            if (ev.getX() > x && ev.getX() < (x + view.getWidth()) && ev.getY() > y && ev.getY() < (y + view.getHeight())) {
                return true;
            }

        }
        return false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Acts only on ACTION_DOWN and always passes the event on to super, so the touched view
        // still gets its tap after the keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchView(filterViewByIds(), ev)) return super.dispatchTouchEvent(ev);
            if (hideSoftByEditViewIds() == null || hideSoftByEditViewIds().length == 0)
                return super.dispatchTouchEvent(ev);

            View v = getCurrentFocus();

            // Hides the keyboard and drops focus only when the focused view is the description
            // EditText.
            if (isFocusEditText(v, hideSoftByEditViewIds())) {
                hideInputForce(this);
                clearViewFocus(v, hideSoftByEditViewIds());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public static void hideInputForce(Activity activity) {
        // Does nothing if there is no activity or nothing has focus, because the window token is
        // taken from the focused view.
        if (null == activity || null == activity.getCurrentFocus()) return;
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Ids of the edit fields whose focus makes a touch elsewhere hide the keyboard.
     */
    public int[] hideSoftByEditViewIds(){
        return new int[]{R.id.et_collective_detail};
    }

}
