/*
 * Screen for creating a new volunteer posting or editing an existing one, depending on whether a
 * JSON "bean" extra arrives in the launching intent. onCreate parses that extra, then initView
 * sets the title and listeners, initData copies the bean's values into fields, lists and inputs,
 * initImage wires the photo grid, and initFlow hands the id lists to the flow layouts. On submit,
 * every field is checked in turn, new local images are uploaded one at a time through the
 * presenter, and each uploadSuccess callback starts the next upload until create() sends either an
 * edit or a create request. Touches outside the three text inputs hide the soft keyboard and drop
 * their focus.
 */
package com.eldero.sunred.activities;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.WorkerCreateContract;
import com.eldero.sunred.activities.presenter.WorkerCreatePresenter;
import com.eldero.sunred.adapters.ImageEditAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.BaseBean;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.beans.ViewBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.PopupUtil;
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

public class WorkerCreateActivity extends BaseActivity<WorkerCreatePresenter> implements WorkerCreateContract.View, View.OnClickListener {


    @ViewInject(R.id.main_statuTop)
    View mMainStatuTop;
    @ViewInject(R.id.titlebar_lefti)
    ImageView mTitlebarLefti;
    @ViewInject(R.id.titlebar_leftt)
    TextView mTitlebarLeftt;
    @ViewInject(R.id.titlebar_left)
    LinearLayout mTitlebarLeft;
    @ViewInject(R.id.titlebar_text)
    TextView mTitlebarText;
    @ViewInject(R.id.titlebar_line)
    TextView mTitlebarLine;
    @ViewInject(R.id.titlebar_rightt)
    TextView mTitlebarRightt;
    @ViewInject(R.id.titlebar_righti)
    ImageView mTitlebarRighti;
    @ViewInject(R.id.titlebar_right)
    LinearLayout mTitlebarRight;
    @ViewInject(R.id.titlebar_ll)
    LinearLayout mTitlebarLl;
    @ViewInject(R.id.fl_work_place)
    FlowLayout mFlWorkPlace;
    @ViewInject(R.id.fl_project)
    FlowLayout mFlProject;
    @ViewInject(R.id.tv_city_choose)
    TextView mTvCityChoose;
    @ViewInject(R.id.et_work_time)
    EditText mEtWorkTime;
    @ViewInject(R.id.et_work_money)
    EditText mEtWorkMoney;
    @ViewInject(R.id.tv_gender_choose)
    TextView mTvGenderChoose;
    @ViewInject(R.id.fl_work_paragraph)
    FlowLayout mFlWorkParagraph;
    @ViewInject(R.id.fl_stay)
    FlowLayout mFlStay;
    @ViewInject(R.id.et_remarks)
    EditText mEtRemarks;
    @ViewInject(R.id.recyclerView1)
    RecyclerView mRecyclerView1;
    @ViewInject(R.id.munbe_text)
    TextView munberText;
    @ViewInject(R.id.tv_next)
    TextView mTvNext;
    /**
     * Photo grid adapter, built over urls1 (remote picture URLs already stored with the bean) and
     * mImages1 (local paths picked on the device).
     */
    private ImageEditAdapter mAdapter1;
    private ArrayList<String> urls1 = new ArrayList<>();
    private ArrayList<String> mImages1 = new ArrayList<>();

    /**
     * Selected ids for the four flow groups; initData fills them from the bean, and submit()
     * requires each one to be non-empty.
     */
    private ArrayList<String> liveTypeIds = new ArrayList<>();
    private ArrayList<String> workIds = new ArrayList<>();
    private ArrayList<String> workingIds = new ArrayList<>();
    private ArrayList<String> liveIds = new ArrayList<>();

    /**
     * Current remark length, shown against the 1000-character limit set on mEtRemarks.
     */
    private int ps = 0;
    /**
     * "0" marks that no city has been chosen yet; submit() rejects that value.
     */
    private String city = "0";
    private String time = "";
    private String pay = "";
    private String sex = "";
    private String mark = "";

    /**
     * Maps a local image path to the URL it received on upload, so create() can swap paths for
     * URLs and a second submit skips images already uploaded.
     */
    Map<String, String> pathToUrl = new HashMap<>();
    /**
     * Running number of the image being uploaded, used only in the progress toast; submit() resets
     * it to 0.
     */
    int count = 0;
    /**
     * Existing record being edited; it stays null in create mode, including when the extra is not
     * valid JSON.
     */
    JSONObject bean;

    public int[] hideSoftByEditViewIds() {

        // Ids of the inputs whose focus and keyboard are released by dispatchTouchEvent.
        return new int[] {R.id.et_work_time, R.id.et_work_money, R.id.et_remarks};
    }

    /**
     * 不需要获取焦点EditText的焦点
     * @return
     */
    public View[] filterViewByIds(){

        // Touches that land inside these views keep the keyboard open.
        return new View[]{mEtWorkTime, mEtWorkMoney, mEtRemarks};
    }

    @Override
    protected void setPresenter() {
        presenter = WorkerCreatePresenter.getPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wokerc);
        ViewUtils.inject(this);

        setStatuTop(mMainStatuTop);
        setStatuDark(this, false);

        // A missing or malformed extra leaves bean null, so the screen silently falls back to
        // create mode.
        String s = getIntent().getStringExtra("bean");
        try{
            if(!TextUtils.isEmpty(s)){
                bean = new JSONObject(s);
            }
        }catch (JSONException e){

        }
        // initData runs before initFlow, so the id lists already hold the bean's ids when they are
        // passed to setFlowCount.
        initView();
        initData();

        initImage();

        initFlow();
    }

    private void initView() {
        if(bean != null){
            // Edit mode gets a fixed title; create mode takes its title from string resources.
            mTitlebarText.setText("编辑义工");
        }else{
            mTitlebarText.setText(getString(R.string.vo_pub));
        }

        mTitlebarLeft.setOnClickListener(this);
        mTvCityChoose.setOnClickListener(this);
        mTvGenderChoose.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mEtRemarks.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        mEtRemarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the whole field rather than the callback arguments, so the count is the
                // full length after each change; e.g. 25 characters shows "25/1000".
                String str = mEtRemarks.getText().toString();
                if(TextUtils.isEmpty(str)){
                    ps = 0;
                }else{
                    ps = str.length();
                }
                munberText.setText(ps + "/1000");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initFlow() {

        // Each call passes one option list from KeyBean together with the id list that records the
        // matching selection.
        ArrayList<BaseBean> lives = KeyBean.getUse_liveType(false);
        ViewBean.setFlowCount(this,mFlWorkPlace, lives, liveTypeIds, 2);

        ArrayList<BaseBean> jobs = KeyBean.getUse_jobs(false);
        ViewBean.setFlowCount(this,mFlProject, jobs, workIds, 3);

        ArrayList<BaseBean> working = KeyBean.getUse_working(false);
        ViewBean.setFlowCount(this,mFlWorkParagraph, working, workingIds, 3);

        ArrayList<BaseBean> live = KeyBean.getUse_live(false);
        ViewBean.setFlowCount(this,mFlStay, live, liveIds, 3);


    }

    private void initImage() {
        mAdapter1 = new ImageEditAdapter(this, urls1, mImages1, "");
        mRecyclerView1.setLayoutManager(new GridLayoutManager(this, 3));

        //------------添加图片---------------
        mAdapter1.setOnAdapterItemClickListener(new ImageEditAdapter.onAdapterItemClickListener() {
            @Override
            public void onItemDeleteClickListener(boolean isRemote, int position) {
                // isRemote tells which list the tapped picture belongs to, and position is used as
                // an index into that list.
                if(isRemote){
                    urls1.remove(position);
                }else{
                    mImages1.remove(position);
                }
                mAdapter1.notifyDataSetChanged();

            }

            @Override
            public void onItemAvatarSelectListener(String path) {


            }

            @Override
            public void onItemAaddListener() {
                // Opens the picker with the current local selection and the number of remote
                // pictures already present.
                CSPhotoActivity.openForImage(WorkerCreateActivity.this, mImages1, urls1.size());
            }
        });
        mRecyclerView1.setAdapter(mAdapter1);
    }

    /**
     * One branch copies the picker's selection from CSPhotoActivity.selectList over mImages1; the
     * other stores the returned city code in city and shows the city text. data is read only in
     * the city branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //----选图片 / 选城市 返回-----
        if(resultCode == 3001){
            mImages1.clear();
            mImages1.addAll(CSPhotoActivity.selectList);
            mAdapter1.notifyDataSetChanged();
        }else if(resultCode == 1237){
            String code = data.getStringExtra("code");
            String city_text = data.getStringExtra("city");
            city = code;
            mTvCityChoose.setText(city_text);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Back arrow closes the screen without saving.
            case R.id.titlebar_left://返回
                finish();
                break;
            case R.id.tv_city_choose:
                Intent intent = new Intent(this, ChooseCityToActivity.class);
                intent.putExtra("city", mTvCityChoose.getText().toString().trim());
                // Sends the currently shown city text to the chooser; the choice comes back
                // through onActivityResult.
                startActivityForResult(intent, 1234);
                break;
            case R.id.tv_gender_choose:
                ArrayList<String> genders = new ArrayList<String>();
                genders.add("男");
                genders.add("女");
                genders.add("男女均可");
                PopupUtil.showWheelButtom((TextView)view, genders, new PopupListWheel.OnDoneListener() {
                    @Override
                    public void onDoing(int position, String content) {
                        // Positions 0, 1 and 2 are stored as "1", "2" and "3", so the stored value
                        // is the 1-based index of the chosen label.
                        sex = (1 + position) + "";
                        mTvGenderChoose.setText(content);
                    }
                });
                break;
            case R.id.tv_next:
                mEtRemarks.setSaveEnabled(false);
                submit();
                break;
        }
    }
    private void initData() {
        if (bean != null) {

            // A bean without "pics" gives an empty array, so the loop adds nothing.
            JSONArray pics = bean.optJSONArray("pics");
            if(pics == null) pics = new JSONArray();

            for (int i = 0; i<pics.length(); i++){
                urls1.add(pics.optString(i));
            }
            city = bean.optString("city");
            time = bean.optString("work_per_day_hour");
            // Trims a trailing zero fraction from the hour value, e.g. "8.00" becomes "8" and
            // "8.0" becomes "8", while "8.5" stays as it is.
            if (time.contains(".00")) {
                time = time.split("\\.00")[0];
            } else if (time.contains(".0")) {
                time = time.split("\\.0")[0];
            }
            // Keeps at most one decimal, cut off rather than rounded: 12.34 gives pp 123.4, the
            // remainder 3.4 > 0, so pay becomes 123/10.0 = "12.3"; 12.0 gives a remainder of 0 and
            // pay "12". A missing key yields NaN, the comparison is false, and (int)NaN gives "0".
            double p = bean.optDouble("salary_per_hour");
            double pp = p*10;
            pay = pp%10>0 ? (int)pp/10.0+"" : (int)p+"";
            sex = bean.optString("sex_preference");
            mark = bean.optString("description");

            // Each comma-separated id string is split into its list and empty pieces are dropped,
            // e.g. "3,,5" adds "3" and "5".
            String ids = bean.optString("room_type_ids");
            if(!TextUtils.isEmpty(ids)){
                String id[] = ids.split(",");
                for (int j =0 ; j < id.length; j++){
                    if(!TextUtils.isEmpty(id[j])){
                        liveTypeIds.add(id[j]);
                    }
                }
            }
            ids = bean.optString("rent_type");

            if (!TextUtils.isEmpty(ids)) {
                String id[] = ids.split(",");
                for (int j = 0; j < id.length; j++) {
                    if (!TextUtils.isEmpty(id[j])) {
                        liveIds.add(id[j]);
                    }
                }
            }

            ids = bean.optString("work_time_ids");

            if (!TextUtils.isEmpty(ids)) {
                String id[] = ids.split(",");
                for (int j = 0; j < id.length; j++) {
                    if (!TextUtils.isEmpty(id[j])) {
                        workingIds.add(id[j]);
                    }
                }
            }

            ids = bean.optString("work_item_ids");

            if (!TextUtils.isEmpty(ids)) {
                String id[] = ids.split(",");
                for (int j = 0; j < id.length; j++) {
                    if (!TextUtils.isEmpty(id[j])) {
                        workIds.add(id[j]);
                    }
                }
            }
            // The city and gender labels come from the bean's display-text fields, while city and
            // sex hold the codes.
            mTvCityChoose.setText(bean.optString("city_text"));
            mEtWorkTime.setText(time);
            mEtWorkMoney.setText(pay);
            mTvGenderChoose.setText(bean.optString("sex_preference_text"));
            mEtRemarks.setText(mark);
        }
    }

    public void  submit(){
        // Checks run in screen order and stop at the first failure with a toast, so only one
        // message appears per tap.
        if (liveTypeIds.size()< 1){
            showToast(CsUtil.getString(R.string.please_choose)+ CsUtil.getString(R.string.vo_work_place));
            return;
        }
        if (workIds.size()< 1){
            showToast(CsUtil.getString(R.string.please_choose)+ CsUtil.getString(R.string.vo_work_place));
            return;
        }
        // Both a visible label and a real city code are required.
        if(TextUtils.isEmpty(mTvCityChoose.getText().toString().trim()) || "0".equals(city)){
            showToast(CsUtil.getString(R.string.please_choose)+ CsUtil.getString(R.string.vo_work_address));
            return;
        }
        // time, pay and mark are read back from the inputs here, replacing the values loaded by
        // initData.
        time = mEtWorkTime.getText().toString().trim();
        if(TextUtils.isEmpty(time)){
            showToast(CsUtil.getString(R.string.please_input)+ CsUtil.getString(R.string.vo_work_time));
            return;
        }
        pay = mEtWorkMoney.getText().toString().trim();
        if(TextUtils.isEmpty(pay)){
            showToast(CsUtil.getString(R.string.please_input)+ CsUtil.getString(R.string.vo_work_money));
            return;
        }

        if(TextUtils.isEmpty(mTvGenderChoose.getText().toString().trim()) || "0".equals(sex)){
            showToast(CsUtil.getString(R.string.vo_gender_choose));
            return;
        }
        if (workingIds.size()< 1){
            showToast(CsUtil.getString(R.string.please_choose)+ CsUtil.getString(R.string.vo_work_paragraph));
            return;
        }
        if (liveIds.size()< 1){
            showToast(CsUtil.getString(R.string.please_choose)+ CsUtil.getString(R.string.vo_stay));
            return;
        }
        mark = mEtRemarks.getText().toString().trim();
        if(TextUtils.isEmpty(mark)){
            showToast(CsUtil.getString(R.string.please_input)+ CsUtil.getString(R.string.pub_intro));
            return;
        }
        // Remote and local pictures together must count at least one.
        if (urls1.size()+ mImages1.size()< 1){
            showToast(CsUtil.getString(R.string.please_choose)+ CsUtil.getString(R.string.vo_picture));
            return;
        }

        // Starts the chain: upload() is called again from uploadSuccess after each image finishes.
        count = 0;
        upload();
    }

    @Override
    public void createWorkerSuccess(JSONObject json) {
        finish();
    }

    public void upload(){
        boolean is = false;
        // Looks for the first local image without a URL in pathToUrl and starts only that upload,
        // so images go one at a time in list order. When none is left, the request is built.
        for (int i=0; i< mImages1.size(); i++){
            String url = pathToUrl.get(mImages1.get(i));
            if(TextUtils.isEmpty(url)){
                is = true;
                count ++;
                showToastText("正在上传第" + (count) + "张");
                presenter.upload(mImages1.get(i));
                break;
            }
        }
        if(!is){
            create();
        }
    }

    /**
     * The local liveIds here holds the joined liveTypeIds and hides the field of the same name;
     * the field is reached as this.liveIds and joined into liveIdsStr.
     */
    public void create(){
        String pics = "";
        String liveIds = "";
        // Each list becomes a comma-joined string without empty entries, e.g. ["2","7"] gives
        // "2,7".
        for (int j =0 ; j < liveTypeIds.size(); j++){
            if(TextUtils.isEmpty(liveTypeIds.get(j))){
                continue;
            }
            if(TextUtils.isEmpty(liveIds)){
                liveIds = liveTypeIds.get(j);
            }else{
                liveIds = liveIds+","+liveTypeIds.get(j);
            }
        }
        String workIdsStr = "";
        for (int j =0 ; j < workIds.size(); j++){
            if(TextUtils.isEmpty(workIds.get(j))){
                continue;
            }
            if(TextUtils.isEmpty(workIdsStr)){
                workIdsStr = workIds.get(j);
            }else{
                workIdsStr = workIdsStr+","+workIds.get(j);
            }
        }

        String workingIdsStr = "";
        for (int j =0 ; j < workingIds.size(); j++){
            if(TextUtils.isEmpty(workingIds.get(j))){
                continue;
            }
            if(TextUtils.isEmpty(workingIdsStr)){
                workingIdsStr = workingIds.get(j);
            }else{
                workingIdsStr = workingIdsStr+","+workingIds.get(j);
            }
        }

        String liveIdsStr = "";
        for (int j =0 ; j < this.liveIds.size(); j++){
            if(TextUtils.isEmpty(this.liveIds.get(j))){
                continue;
            }
            if(TextUtils.isEmpty(liveIdsStr)){
                liveIdsStr = this.liveIds.get(j);
            }else{
                liveIdsStr = liveIdsStr+","+this.liveIds.get(j);
            }
        }



        // Remote URLs come first in pics, followed by the uploaded URLs of local images in
        // selection order.
        for (int i=0; i< urls1.size(); i++){
            String url = urls1.get(i);

            if(TextUtils.isEmpty(url)){
                continue;
            }
            if(TextUtils.isEmpty(pics)){
                pics = url;
            }else{
                pics += ","+url;
            }
        }

        // Local images that have no uploaded URL are left out.
        for (int i=0; i< mImages1.size(); i++){
            String url = pathToUrl.get(mImages1.get(i));

            if(TextUtils.isEmpty(url)){
                continue;
            }
            if(TextUtils.isEmpty(pics)){
                pics = url;
            }else{
                pics += ","+url;
            }
        }
        // The bean's "id" is sent when editing; otherwise the same fields go to createWorker. Both
        // calls pass an empty string in the fourth position.
        if(bean != null){
            presenter.editWorker(bean.optString("id"), liveIds, workIdsStr, city, "", time, pay, sex, workingIdsStr, liveIdsStr, mark, pics);
        }else{
            presenter.createWorker(liveIds, workIdsStr, city, "", time, pay, sex, workingIdsStr, liveIdsStr, mark, pics);
        }

    }


    @Override
    public void uploadSuccess(String path, String url) {
        // Records the URL before calling upload() again, so this image is skipped and the next one
        // starts.
        pathToUrl.put(path, url);
        upload();
    }

    public void  clearViewFocus(View currentView, int... ids){
        // Clears focus only when the view's id is one of the given ids, so other focused views are
        // left alone.
        if(currentView == null || ids == null || ids.length <= 0){
            return;
        }
        for(int id : ids){
            if(currentView.getId() == id ){
                currentView.clearFocus();
                break;
            }
        }
    }

    /**
     * CurrentFocus是否是EditText
     * @param currentView
     * @param ids
     * @return
     */
    public boolean  isFocusEditText(View currentView, int... ids){
        // A null or non-EditText view returns false; otherwise its id must appear in ids.
        if(currentView instanceof EditText){
            EditText editText = (EditText) currentView;
            for(int id : ids){
                if(((EditText) currentView).getId() == id ){
                    return true;
                }
            }
        }
        return false;
    }

    public boolean  isTouchView(View[] views, MotionEvent ev) {
        if(views == null || views.length == 0){
            return false;
        }
        // Reuses one location buffer for every view. The edges are exclusive, so a touch exactly
        // on a border does not count as inside.
        int[] location = new int[2];
        for(View view : views) {
            view.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            if (ev.getX() > x && ev.getX() < (x + view.getWidth())
                    && ev.getY() > y && ev.getY() < (y + view.getHeight())) {
                return  true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is inspected; every event, including this one, still goes to
        // super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            if(isTouchView(filterViewByIds(), ev)){
                return super.dispatchTouchEvent(ev);
            }

            if(hideSoftByEditViewIds() == null || hideSoftByEditViewIds().length == 0){
                return super.dispatchTouchEvent(ev);
            }

            // Focus is released only when the focused view is one of the listed inputs, after the
            // keyboard has been hidden.
            View v = getCurrentFocus();
            if (isFocusEditText(v, hideSoftByEditViewIds())) {
               hideInputForce(this);
                clearViewFocus(v, hideSoftByEditViewIds());
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * @param activity 强制隐藏输入法键盘
     */
    public static void hideInputForce(Activity activity) {
        // Does nothing when nothing has focus, because the window token comes from the focused
        // view.
        if (null != activity && null != activity.getCurrentFocus()) {
            ((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
