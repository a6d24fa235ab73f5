/*
 * Shows a paged list of requests and a filter bar whose choices are sent with every list request
 * through the presenter. refresh() and the load-more listener both call presenter.getList with the
 * current filter fields, and getListSuccess either replaces or extends the rows depending on page.
 * Four filter headers and a sort toggle share one drop-down panel (choose_miss), and ChooseAdapter
 * draws it according to chooseType. Single-choice menus reload as soon as an option is picked. The
 * combined panel edits keys and reloads only on its confirm button. The option lists are filled by
 * a background thread started in onCreate.
 */
package com.eldero.sunred.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.RequestsContract;
import com.eldero.sunred.activities.presenter.RequestsPresenter;
import com.eldero.sunred.adapters.RequestsAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.BaseBean;
import com.eldero.sunred.beans.BaseBeanList;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.FlowLayout;
import com.eldero.sunred.views.SanJiaoView;
import com.eldero.sunred.views.ScaleRangeSeekBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's view, through the getListSuccess callback, and as the click handler for
 * the title bar, add button and filter headers.
 */
public class RequestsActivity extends BaseActivity<RequestsPresenter> implements RequestsContract.View ,View.OnClickListener {

    @ViewInject(R.id.titlebar_left)             LinearLayout     titlebar_left;
    @ViewInject(R.id.main_statuTop)             View             main_statuTop;
    @ViewInject(R.id.titlebar_text)             TextView         titlebar_text;
    @ViewInject(R.id.choose_text1)              TextView         choose_text1;
    @ViewInject(R.id.choose_text2)              TextView         choose_text2;
    @ViewInject(R.id.choose_text3)              TextView         choose_text3;
    @ViewInject(R.id.choose_text4)              TextView         choose_text4;
    @ViewInject(R.id.team_reset)                TextView         team_reset;
    @ViewInject(R.id.team_over)                 TextView         team_over;
    @ViewInject(R.id.list_recycler)             RecyclerView     list_recycler;
    @ViewInject(R.id.choose_recycler)           RecyclerView     choose_recycler;
    @ViewInject(R.id.teams_add)                 LinearLayout     teams_add;
    @ViewInject(R.id.choose_updown)             ImageView        choose_updown;
    @ViewInject(R.id.team_buttons)              LinearLayout     team_buttons;
    @ViewInject(R.id.choose_miss)               LinearLayout     choose_miss;
    @ViewInject(R.id.choose_ll3)                LinearLayout     choose_ll3;
    @ViewInject(R.id.choose_ll4)                LinearLayout     choose_ll4;
    @ViewInject(R.id.titlebar_right)            LinearLayout     titlebar_right;
    @ViewInject(R.id.titlebar_rightt)           TextView titlebar_right_text;
    @ViewInject(R.id.list_smart)                SmartRefreshLayout list_smart;
    RequestsAdapter                             adapter;
    /**
     * Rows shown by RequestsAdapter. The adapter is created once around this instance, so it is
     * cleared and appended in place and never reassigned.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    String                                      title;
    /**选择工具****/
    ArrayList<BaseBeanList>                     chooseBeans=new ArrayList<>();
    /**
     * Options for the currently open single-column menu, rebuilt by showView from use_city, the
     * age list, use_sex or use_updown.
     */
    ArrayList<BaseBean>                         chooseList=new ArrayList<>();
    /**
     * Created at field initialisation so that the reset button and showView can notify it before
     * any data arrives.
     */
    ChooseAdapter chooseAdapter =new ChooseAdapter();
    /**当前点击菜单****/
    int                                         chooseType=0;
    /**
     * Page number sent to getList. It is set to 1 by refresh() and incremented by load-more, and
     * getListSuccess clears the rows only when it is 1.
     */
    private int                                 page =1;  //当前页

    /**筛选条件****/
    String                                      city ="0";
    /**
     * Not changed anywhere in this class, so every request sends "0" for it.
     */
    String                                      area ="0";
    String                                      age ="";
    String                                      sex ="0";
    /**
     * Sort key in "field,direction" form, matching the ids of the use_updown options. The default
     * matches the first option, so that option starts highlighted.
     */
    String                                      updown="add_time,desc";
    /**
     * One value per group in chooseBeans, and onBindViewHolder indexes it by adapter position, so
     * the order must stay aligned with chooseBeans. Slots 0 and 2 hold comma-joined chip ids, with
     * "0" as the starting value. Slot 1 holds a "small-big" range that starts at the seek bar's
     * full scale. team_reset rebuilds exactly these defaults.
     */
    private String[]                            keys ={"0",ScaleRangeSeekBar.smallScale+"-"+ScaleRangeSeekBar.bigScale,"0"};
    private ArrayList<BaseBean>                 use_city =new ArrayList<>();
    private ArrayList<BaseBean>                 use_sex =new ArrayList<>();
    private ArrayList<BaseBean>                 use_updown =new ArrayList<>();
    /**
     * Scratch value while a chip click computes a group's new selection. It is seeded from
     * keys[position] and written back to it.
     */
    private String                              tags ="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teams);
        // Fills the @ViewInject fields. It must run before setStatuTop, initInfo and initView,
        // which all touch those views.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this,false);
        initInfo();
        initView();
    }

    @Override
    protected void setPresenter() {
        // Takes the presenter from the static factory instead of constructing it here.
        presenter = RequestsPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 whenever the screen resumes, which covers the first display and
        // returning from the login, real-name or creation screens.
        refresh();
    }

    /**
     * 选择工具项
     */
    public void initInfo(){
        // Header labels are set on the calling thread. Everything after this runs on a new thread
        // and touches only the in-memory lists.
        choose_text2.setText(CsUtil.getString(R.string.choose_age));
        choose_text3.setText(CsUtil.getString(R.string.choose_sex));

        //分类赋值
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    use_city.clear();
                    KeyBean.add0(use_city);
                    // Reads the cached city list from SharedpUtil. If the stored text does not
                    // parse as a JSON array, the empty catch leaves use_city with only what
                    // KeyBean.add0 put there.
                    JSONArray jsonArray = new JSONArray(SharedpUtil.getString(KeyBean.use_city,""));
                    for(int i = 0;i<jsonArray.length();i++){
                        JSONObject json = jsonArray.optJSONObject(i);
                        BaseBean bean1 = new BaseBean();
                        bean1.id = json.optString("id");
                        bean1.name = json.optString("name");
                        use_city.add(bean1);
                    }
                } catch (JSONException e) {
                }

                // Sort options. Each id is passed unchanged as updown, so it must be a
                // "field,direction" pair.
                BaseBean bean =new BaseBean();
                bean.id="add_time,desc";
                bean.name="最新发布";

                BaseBean bean1 =new BaseBean();
                bean1.id="age,asc";
                bean1.name="年龄由小到大";

                BaseBean bean2 =new BaseBean();
                bean2.id="age,desc";
                bean2.name="年龄由大到小";

                use_updown.add(bean);
                use_updown.add(bean1);
                use_updown.add(bean2);

                // Sex group. Type 0 renders as a chip flow, and a des containing "多选" switches
                // chip clicks to multi-select mode.
                BaseBeanList list =new BaseBeanList();
                list.name="意向集员性别";
                list.type=0;
                list.des="（可多选）";
                list.beans=KeyBean.getUse_sex();

                // Range group. Type 1 renders the seek bar instead of chips and needs no beans,
                // because its value lives only in keys[1].
                BaseBeanList list2 =new BaseBeanList();
                list2.name="意向集体规模";
                list2.type=1;

                BaseBeanList list3 =new BaseBeanList();
                list3.name="意向住宿条件";
                list3.des="（可多选）";
                list3.type=0;
                list3.beans=KeyBean.getUse_live(true);


                // The order of these three adds fixes the keys index each group uses: 0 for list,
                // 1 for list2 and 2 for list3. That index is also the order of the getList
                // arguments.
                chooseBeans.add(list);
                chooseBeans.add(list2);
                chooseBeans.add(list3);

                // The "0" id of the first option equals the default value of sex, so that option
                // is highlighted until another is picked.
                BaseBean bean3 =new BaseBean();
                bean3.id="0";
                bean3.name="不限";

                BaseBean bean4 =new BaseBean();
                bean4.id="1";
                bean4.name="男";

                BaseBean bean5 =new BaseBean();
                bean5.id="2";
                bean5.name="女";
                use_sex.add(bean3);
                use_sex.add(bean4);
                use_sex.add(bean5);
            }
        }).start();
    }



    private void initView() {
        // The screen title comes from the launching intent's "title" extra.
        title = getIntent().getStringExtra("title");
        titlebar_text.setText(title);
        titlebar_right_text.setText("免费发布");
        titlebar_right_text.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        teams_add.setOnClickListener(this);
        choose_text1.setOnClickListener(this);
        choose_text2.setOnClickListener(this);
        choose_text3.setOnClickListener(this);
        choose_text4.setOnClickListener(this);
        choose_updown.setOnClickListener(this);
        choose_miss.setOnClickListener(this);

        team_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the combined panel to the same defaults as the keys field and redraws it,
                // but does not reload. Only team_over applies the values.
                keys =new String[]{"0",ScaleRangeSeekBar.smallScale+"-"+ScaleRangeSeekBar.bigScale,"0"};
                tags ="0";
                chooseAdapter.notifyDataSetChanged();
            }
        });
        team_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the combined-panel values in keys by closing the panel and reloading
                // from page 1.
                choose_miss.setVisibility(View.GONE);
                refresh();
            }
        });
        //下拉效果
        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The indicator is stopped straight away, before the reload, so the pull gesture
                // does not wait for the network.
                finishRefresh();
                refresh();
            }
        });
        list_smart.setEnableRefresh(true);
        //上拉加载
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                finishRefresh();
                // Advances the page before the request, so getListSuccess sees page > 1 and
                // appends instead of clearing.
                page++;
                presenter.getList(page,city,area,age,sex,keys[0],keys[1],keys[2],updown);
            }
        });
        list_smart.setEnableLoadmore(true);


        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        choose_recycler.setLayoutManager(new LinearLayoutManager(this));
        // The choose panel list shares chooseAdapter, whose row count and view type follow
        // chooseType.
        choose_recycler.setAdapter(chooseAdapter);
    }

    private void refresh(){
        // Resetting to page 1 makes getListSuccess replace the rows. Clearing header highlights
        // keeps them consistent with a closed panel.
        page =1;
        selectdView();
        presenter.getList(page,city,area,age,sex,keys[0],keys[1],keys[2],updown);
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before handling any click.
        imm.hideSoftInputFromWindow(main_statuTop.getWindowToken(),0);
        switch (view.getId()){
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.teams_add:
            case R.id.titlebar_right:
                // Creating a request needs a login and then a positive checkRealName result. When
                // the check returns false, RealNameDialogListener handles the dialog's answer.
                if (KeyBean.getLoginState()){
                    if (checkRealName(new RealNameDialogListener(this)))
                        startActivity(new Intent(this,RequestCreateActivity.class));
                }else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.choose_text1:
                // Each header click records its menu in chooseType, toggles its own selection and
                // clears the others, so at most one header is selected. A second click on the same
                // header deselects it, and showView then closes the panel.
                chooseType=1;
                if(choose_text1.isSelected()){
                    choose_text1.setSelected(false);
                }else {
                    choose_text1.setSelected(true);
                }
                choose_text2.setSelected(false);
                choose_text3.setSelected(false);
                choose_text4.setSelected(false);
                showView();
                break;
            case R.id.choose_text2:
                chooseType=2;
                choose_text1.setSelected(false);
                if(choose_text2.isSelected()){
                    choose_text2.setSelected(false);
                }else {
                    choose_text2.setSelected(true);
                }
                choose_text3.setSelected(false);
                choose_text4.setSelected(false);
                showView();
                break;
            case R.id.choose_text3:
                chooseType=3;
                choose_text1.setSelected(false);
                choose_text2.setSelected(false);
                if(choose_text3.isSelected()){
                    choose_text3.setSelected(false);
                }else {
                    choose_text3.setSelected(true);
                }
                choose_text4.setSelected(false);
                showView();
                break;
            case R.id.choose_text4:
                chooseType=4;
                choose_text1.setSelected(false);
                choose_text2.setSelected(false);
                choose_text3.setSelected(false);
                if(choose_text4.isSelected()){
                    choose_text4.setSelected(false);
                }else {
                    choose_text4.setSelected(true);
                }
                showView();
                break;
            case R.id.choose_updown:
                // The sort toggle uses chooseType 0, so showView fills the panel from use_updown.
                chooseType=0;
                choose_text1.setSelected(false);
                choose_text2.setSelected(false);
                choose_text3.setSelected(false);
                choose_text4.setSelected(false);
                if(choose_updown.isSelected()){
                    choose_updown.setSelected(false);
                }else {
                    choose_updown.setSelected(true);
                }
                showView();
                break;
        }
    }

    /**
     * 点击形式选择框
     */
    public void showView(){
        // Clearing first means only the current menu's options remain. Menu 4 leaves chooseList
        // empty and shows the reset and confirm buttons, and the adapter then counts chooseBeans
        // instead.
        chooseList.clear();
        team_buttons.setVisibility(View.GONE);
        if(chooseType==1){
            chooseList.addAll(use_city);
        }else if(chooseType==2){
            chooseList.addAll(KeyBean.getUse_age());
        }else if(chooseType==3){
            chooseList.addAll(use_sex);
        }else if(chooseType==4){
            team_buttons.setVisibility(View.VISIBLE);
        }else {
            chooseList.addAll(use_updown);
        }
        chooseAdapter.notifyDataSetChanged();
        // The panel is open only while some header or the sort toggle is selected. Otherwise it is
        // hidden and all highlights are cleared.
        if(choose_text1.isSelected()||choose_text2.isSelected()||choose_text3.isSelected()||choose_text4.isSelected()||choose_updown.isSelected()){
            choose_miss.setVisibility(View.VISIBLE);
        }else {
            choose_miss.setVisibility(View.GONE);
            selectdView();
        }
    }

    /**
     * 选择框适配器
     */
    public class ChooseAdapter extends RecyclerView.Adapter<ChooseAdapter.MyRecycleHolder>{

        /**
         * View type 0 is a single-line option row, and type 1 is a titled group holding either
         * chips or a range seek bar.
         */
        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType==0){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shaixuan_list, parent, false);
                return new MyRecycleHolder(viewType,view);
            }else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flow_list, parent, false);
                return new MyRecycleHolder(viewType,view);
            }
        }

        @Override
        public int getItemCount() {
            // The combined panel shows one row per group in chooseBeans. Every other menu shows
            // one row per option in chooseList.
            if(chooseType==4){
                return chooseBeans.size();
            }
            return chooseList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // All rows share one view type per menu, so the type changes only when chooseType
            // changes and the adapter is notified.
            if(chooseType==4){
                return 1;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(final MyRecycleHolder holder, final int position) {
            if(chooseType==4){
                final BaseBeanList bean =chooseBeans.get(position);
                // The range row parses keys[position] as "small-big". With the default full-scale
                // value the label reads "全部"; otherwise it shows the numbers.
                if(bean.type==1){
                    holder.flow.setVisibility(View.GONE);
                    holder.seek2.setVisibility(View.VISIBLE);
                    String[] seld = keys[position].split("-");
                    int small =Integer.parseInt(seld[0]);
                    int big =Integer.parseInt(seld[1]);
                    if(small==ScaleRangeSeekBar.smallScale&&big==ScaleRangeSeekBar.bigScale){
                        holder.des.setText("全部");
                    }else {
                        holder.des.setText(small+"-"+big);
                    }
                    holder.seek2.setRange(small,big);
                    // Seek bar values are truncated to int. For example, 3.7 and 8.2 become 3 and
                    // 8, so keys[position] becomes "3-8" and the label reads "3-8".
                    holder.seek2.setOnRangeListener(new ScaleRangeSeekBar.onRangeListener() {
                        @Override
                        public void onRange(float smallValue, float bigValue) {
                            int small = (int) smallValue;
                            int big = (int) bigValue;
                            if(small==ScaleRangeSeekBar.smallScale&&big==ScaleRangeSeekBar.bigScale){
                                holder.des.setText("全部");
                            }else {
                                holder.des.setText(small+"-"+big);
                            }
                            keys[position] = small+"-"+big;
                        }
                    });

                }else {
                    holder.seek2.setVisibility(View.GONE);
                    holder.flow.setVisibility(View.VISIBLE);
                    // Recycled holders keep their old chips, so they are removed before this
                    // group's chips are added again.
                    holder.flow.removeAllViews();
                    holder.des.setTextColor(CsUtil.getColor(R.color.main_titlebar));
                    final ArrayList<BaseBean> beans = bean.beans;
                    for(int i =0;i<beans.size();i++){
                        final BaseBean bean1 =beans.get(i);
                        View item = View.inflate(RequestsActivity.this,R.layout.item_flow,null);
                        final TextView text = item.findViewById(R.id.textView);  // 节点name
                        text.setText(bean1.name);
                        text.setTag(bean1.id);
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The new selection is built from this group's current key, not
                                // from any earlier group's tags.
                                tags =keys[position];
                                if(!TextUtils.isEmpty(bean.des)&&bean.des.contains("多选")){
                                    // Deselecting is ignored while the key is "0". Otherwise the
                                    // id is removed with its comma. For example, "1,2" minus 2
                                    // gives "1", and "1,2" minus 1 gives "2". If neither comma
                                    // form matches, the id was the only value and the key falls
                                    // back to "0".
                                    if(text.isSelected()) {
                                        if (!"0".equals(tags)){
                                            text.setSelected(false);
                                            text.setTextColor(CsUtil.getColor(R.color.main_dark));
                                            String tag =(String) text.getTag();
                                            if (tags.contains("," + tag)) {
                                                tags = tags.replace("," + tag, "");
                                            } else if (tags.contains(tag + ",")) {
                                                tags = tags.replace(tag + ",", "");
                                            } else {
                                                tags = "0";
                                            }
                                        }
                                    }else {
                                        // Selecting the "0" chip replaces the whole key with "0".
                                        // Selecting any other chip replaces "0" or is appended.
                                        // For example, "0" plus 1 gives "1", and then plus 2 gives
                                        // "1,2".
                                        text.setSelected(true);
                                        text.setTextColor(CsUtil.getColor(android.R.color.white));
                                        String tag =(String) text.getTag();
                                        if("0".equals(tag)){
                                            tags=tag;
                                        }else if("0".equals(tags)){
                                            tags=tag;
                                        }else {
                                            tags=tags+","+tag;
                                        }
                                    }
                                }else {
                                    // In single-select mode a chip click sets the key to that id,
                                    // and clicking an already selected chip changes nothing.
                                    if(!text.isSelected()) {
                                        text.setSelected(true);
                                        text.setTextColor(CsUtil.getColor(android.R.color.white));
                                        String tag =(String) text.getTag();
                                        tags=tag;
                                    }
                                }
                                keys[position] =tags;
                                // Redrawing the whole panel rebuilds every chip, and each chip's
                                // selected state is derived again from keys in the check below.
                                ChooseAdapter.this.notifyDataSetChanged();
                            }
                        });
                        // Highlighting is a substring test of the chip id against the key string.
                        // For example, key "1,2" highlights the chips tagged "1" and "2".
                        if(keys[position].contains(text.getTag()+"")){
                            text.setSelected(true);
                            text.setTextColor(CsUtil.getColor(android.R.color.white));
                        }else {
                            text.setSelected(false);
                            text.setTextColor(CsUtil.getColor(R.color.main_dark));
                        }
                        holder.flow.addView(item);
                    }
                }
                holder.title.setText(bean.name);
                holder.title.setTypeface(Typeface.DEFAULT_BOLD);
            }else {
                // In a single-column menu the row is highlighted when its id equals the filter
                // value that menu controls.
                final BaseBean bean =chooseList.get(position);
                holder.list_title.setText(bean.name);
                holder.list_title.setSelected(false);
                if(chooseType==1&&city.equals(bean.id)){
                    holder.list_title.setSelected(true);
                }else if(chooseType==2&&age.equals(bean.id)){
                    holder.list_title.setSelected(true);
                }else if(chooseType==3&&sex.equals(bean.id)){
                    holder.list_title.setSelected(true);
                }else if(chooseType==0&&updown.equals(bean.id)){
                    holder.list_title.setSelected(true);
                }
                if(holder.list_title.isSelected()){
                    holder.list_title.setTextColor(CsUtil.getColor(R.color.main_button));
                }else {
                    holder.list_title.setTextColor(CsUtil.getColor(R.color.main_dark));
                }
                holder.list_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing a different option stores it, updates the header label (the
                        // sort toggle has none), closes the panel and reloads from page 1.
                        // Choosing the current value does nothing and leaves the panel open.
                        if(chooseType==1&&!city.equals(bean.id)){
                            city = bean.id;
                            choose_text1.setText(bean.name);
                            choose_miss.setVisibility(View.GONE);
                            selectdView();
                            refresh();
                        }else if(chooseType==2&&!age.equals(bean.id)){
                            age = bean.id;
                            choose_text2.setText(bean.name);
                            choose_miss.setVisibility(View.GONE);
                            selectdView();
                            refresh();
                        }else if(chooseType==3&&!sex.equals(bean.id)){
                            sex = bean.id;
                            choose_text3.setText(bean.name);
                            choose_miss.setVisibility(View.GONE);
                            selectdView();
                            refresh();
                        }else if(chooseType==0&&!updown.equals(bean.id)){
                            updown = bean.id;
                            choose_miss.setVisibility(View.GONE);
                            selectdView();
                            refresh();
                        }
                    }
                });
            }
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the item id.
            return position;
        }

        /**
         * Only the fields for the holder's view type are looked up, so the others stay null.
         * list_title exists only for type 0, and the flow and seek bar fields only for type 1.
         */
        public class MyRecycleHolder extends RecyclerView.ViewHolder {
            TextView                                    city;
            LinearLayout                                cityll;
            LinearLayout                                itemClick;
            TextView                                    list_title;
            TextView                                    title;
            TextView                                    des;
            SanJiaoView                                 sanjiao;
            ScaleRangeSeekBar                           seek2;
            FlowLayout                                  flow;
            public MyRecycleHolder(int type,View view) {
                super(view);
                getholder(type,view);
            }

            public void getholder(int type,View view){
                itemClick=             view.findViewById(R.id.itemClick);
                if(type==0){
                    list_title =           view.findViewById(R.id.shaixuan_title);
                    list_title.setGravity(Gravity.CENTER_VERTICAL);
                }else {
                    title=              view.findViewById(R.id.flow_top);
                    des =               view.findViewById(R.id.flow_info);
                    flow=               view.findViewById(R.id.flow_ll);
                    seek2=              view.findViewById(R.id.flow_seek2);
                    cityll=             view.findViewById(R.id.flow_cityll);
                    city =              view.findViewById(R.id.flow_city);
                    sanjiao =           view.findViewById(R.id.flow_sanjiao);
                    // The city row in the group layout is always hidden in this panel.
                    cityll.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Ends whichever of the pull-refresh and load-more indicators is active, and does nothing when
     * list_smart is null.
     */
    public void finishRefresh(){
        if(list_smart!=null){
            if(list_smart.isRefreshing()){
                list_smart.finishRefresh();
            }
            if(list_smart.isLoading()){
                list_smart.finishLoadmore();
            }
        }
    }


    /**
     * Clears the highlight on every header and the sort toggle without changing the panel's
     * visibility.
     */
    private void selectdView(){
        choose_text1.setSelected(false);
        choose_text2.setSelected(false);
        choose_text3.setSelected(false);
        choose_text4.setSelected(false);
        choose_updown.setSelected(false);
    }

    @Override
    public void getListSuccess(JSONObject json) {
        JSONArray array = json.optJSONArray("list");
        // Load-more stays enabled until the server reports the last page through "is_end_page".
        list_smart.setEnableLoadmore(!json.optBoolean("is_end_page"));
        if(page ==1){
            list.clear();
        }
        // Null entries in the array are skipped. A response with no "list" array adds no rows.
        for(int i =0;array!=null&&i<array.length();i++){
            JSONObject json1 = array.optJSONObject(i);
            if(json1!=null){
                list.add(json1);
            }
        }
        // The adapter is created on the first successful response and wraps the shared list, and
        // its refresh callback reloads from page 1. Later responses only notify it.
        if(adapter==null){
            adapter =new RequestsAdapter(this, list, new RequestsAdapter.onRefreshData() {
                @Override
                public void onRefreshData() {
                    refresh();
                }
            });
            list_recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        // Stops the indicators here as well, because a load-more gesture's indicator may still be
        // running when the data arrives.
        finishRefresh();
    }
}
