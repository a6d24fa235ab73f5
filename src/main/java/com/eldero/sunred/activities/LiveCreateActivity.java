/*
 * Collects the fields of a housing listing with volunteer-work terms, plus two image grids, and
 * sends them through the presenter to create a new listing or edit an existing one. A JSON "bean"
 * extra switches the screen into edit mode: initData copies its values into the fields, id lists
 * and URL lists before initImage and initFlow attach those same lists to the adapters and flow
 * layouts. Tapping next runs submit, which checks each field in turn. It then starts a chain:
 * upload sends one local image to the presenter, and uploadSuccess records the returned URL and
 * calls upload again until nothing is left, then create joins everything into comma-separated
 * strings. A touch outside the edit fields hides the soft keyboard.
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

import com.eldero.cs.textwatcher.EmojiTextWatcher;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.LiveCreateContract;
import com.eldero.sunred.activities.presenter.LiveCreatePresenter;
import com.eldero.sunred.adapters.ImageEditAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.BaseBean;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.beans.ViewBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.DateTimeUtil;
import com.eldero.sunred.utils.PopupUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.FlowLayout;
import com.eldero.sunred.views.wheel.PopupArrayWheel;
import com.eldero.sunred.views.wheel.PopupBirthday;
import com.eldero.sunred.views.wheel.PopupListWheel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveCreateActivity extends BaseActivity<LiveCreatePresenter> implements LiveCreateContract.View,View.OnClickListener{
    @ViewInject(R.id.main_statuTop)
    View mMainStatuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout mTitlebarLeft;
    @ViewInject(R.id.titlebar_text)
    TextView mTitlebarText;
    @ViewInject(R.id.et_title_input)
    EditText mEtTitleInput;
    @ViewInject(R.id.fl_type)
    FlowLayout mFlType;
    @ViewInject(R.id.fl_lease_type)
    FlowLayout mFlLeaseType;
    @ViewInject(R.id.recyclerView1)
    RecyclerView mRecyclerView1;
    @ViewInject(R.id.tv_choose_address)
    TextView mTvChooseAddress;
    @ViewInject(R.id.tv_choose_apartment)
    TextView mTvChooseApartment;
    @ViewInject(R.id.et_apartment_choose)
    EditText mEtApartmentChoose;
    @ViewInject(R.id.tv_gender)
    TextView mTvGender;
    @ViewInject(R.id.tv_time_choose)
    TextView mTvTimeChoose;
    @ViewInject(R.id.et_yg_wages)
    EditText mEtYgWages;
    @ViewInject(R.id.fl_yg_word_time)
    FlowLayout mFlYgWordTime;
    @ViewInject(R.id.et_yg_work_daily)
    EditText mEtYgWorkDaily;
    @ViewInject(R.id.et_yg_money)
    TextView mEtYgMoney;
    @ViewInject(R.id.et_rent)
    EditText mEtRent;
    @ViewInject(R.id.et_actual_rent)
    TextView mEtActualRent;
    @ViewInject(R.id.et_other_des)
    EditText mEtOtherDes;
    @ViewInject(R.id.munbe_text)
    TextView munbeText;
    @ViewInject(R.id.et_remarks)
    EditText mEtRemarks;
    @ViewInject(R.id.munbe1_text)
    TextView munbe1Text;
    @ViewInject(R.id.recyclerView2)
    RecyclerView mRecyclerView2;
    @ViewInject(R.id.tv_next)
    TextView mTvNext;

    /**
     * Server URLs already attached to the first grid; in edit mode they come from the bean's
     * "environment_pics". The adapter and the delete callback both work on this same list object.
     */
    private ArrayList<String> urls1 = new ArrayList<>();
    /**
     * Local file paths chosen in the picker for the first grid; each is uploaded before create and
     * looked up in pathToUrl.
     */
    private ArrayList<String> mImages1 = new ArrayList<>();
    private ImageEditAdapter mAdapter1;
    /**
     * Same pairing as urls1 and mImages1, but for the second grid, which is filled from
     * "prove_pics" when editing.
     */
    private ArrayList<String> urls2 = new ArrayList<>();
    private ArrayList<String> mImages2 = new ArrayList<>();
    private ImageEditAdapter mAdapter2;
    /**
     * Ids selected in the three flow layouts. initData fills them when editing,
     * ViewBean.setFlowCount receives them, and submit and create read them.
     */
    private ArrayList<String> liveTypeIds=new ArrayList<>();
    private ArrayList<String> liveIds=new ArrayList<>();
    private ArrayList<String> workIds=new ArrayList<>();

    /**
     * Tells onActivityResult which grid the picker result belongs to: true for the first grid and
     * false for the second. Each grid's add callback sets it just before opening the picker.
     */
    private Boolean mClickType=false;
    private int otherDesLength=0;
    private int remarksLength=0;
    private String title="";
    /**
     * "0" marks that no city is chosen yet; submit rejects the form while it still holds "0". It
     * is replaced by the picker's code or the bean's "city".
     */
    private String city="0";
    private String room="";
    private String hall="";
    private String toilet="";
    private String area="";
    /**
     * "0" means no gender preference is chosen. The wheel stores "1" to "3", and submit rejects
     * "0".
     */
    private String sex="0";
    private String time="";
    private String pay="";
    private String worklong="";
    private String otherpay="";
    private String market="";
    private String marketReal="";
    private String des="";
    private String mark="";
    /**
     * Parsed listing being edited. It stays null in create mode or when the extra is not valid
     * JSON, and every edit-mode branch tests it.
     */
    JSONObject bean;

    /**
     * Same seven edit fields as filterViewByIds, listed by id; dispatchTouchEvent uses both lists,
     * so a field added to one must be added to the other.
     */
    public int[] hideSoftByEditViewIds() {
        return new int[] { R.id.et_title_input, R.id.et_apartment_choose, R.id.et_yg_wages, R.id.et_yg_work_daily, R.id.et_rent, R.id.et_other_des, R.id.et_remarks };
    }

    /**
     * Touches that land inside these views skip the keyboard-hiding logic in dispatchTouchEvent.
     * The array is built from the injected views on every call.
     */
    public View[] filterViewByIds() {
        return new View[] { mEtTitleInput, mEtApartmentChoose, mEtYgWages, mEtYgWorkDaily, mEtRent, mEtOtherDes, mEtRemarks };
    }

    @Override
    protected void setPresenter() {
        presenter = LiveCreatePresenter.getPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livec);
        ViewUtils.inject(this);
        setStatuTop(mMainStatuTop);
        setStatuDark(this,false);
        // An empty or missing extra leaves bean null, which selects create mode.
        String beanStr = getIntent().getStringExtra("bean");
        // A parse failure is swallowed, so malformed JSON also falls back to create mode rather
        // than crashing.
        try {
            if (!TextUtils.isEmpty(beanStr)) {
                bean = new JSONObject(beanStr);
            }
        } catch (JSONException e) {
        }
        // Order matters: initData fills urls1, urls2 and the id lists before initImage builds
        // adapters over them and initFlow passes the id lists on.
        initView();
        initType();
        initData();
        initImage();
        initFlow();
    }

    private void initView() {
        if (bean != null) {
            mTitlebarText.setText("编辑房源");
        } else {
            mTitlebarText.setText(getString(R.string.house_send));
        }
        mTitlebarLeft.setOnClickListener(this);
        mTvChooseAddress.setOnClickListener(this);
        mTvChooseApartment.setOnClickListener(this);
        mTvGender.setOnClickListener(this);
        mTvTimeChoose.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        // Caps input at 1000 characters, so the counter next to this field never goes above
        // "1000/1000".
        mEtOtherDes.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        mEtOtherDes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the callback's range, so the counter always
                // shows the full current length. For example, 12 characters gives "12/1000".
                String desStr = mEtOtherDes.getText().toString();
                if (TextUtils.isEmpty(desStr)){
                    otherDesLength = 0;
                } else {
                    otherDesLength = desStr.length();
                }
                munbeText.setText(otherDesLength + "/1000");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEtRemarks.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        mEtRemarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String remarksStr = mEtRemarks.getText().toString();
                if (TextUtils.isEmpty(remarksStr)){
                    remarksLength = 0;
                } else {
                    remarksLength = remarksStr.length();
                }
                munbe1Text.setText(remarksLength + "/1000");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEtTitleInput.addTextChangedListener(new EmojiTextWatcher(mEtTitleInput));
        mEtApartmentChoose.addTextChangedListener(new EmojiTextWatcher(mEtApartmentChoose));
        mEtOtherDes.addTextChangedListener(new EmojiTextWatcher(mEtOtherDes));
        mEtRemarks.addTextChangedListener(new EmojiTextWatcher(mEtRemarks));
        // These three fields share the calculation in MathTextWatcher: any change to wage, daily
        // hours or rent recomputes both derived amounts.
        mEtYgWages.addTextChangedListener(new MathTextWatcher(mEtYgWages));
        mEtYgWorkDaily.addTextChangedListener(new MathTextWatcher(mEtYgWorkDaily));
        mEtRent.addTextChangedListener(new MathTextWatcher(mEtRent));
    }

    /**
     * Runs after initData, so in edit mode the lists already hold the bean's ids when they reach
     * setFlowCount.
     */
    private void initFlow(){
        ArrayList<BaseBean> findBuyTypeFlows = KeyBean.getUse_liveType(false);
        ViewBean.setFlowCount(this,mFlType,findBuyTypeFlows,liveTypeIds);
        ArrayList<BaseBean> findSaleTypeFlows = KeyBean.getUse_live(false);
        ViewBean.setFlowCount(this,mFlLeaseType,findSaleTypeFlows,liveIds);
        ArrayList<BaseBean> findSaleTypeFlows1 = KeyBean.getUse_working(false);
        // The extra argument 3 applies only to the work-time layout; the other two use the shorter
        // overload.
        ViewBean.setFlowCount(this,mFlYgWordTime,findSaleTypeFlows1,workIds,3);
    }

    private void initImage(){
        // The adapter gets the same list objects this activity later changes, which is why every
        // change here is followed by notifyDataSetChanged.
        mAdapter1 = new ImageEditAdapter(this, urls1, mImages1, "");
        mRecyclerView1.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter1.setOnAdapterItemClickListener(new ImageEditAdapter.onAdapterItemClickListener() {
            @Override
            public void onItemDeleteClickListener(boolean isUrl, int position) {
                if (isUrl) {
                    urls1.remove(position);
                } else {
                    mImages1.remove(position);
                }
                mAdapter1.notifyDataSetChanged();
            }

            @Override
            public void onItemAaddListener() {
                // Set before the picker opens, so that onActivityResult copies its selection into
                // the first grid.
                mClickType=true;
                // Passes the local list and the count of server URLs already in this grid.
                CSPhotoActivity.openForImage(LiveCreateActivity.this, mImages1, urls1.size());
            }

            @Override
            public void onItemAvatarSelectListener(String avatarUrl) {

            }
        });

        mRecyclerView1.setAdapter(mAdapter1);
        mAdapter2 = new ImageEditAdapter(this, urls2, mImages2, "");
        mRecyclerView2.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter2.setOnAdapterItemClickListener(new ImageEditAdapter.onAdapterItemClickListener() {
            @Override
            public void onItemDeleteClickListener(boolean isUrl, int position) {
                if (isUrl) {
                    urls2.remove(position);
                } else {
                    mImages2.remove(position);
                }
                mAdapter2.notifyDataSetChanged();
            }

            @Override
            public void onItemAaddListener() {
                // False routes the next picker result into the second grid.
                mClickType=false;
                CSPhotoActivity.openForImage(LiveCreateActivity.this, mImages2, urls2.size());
            }

            @Override
            public void onItemAvatarSelectListener(String avatarUrl) {

            }
        });

        mRecyclerView2.setAdapter(mAdapter2);
    }

    /**
     * Fetches the room, hall and toilet options from the presenter when the cached JSON under
     * KeyBean.use_room is missing, cannot be parsed, or is an empty object. Otherwise the cache is
     * used as it is by the apartment picker in onClick.
     */
    private void initType(){
        String rooms = SharedpUtil.getString(KeyBean.use_room, "");
        if (TextUtils.isEmpty(rooms)){
            presenter.getRoomType();
        }else{
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(rooms);
            } catch (JSONException e) {

            }
            // A parse failure leaves jsonObject null; replacing it with an empty object lets the
            // length check below trigger the fetch, so bad cache data is treated like no data.
            if (jsonObject == null){
                jsonObject = new JSONObject();
            }
            if (jsonObject.length()<1){
                presenter.getRoomType();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3001 is the multi-image picker result. The selection replaces the target grid's local
        // paths entirely, while its server URLs are left untouched.
        if (resultCode == 3001){//多张图片
            //获取图片的路径
            if (mClickType){
                mImages1.clear();
                // CSPhotoActivity.selectList is static and shared, so it is copied here and then
                // cleared. Otherwise the next picker result would start with this selection.
                mImages1.addAll(CSPhotoActivity.selectList);
                mAdapter1.notifyDataSetChanged();
            } else{
                mImages2.clear();
                mImages2.addAll(CSPhotoActivity.selectList);
                mAdapter2.notifyDataSetChanged();
            }
            CSPhotoActivity.selectList.clear();
        } else
        if (resultCode == 1237){//城市
            String code = data.getStringExtra("code");
            String cityName = data.getStringExtra("city");
            city=code;
            mTvChooseAddress.setText(cityName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.tv_choose_address:
                // Passes the currently shown city text to the picker. A result with resultCode
                // 1237 is handled in onActivityResult.
                startActivityForResult(new Intent(LiveCreateActivity.this,ChooseCityToActivity.class).putExtra("city",mTvChooseAddress.getText().toString().trim()),1234);
                break;
            case R.id.tv_choose_apartment:
                // Uses the room, hall and toilet option arrays cached by initType. If the cache is
                // still empty, a toast is shown instead of the wheel.
                String str = SharedpUtil.getString(KeyBean.use_room, "");
                if (!TextUtils.isEmpty(str)){
                    try {
                        JSONObject jsonObject=new JSONObject(str);
                        JSONArray room = jsonObject.optJSONArray("room");
                        JSONArray hall = jsonObject.optJSONArray("hall");
                        JSONArray toilet = jsonObject.optJSONArray("toilet");
                        PopupUtil.showWheelArray((TextView) v, room, hall,toilet, new PopupArrayWheel.OnDoneListener() {
                            @Override
                            public void onDoing(String value1,String valueText1, String value2,String valueText2, String value3,String valueText3) {
                               // The qualified this is needed because the local JSONArray
                               // variables named room, hall and toilet hide the fields. The codes
                               // go into the fields, and the concatenated texts go into the label.
                               LiveCreateActivity.this.room=value1;
                               LiveCreateActivity.this.hall=value2;
                               LiveCreateActivity.this.toilet=value3;
                               mTvChooseApartment.setText(valueText1+valueText2+valueText3);
                            }
                        });
                    } catch (JSONException e) {
                        showToast("户型数据解析失败");
                    }
                } else {
                    showToast("户型数据获取失败");
                }
                break;
            case R.id.tv_gender:
                ArrayList<String> strings2 = new ArrayList<>();
                strings2.add("男");
                strings2.add("女");
                strings2.add("男女均可");
                PopupUtil.showWheelButtom((TextView) v, strings2, new PopupListWheel.OnDoneListener() {
                    @Override
                    public void onDoing(int position, String value) {
                        // Maps the wheel position to the stored code: position 0 gives "1", 1
                        // gives "2" and 2 gives "3". "0" is left for nothing chosen.
                        sex=""+(position+1);
                        mTvGender.setText(value);
                    }
                });
                break;
            case R.id.tv_time_choose:
                // Only the label is updated here; submit later reads this label into time.
                PopupUtil.showBirthdayButtom(mTvTimeChoose, new PopupBirthday.OnDoneListener() {
                    @Override
                    public void onDoing(String birthday, int year, int month, int day) {
                        mTvTimeChoose.setText(birthday);
                    }
                }, false);
                break;
            case R.id.tv_next:
                submit();
                break;
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a toast naming the
     * missing item. Text fields are copied into the member strings as they pass, so create reads
     * those members. The two computed amounts, mEtYgMoney and mEtActualRent, are read without any
     * check.
     */
    public void submit(){
        if (liveTypeIds.size() < 1){
            showToast(CsUtil.getString(R.string.please_choose)+CsUtil.getString(R.string.house_type));
            return;
        }
        if (liveIds.size() < 1){
            showToast(CsUtil.getString(R.string.please_choose)+CsUtil.getString(R.string.house_lease_type));
            return;
        }
        // A grid is satisfied by either existing server URLs or newly chosen local images; for
        // example, one URL and zero local paths passes.
        if (urls1.size() + mImages1.size() < 1){
            showToast(CsUtil.getString(R.string.please_choose)+CsUtil.getString(R.string.house_image));
            return;
        }
        title = mEtTitleInput.getText().toString().trim();
        if (TextUtils.isEmpty(title)){
            showToast(CsUtil.getString(R.string.please_input)+CsUtil.getString(R.string.house_title));
            return;
        }
        // Both the label and the city code must be set. A label that shows text while city is
        // still "0" is rejected.
        if (TextUtils.isEmpty(mTvChooseAddress.getText().toString().trim()) || "0".equals(city)){
            showToast(CsUtil.getString(R.string.please_choose)+CsUtil.getString(R.string.house_address));
            return;
        }
        // The apartment needs all three codes from the wheel, not just a label. In edit mode
        // initData supplies them from the bean.
        if (TextUtils.isEmpty(mTvChooseApartment.getText().toString().trim()) || TextUtils.isEmpty(room) || TextUtils.isEmpty(hall) || TextUtils.isEmpty(toilet)){
            showToast(CsUtil.getString(R.string.please_choose)+CsUtil.getString(R.string.house_apartment));
            return;
        }
        area = mEtApartmentChoose.getText().toString().trim();
        if (TextUtils.isEmpty(area)){
            showToast(CsUtil.getString(R.string.please_choose)+CsUtil.getString(R.string.house_area));
            return;
        }
        // Rejects an empty label and also the sentinel "0" that sex starts with in create mode.
        if (TextUtils.isEmpty(mTvGender.getText().toString().trim()) || "0".equals(sex)){
            showToast(CsUtil.getString(R.string.house_gender_choose));
            return;
        }
        time = mTvTimeChoose.getText().toString().trim();
        if (TextUtils.isEmpty(time)){
            showToast(CsUtil.getString(R.string.house_time_choose));
            return;
        }
        pay = mEtYgWages.getText().toString().trim();
        if (TextUtils.isEmpty(pay)){
            showToast(CsUtil.getString(R.string.please_input)+"义工小时工资");
            return;
        }
        if (workIds.size() < 1){
            showToast(CsUtil.getString(R.string.please_choose)+"义工干活时间段");
            return;
        }
        worklong = mEtYgWorkDaily.getText().toString().trim();
        if (TextUtils.isEmpty(worklong)){
            showToast(CsUtil.getString(R.string.please_input)+"义工干活时长");
            return;
        }
        // otherpay and marketReal take the values MathTextWatcher derived, with no emptiness
        // check.
        otherpay = mEtYgMoney.getText().toString().trim();
        market = mEtRent.getText().toString().trim();
        if (TextUtils.isEmpty(market)){
            showToast(CsUtil.getString(R.string.please_input)+CsUtil.getString(R.string.house_rent));
            return;
        }
        marketReal = mEtActualRent.getText().toString().trim();
        des = mEtOtherDes.getText().toString().trim();
        if (TextUtils.isEmpty(des)){
            showToast(CsUtil.getString(R.string.please_input)+CsUtil.getString(R.string.house_other_des));
            return;
        }
        mark = mEtRemarks.getText().toString().trim();
        if (TextUtils.isEmpty(mark)){
            showToast(CsUtil.getString(R.string.please_input)+CsUtil.getString(R.string.house_remarks));
            return;
        }
        if (urls2.size() + mImages2.size() < 1){
            showToast(CsUtil.getString(R.string.please_choose)+CsUtil.getString(R.string.coll_house_prove));
            return;
        }
        // Resets the progress counter for this run. pathToUrl is kept, so images uploaded in an
        // earlier attempt are not sent again.
        count=0;
        upload();
    }

    /**
     * Maps each local image path to the URL returned by its upload. It is never cleared, so it
     * survives failed submissions and image deletions. create only looks up paths still in
     * mImages1 and mImages2, so leftover entries are never sent.
     */
    Map<String,String> pathToUrl=new HashMap<>();
    /**
     * Sends at most one image per call: the first path in mImages1, then in mImages2, that has no
     * URL yet. It returns right away and waits for uploadSuccess to call it again. For example,
     * with mImages1 = [a, b] and mImages2 = [c], three calls upload a, b and c with toasts
     * counting 1, 2 and 3, and the fourth call reaches create.
     */
    public void upload(){
        // An empty or missing mapping both count as not yet uploaded.
        for (int i=0;i<mImages1.size();i++){
            String path = mImages1.get(i);
            if(TextUtils.isEmpty(pathToUrl.get(path))){
                count++;
                showToastText("正在上传第"+count+"张");
                presenter.upload(path);
                return;
            }
        }
        for (int i=0;i<mImages2.size();i++){
            String path = mImages2.get(i);
            if(TextUtils.isEmpty(pathToUrl.get(path))){
                count++;
                showToastText("正在上传第"+count+"张");
                presenter.upload(path);
                return;
            }
        }
        // Reached only when every local path in both grids has a URL, including when neither grid
        // has local images.
        create();
    }
    /**
     * Progress number shown in the upload toasts; submit resets it and upload increments it once
     * per image sent.
     */
    int count=0;
    public void create(){

        // Each pass overwrites typeId, so it ends with the last id in liveTypeIds. submit has
        // already made sure the list is not empty. leaseId below is built the same way from
        // liveIds.
        String typeId="";
        for (int i=0;i<liveTypeIds.size();i++){
            typeId=liveTypeIds.get(i);
        }
        String leaseId="";
        for (int i=0;i<liveIds.size();i++){
            leaseId=liveIds.get(i);
        }

        // Builds the first grid's comma-separated URLs: existing server URLs first, then uploaded
        // local images in grid order, with empty entries skipped so no stray commas appear. For
        // example, urls1 = [u1] and mImages1 = [p1] with p1 mapped to u2 gives "u1,u2".
        String imgOrders="";
        for (int i=0;i<urls1.size();i++) {
            String url = urls1.get(i);
            if (!TextUtils.isEmpty(url)) {
                if (TextUtils.isEmpty(imgOrders)) {
                    imgOrders = url;
                } else {
                    imgOrders = imgOrders + "," + url;
                }
            }
        }
        for (int i=0;i<mImages1.size();i++){
            String url= pathToUrl.get(mImages1.get(i));
            if (!TextUtils.isEmpty(url)){
                if (TextUtils.isEmpty(imgOrders)){
                    imgOrders=url;
                } else{
                    imgOrders=imgOrders+","+url;
                }
            }
        }

        // Joins every selected work-time id, unlike the type and lease ids, which keep only the
        // last one. For example, [2, 5] gives "2,5".
        String workLiveIds="";
        for (int i=0;i<workIds.size();i++){
            if (!TextUtils.isEmpty(workIds.get(i))) {
                if (TextUtils.isEmpty(workLiveIds)) {
                    workLiveIds = workIds.get(i);
                } else {
                    workLiveIds = workLiveIds + "," + workIds.get(i);
                }
            }
        }

        // Same joining rule as imgOrders, applied to the second grid's URLs and uploaded paths.
        String proveOrders="";
        for (int i=0;i<urls2.size();i++) {
            String url = urls2.get(i);
            if(!TextUtils.isEmpty(url)) {
                if (TextUtils.isEmpty(proveOrders)) {
                    proveOrders = url;
                } else {
                    proveOrders = proveOrders + "," + url;
                }
            }
        }
        for (int i=0;i<mImages2.size();i++){
            String url= pathToUrl.get(mImages2.get(i));
            if (!TextUtils.isEmpty(url)){
                if (TextUtils.isEmpty(proveOrders)){
                    proveOrders=url;
                } else{
                    proveOrders=proveOrders+","+url;
                }
            }
        }
        // Edit mode sends the bean's "id" first; otherwise the argument list is the same. The
        // empty string after city is passed in both calls.
        if (bean != null) {
            presenter.editLive(
                    bean.optString("id"),
                    typeId,
                    leaseId,
                    imgOrders,
                    title,
                    city,"",
                    room,
                    hall,
                    toilet,
                    area,
                    sex,
                    time,
                    pay,
                    workLiveIds,
                    worklong,
                    market,
                    des,
                    mark,
                    proveOrders);
        } else {
            presenter.createLive(
                    typeId,
                    leaseId,
                    imgOrders,
                    title,
                    city,"",
                    room,
                    hall,
                    toilet,
                    area,
                    sex,
                    time,
                    pay,
                    workLiveIds,
                    worklong,
                    market,
                    des,
                    mark,
                    proveOrders);
        }
    }

    /**
     * The presenter calls this after a successful create or edit; the screen simply closes.
     */
    @Override
    public void createLiveSuccess() {
        finish();
    }

    /**
     * Records the URL, then resumes the chain, which uploads the next image or calls create().
     * A path that already has a URL belongs to a chain that is already running, so it stops here.
     */
    @Override
    public void uploadSuccess(String path, String url) {
        if (!TextUtils.isEmpty(pathToUrl.get(path))) {
            return;
        }
        pathToUrl.put(path,url);
        upload();
    }

    /**
     * Fills the fields, the id lists and the URL lists from bean. This only happens in edit mode,
     * and it runs before initImage and initFlow use those lists.
     */
    private void initData() {
        if (bean != null) {
            // A missing array is replaced with an empty one, so the loop adds nothing instead of
            // failing on null.
            JSONArray en_pics = bean.optJSONArray("environment_pics");
            if (en_pics == null) {
                en_pics = new JSONArray();
            }
            for (int i = 0; i < en_pics.length(); i++) {
                urls1.add(en_pics.optString(i));
            }
            JSONArray av_pics = bean.optJSONArray("prove_pics");
            if (av_pics == null) {
                av_pics = new JSONArray();
            }
            for (int i = 0; i < av_pics.length(); i++) {
                urls2.add(av_pics.optString(i));
            }
            // These members are set even though submit reads most of them again from the views;
            // room, hall, toilet, city and sex come only from here until the user picks new
            // values.
            title = bean.optString("title");
            city = bean.optString("city");
            room = bean.optString("room_num");
            hall = bean.optString("hall_num");
            toilet = bean.optString("toilet_num");
            area = bean.optString("room_area");
            sex = bean.optString("sex_preference");
            // The check-in time is reformatted with the pattern yyyy-MM-dd, and the same string is
            // shown in the time label below.
            time = DateTimeUtil.parseToString(bean.optString("checkin_time"),"yyyy-MM-dd");
            pay = bean.optString("hourly_pay");
            worklong = bean.optString("work_per_day_hour");
            market = bean.optString("rent_money");
            des = bean.optString("description");
            mark = bean.optString("remark");

            // Splits the stored comma list and skips empty pieces. For example, "1,,3" adds "1"
            // and "3" to liveTypeIds. rent_type and work_time_ids below use the same rule.
            String room_type = bean.optString("room_type");
            if (!TextUtils.isEmpty(room_type)){
                String[] split = room_type.split(",");
                for (int i=0;i<split.length;i++){
                    if (!TextUtils.isEmpty(split[i])) {
                        liveTypeIds.add(split[i]);
                    }
                }
            }
            String rent_type = bean.optString("rent_type");
            if (!TextUtils.isEmpty(rent_type)){
                String[] split = rent_type.split(",");
                for (int i=0;i<split.length;i++){
                    if (!TextUtils.isEmpty(split[i])) {
                        liveIds.add(split[i]);
                    }
                }
            }
            String work_time_ids = bean.optString("work_time_ids");
            if (!TextUtils.isEmpty(work_time_ids)){
                String[] split = work_time_ids.split(",");
                for (int i=0;i<split.length;i++){
                    if (!TextUtils.isEmpty(split[i])){
                        workIds.add(split[i]);
                    }
                }
            }

            // Setting text on the wage, hours and rent fields triggers MathTextWatcher, so both
            // computed amounts are filled as the form loads.
            mEtTitleInput.setText(title);
            mTvChooseAddress.setText(bean.optString("city_text"));
            mTvChooseApartment.setText(bean.optString("room_text") + bean.optString("hall_text") + bean.optString("toilet_text"));
            mEtApartmentChoose.setText(area);
            mTvGender.setText(bean.optString("sex_preference_text"));
            mTvTimeChoose.setText(time);
            // Removes a trailing ".00" before display; for example, "25.00" splits into "25".
            if (pay.contains(".00")){
                pay = pay.split("\\.00")[0];
            }
            mEtYgWages.setText(pay);
            mEtYgWorkDaily.setText(worklong);
            mEtRent.setText(market);
            mEtOtherDes.setText(des);
            mEtRemarks.setText(mark);
        }
    }
    /**
     * Attached to the wage, daily-hours and rent fields. Whichever field changes, all three are
     * re-read, so the result does not depend on which watcher fired.
     */
    public class MathTextWatcher extends EmojiTextWatcher {
        public MathTextWatcher(EditText editText) {
            super(editText);
        }

        @Override
        public void afterTextChanged(Editable s) {
            String result1 = mEtYgWages.getText().toString().trim();
            String result2 = mEtYgWorkDaily.getText().toString().trim();
            String result3 = mEtRent.getText().toString().trim();
            // Empty or unparsable input counts as 0. For example, "abc" for wages gives a monthly
            // amount of 0.
            double r1 = 0;
            if (!TextUtils.isEmpty(result1)) {
                try {
                    r1 = Double.parseDouble(result1);
                } catch (Exception e) {

                }
            }
            double r2 = 0;
            if (!TextUtils.isEmpty(result2)) {
                try {
                    r2 = Double.parseDouble(result2);
                } catch (Exception e) {

                }
            }
            // Monthly volunteer value: hourly wage times hours per day times a fixed 30 days. For
            // example, 20 per hour and 4 hours gives 2400.
            double result = r1 * r2 * 30;
            // Rounds half-up to two decimals. For example, 2400 becomes "2400.00", and 12.345
            // becomes "12.35" (or "12.34" if that double is stored just below .345).
            String resultStr = new BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            // Whole amounts drop ".00" for display, so "2400.00" shows as "2400".
            if (resultStr.contains(".00")) {
                resultStr = resultStr.split("\\.00")[0];
            }
            mEtYgMoney.setText(resultStr);
            // The actual rent is the rent minus the monthly volunteer value, and it is only
            // computed when rent is entered. With rent 3000 and value 2400 it shows "600.00", and
            // ".00" is not stripped here.
            if (!TextUtils.isEmpty(result3)) {
                double r3 = 0;
                try {
                    r3 = Double.parseDouble(result3);
                } catch (Exception e) {

                }
                // A negative difference shows "0". For example, rent 2000 against 2400 gives -400,
                // which is shown as "0".
                double result4 = r3 - result;
                if (result4 < 0) {
                    mEtActualRent.setText("0");
                } else {
                    String resultStr2 = new BigDecimal(result4).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                    mEtActualRent.setText(resultStr2);
                }
            } else {
                // With no rent entered, the actual-rent label is blanked rather than showing a
                // stale value.
                mEtActualRent.setText("");
            }
        }
    }

    /**
     * 清除集合中id对应输入框的焦点
     */
    public void clearViewFocus(View v, int... viewIds) {
        // Returns without doing anything for a null view or an empty id list.
        if (null == v || null == viewIds || viewIds.length <= 0) {
            return;
        }
        int id = v.getId();
        for (int i : viewIds) {
            if (i == id) {
                v.clearFocus();
                break;
            }
        }
    }

    /**
     * 是否属于输入框 集合中id的输入框
     *
     * @param v
     * @param viewIds
     * @return true，代表是集合中的输入框
     */
    public boolean isFocusEditText(View v, int... viewIds) {
        // A null v fails instanceof, so a missing focus returns false.
        if (v instanceof EditText) {
            EditText et = (EditText) v;
            int id = et.getId();
            for (int i : viewIds) {
                if (i == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否触摸在指定view上面,对某个控件过滤
     */
    public boolean isTouchView(View[] views, MotionEvent ev) {
        // Returns false for a null or empty view array.
        if (views == null || views.length == 0)
            return false;
        // One buffer is reused for every view's screen position.
        int[] location = new int[2];
        for (View view : views) {
            view.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            // Strict comparisons exclude the view's edges, so a touch exactly on a border counts
            // as outside.
            if (ev.getX() > x && ev.getX() < (x + view.getWidth())
                    && ev.getY() > y && ev.getY() < (y + view.getHeight())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 任何touch事件都会转发到这个方法
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a gesture is examined; the touch is always passed on through super
        // afterwards, so views still get their events.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch inside any of the edit fields leaves the keyboard and focus as they are, so
            // the user can move between fields.
            if (isTouchView(filterViewByIds(), ev)) {// 对某个控件过滤。。
                return super.dispatchTouchEvent(ev);
            }
            if (null == hideSoftByEditViewIds()
                    || hideSoftByEditViewIds().length == 0)
                return super.dispatchTouchEvent(ev);
            // The keyboard is hidden only when the focused view is one of the listed edit fields.
            View v = getCurrentFocus();
            if (isFocusEditText(v, hideSoftByEditViewIds())) {
                // Hides the keyboard before clearing focus, because hideInputForce needs the
                // current focus to get a window token and returns early when there is none.
                hideInputForce(this);
                clearViewFocus(v, hideSoftByEditViewIds());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 强制隐藏输入法键盘
     *
     * @param activity
     */
    public static void hideInputForce(Activity activity) {
        // Returns without hiding anything when there is no activity or no focused view.
        // HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
        if (null == activity || null == activity.getCurrentFocus()) {
            return;
        }
        ((InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
