/*
 * Shows a paged, filterable list of listings fetched through the presenter, with four filter tabs
 * and a sort button above it. A tab opens one of three panels: a two-level city picker
 * (village_recycler then market_recycler), a single-choice list, or a multi-section tag panel with
 * reset and confirm buttons. Choices land in city, zu, live, keys and updown, and committing one
 * calls refresh(), which resets page to 1 and sends every current filter value to
 * presenter.getList. Results come back in getListSuccess, which replaces the rows for page 1 and
 * appends them for later pages. ChooseAdapter reads chooseType for its row count, view type and
 * binding, so chooseType must be set before showView() notifies it.
 */
package com.eldero.sunred.activities;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.hyphenate.entity.CityBean;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.LivesContract;
import com.eldero.sunred.activities.presenter.LivesPresenter;
import com.eldero.sunred.adapters.LivesAdapter;
import com.eldero.sunred.adapters.MarketAdapter;
import com.eldero.sunred.adapters.VillaageAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.BaseBean;
import com.eldero.sunred.beans.BaseBeanList;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.AgeRangeSeekBar;
import com.eldero.sunred.views.FlowLayout;
import com.eldero.sunred.views.SanJiaoView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivesActivity extends BaseActivity<LivesPresenter> implements LivesContract.View, View.OnClickListener, VillaageAdapter.ItemClickListener, MarketAdapter.MarketItemClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;

    /**
     * Read from the "title" intent extra in initView and shown in the title bar.
     */
    String title;
    @ViewInject(R.id.choose_text1)
    TextView choose_text1;
    @ViewInject(R.id.choose_text2)
    TextView choose_text2;
    @ViewInject(R.id.choose_text3)
    TextView choose_text3;
    @ViewInject(R.id.choose_text4)
    TextView choose_text4;
    @ViewInject(R.id.choose_updown)
    ImageView choose_updown;

    @ViewInject(R.id.choose_miss)
    LinearLayout choose_miss;
    @ViewInject(R.id.choose_recycler)
    RecyclerView choose_recycler;

    @ViewInject(R.id.choose_ll3)
    LinearLayout choose_ll3;
    @ViewInject(R.id.teams_add)
    LinearLayout teams_add;
    @ViewInject(R.id.team_buttons)
    LinearLayout team_buttons;
    @ViewInject(R.id.team_reset)
    TextView team_reset;
    @ViewInject(R.id.team_over)
    TextView team_over;

    @ViewInject(R.id.choose_ll4)
    LinearLayout choose_ll4;
    @ViewInject(R.id.choose_miss1)
    LinearLayout choose_miss1;
    @ViewInject(R.id.market_recycler)
    RecyclerView market_recycler;
    @ViewInject(R.id.village_recycler)
    RecyclerView village_recycler;

    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;
    /**
     * Created on the first getListSuccess call, so it stays null until the first result arrives.
     */
    LivesAdapter adapter;
    /**
     * Rows handed to LivesAdapter. They are cleared when page 1 arrives and appended to for later
     * pages.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    /**
     * Sections of the tag panel (chooseType 4), filled on the background thread started in
     * initInfo. Index i of this list pairs with keys[i].
     */
    ArrayList<BaseBeanList> chooseBeans = new ArrayList<>();
    /**
     * Rows of the single-choice panel for chooseType 0, 2 and 3. showView rebuilds it on every tab
     * click.
     */
    ArrayList<BaseBean> chooseList = new ArrayList<>();
    ChooseAdapter chooseAdapter = new ChooseAdapter();

    /**
     * 0 is sort, 1 is the city picker, 2 is zu, 3 is live and 4 is the tag panel. onClick sets it
     * before showView runs.
     */
    int chooseType = 0;
    /**
     * 1-based. refresh resets it to 1 and load-more increments it before requesting.
     */
    private int page = 1;
    /**
     * "0" is the default sent to getList for each of these filters.
     */
    String city = "0";
    String area = "0";
    String zu = "0";
    String live = "0";
    /**
     * Working value for one tag-panel section while a tag click is handled. It is either "0" or
     * comma-joined ids, and is copied into keys[position] when the click ends.
     */
    String tags = "0";
    /**
     * Sort key in "field,direction" form. The default equals the id of the first use_updown entry.
     */
    String updown = "add_time,desc";
    /**
     * One filter value per chooseBeans section, passed to getList as four separate arguments. "0"
     * means nothing picked, and multi-select sections hold ids such as "1,3".
     */
    private String[] keys = {"0", "0", "0", "0"};
    private ArrayList<BaseBean> use_city = new ArrayList<>();
    /**
     * Sort options whose ids are "field,direction" strings copied straight into updown.
     */
    private ArrayList<BaseBean> use_updown = new ArrayList<>();
    //城市
    private Gson gson = new Gson();
    /**
     * Top-level city entries parsed from SharedpUtil, with an extra entry at index 0 (see
     * initInfo).
     */
    private ArrayList<CityBean> shengList = new ArrayList<>();
    private VillaageAdapter villageAdapter;
    private MarketAdapter marketAdapter;
    /**
     * Sub-items of the last top-level city clicked. MarketAdapter is built with this list and
     * notified after it is refilled.
     */
    private ArrayList<CityBean.SonListBean> sonList = new ArrayList<>();

    /**
     * Order matters here: the views must be injected before initInfo and initView touch them, and
     * initInfo builds the city adapter before initView adds the layout managers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teams);
        // ViewUtils resolves the @ViewInject fields by id, so it must run after setContentView has
        // inflated the layout.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        initInfo();
        initView();
    }

    @Override
    protected void setPresenter() {
        presenter = LivesPresenter.getPresenter();
    }

    /**
     * Reloads page 1 on every resume. Because onResume follows onCreate, this also makes the first
     * request, and the list comes back fresh after returning from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    public void initInfo() {//初始化title的字样
        choose_text2.setText(CsUtil.getString(R.string.choose_zu));
        choose_text3.setText(CsUtil.getString(R.string.choose_way));
        String string = SharedpUtil.getString(KeyBean.use_city, "");
        // Parses the stored city JSON into CityBean objects with a Gson TypeToken for the generic
        // list type.
        shengList.addAll(gson.fromJson(string, new TypeToken<ArrayList<CityBean>>() {
        }.getType()));
        // Prepended entry with id "0" and an empty son_list. Clicking it goes through the
        // empty-son_list path of onItemClick, so city becomes "0" and the list refreshes at once.
        CityBean cityBean = new CityBean();
        cityBean.setId("0");
        cityBean.setLetter("#");
        cityBean.setName("不限");
        cityBean.setSon_list(new ArrayList<>());
        shengList.add(0, cityBean);
        villageAdapter = new VillaageAdapter(this, shengList);
        village_recycler.setAdapter(villageAdapter);
        villageAdapter.setItemClickListener(this);//设置城市监听
        // Builds the sort options and tag sections off the main thread. use_updown is read when
        // the sort panel opens, and chooseBeans when the tag panel is bound.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBean baseBean = new BaseBean();
                baseBean.id = "add_time,desc";
                baseBean.name = "最新发布";
                BaseBean baseBean2 = new BaseBean();
                baseBean2.id = "rent_money,asc";
                baseBean2.name = "租金由低到高";
                BaseBean baseBean3 = new BaseBean();
                baseBean3.id = "rent_money,desc";
                baseBean3.name = "租金由高到低";
                BaseBean baseBean4 = new BaseBean();
                baseBean4.id = "work_per_day_hour,asc";
                baseBean4.name = "日均干活时长由短到长";
                BaseBean baseBean5 = new BaseBean();
                baseBean5.id = "work_per_day_hour,desc";
                baseBean5.name = "日均干活时长由长到短";
                use_updown.add(baseBean);
                use_updown.add(baseBean2);
                use_updown.add(baseBean3);
                use_updown.add(baseBean4);
                use_updown.add(baseBean5);
                // Every section here has type 0, so each renders as a flow of tag buttons. A des
                // containing "多选" makes the section multi-select in onBindViewHolder.
                BaseBeanList baseBeanList1 = new BaseBeanList();
                baseBeanList1.name = "义工租客性别要求";
                baseBeanList1.type = 0;
                baseBeanList1.des = "（可多选）";
                baseBeanList1.beans = KeyBean.getUse_sex1();
                BaseBeanList baseBeanList2 = new BaseBeanList();
                baseBeanList2.name = "入住时间";
                baseBeanList2.type = 0;
                baseBeanList2.beans = KeyBean.getUse_time();
                BaseBeanList baseBeanList3 = new BaseBeanList();
                baseBeanList3.name = "要求义工干活时段";
                baseBeanList3.des = "（可多选）";
                baseBeanList3.type = 0;
                baseBeanList3.beans = KeyBean.getUse_working(true);
                BaseBeanList baseBeanList4 = new BaseBeanList();
                baseBeanList4.name = "要求义工日均干活时长";
                baseBeanList4.type = 0;
                baseBeanList4.beans = KeyBean.getUse_longs();
                // Adding order fixes the index: section 0 reads and writes keys[0], and so on up
                // to keys[3].
                chooseBeans.add(baseBeanList1);
                chooseBeans.add(baseBeanList2);
                chooseBeans.add(baseBeanList3);
                chooseBeans.add(baseBeanList4);
            }
        }).start();
    }

    private void initView() {
        title = getIntent().getStringExtra("title");
        titlebar_text.setText(title);
        titlebar_rightt.setText("免费发布");
        titlebar_rightt.setVisibility(View.VISIBLE);

        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        teams_add.setOnClickListener(this);
        choose_text1.setOnClickListener(this);
        choose_text2.setOnClickListener(this);
        choose_text3.setOnClickListener(this);
        choose_text4.setOnClickListener(this);
        choose_updown.setOnClickListener(this);
        choose_miss.setOnClickListener(this);
        // Clears all four tag selections and redraws the panel. The list is not reloaded until
        // team_over is pressed.
        team_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keys = new String[]{"0", "0", "0", "0"};
                tags = "0";
                chooseAdapter.notifyDataSetChanged();
            }
        });
        // Confirms the tag panel: closes both panels, clears tab highlights and reloads page 1
        // with the current keys.
        team_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose_miss.setVisibility(View.GONE);
                choose_miss1.setVisibility(View.GONE);
                selectdView();
                refresh();
            }
        });

        list_smart.setEnableHeaderTranslationContent(false);
        // The spinner is stopped at once, then page 1 is requested. The rows change later, when
        // getListSuccess runs.
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                finishRefresh();
                refresh();
            }
        });
        list_smart.setEnableRefresh(true);
        // page is incremented before the request, so getListSuccess sees page > 1 and appends
        // rather than clears.
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                finishRefresh();
                page++;
                presenter.getList(page, city, area, zu, live, keys[0], keys[1], keys[2], keys[3], updown);
            }
        });
        // After each response, getListSuccess turns this on or off from "is_end_page".
        list_smart.setEnableLoadmore(true);
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        choose_recycler.setLayoutManager(new LinearLayoutManager(this));
        choose_recycler.setAdapter(chooseAdapter);
        market_recycler.setLayoutManager(new LinearLayoutManager(this));
        village_recycler.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Every filter request in this activity goes through here or the load-more listener, both
     * sending the same argument order.
     */
    private void refresh() {
        page = 1;
        presenter.getList(page, city, area, zu, live, keys[0], keys[1], keys[2], keys[3], updown);
    }

    /**
     * Each filter tab toggles its own selected state and clears the others, then showView reads
     * those states to open or close panels. Example: tapping choose_text2 sets chooseType 2,
     * selects it and shows choose_miss with the zu options. Tapping it again deselects it, and
     * showView hides choose_miss.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.choose_text1:
                chooseType = 1;
                if (choose_text1.isSelected()) {
                    choose_text1.setSelected(false);
                } else {
                    choose_text1.setSelected(true);
                }
                choose_text2.setSelected(false);
                choose_text3.setSelected(false);
                choose_text4.setSelected(false);
                choose_updown.setSelected(false);
                showView();
                break;
            case R.id.choose_text2:
                chooseType = 2;
                choose_text1.setSelected(false);
                if (choose_text2.isSelected()) {
                    choose_text2.setSelected(false);
                } else {
                    choose_text2.setSelected(true);
                }
                choose_text3.setSelected(false);
                choose_text4.setSelected(false);
                choose_updown.setSelected(false);
                showView();
                break;
            case R.id.choose_text3:
                chooseType = 3;
                choose_text1.setSelected(false);
                choose_text2.setSelected(false);
                if (choose_text3.isSelected()) {
                    choose_text3.setSelected(false);
                } else {
                    choose_text3.setSelected(true);
                }
                choose_text4.setSelected(false);
                choose_updown.setSelected(false);
                showView();
                break;
            case R.id.choose_text4:
                chooseType = 4;
                choose_text1.setSelected(false);
                choose_text2.setSelected(false);
                choose_text3.setSelected(false);
                if (choose_text4.isSelected()) {
                    choose_text4.setSelected(false);
                } else {
                    choose_text4.setSelected(true);
                }
                choose_updown.setSelected(false);
                showView();
                break;
            case R.id.choose_updown:
                chooseType = 0;
                choose_text1.setSelected(false);
                choose_text2.setSelected(false);
                choose_text3.setSelected(false);
                choose_text4.setSelected(false);
                if (choose_updown.isSelected()) {
                    choose_updown.setSelected(false);
                } else {
                    choose_updown.setSelected(true);
                }
                showView();
                break;
            case R.id.teams_add:
            case R.id.titlebar_right:
                // The right title button and teams_add do the same thing: publish if logged in (a
                // user without an approved real name is asked to verify first), otherwise go to login.
                if (KeyBean.getLoginState()) {
                    // checkRealName receives a StartRealNameListener, which opens RealNameActivity
                    // on a positive dialog answer. The publish screen opens only when
                    // checkRealName returns true.
                    if (checkRealName(new StartRealNameListener(this)))
                        startActivity(new Intent(this, LiveCreateActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Redraws the filter panels from chooseType and the tabs' selected states.
     */
    public void showView() {
        // Cleared first so leftovers from the previous tab never show. The city picker and tag
        // panel leave it empty.
        chooseList.clear();
        team_buttons.setVisibility(View.GONE);
        // The city picker uses its own panel (choose_miss1), so choose_miss is hidden and the city
        // list is scrolled back to the top.
        if (chooseType == 1) {
            if (choose_text1.isSelected()) {
                choose_miss.setVisibility(View.GONE);
                choose_miss1.setVisibility(View.VISIBLE);
                village_recycler.scrollToPosition(0);
            } else {
                choose_miss1.setVisibility(View.GONE);
            }
        } else {
            choose_miss1.setVisibility(View.GONE);
            if (chooseType == 2) {
                chooseList.addAll(KeyBean.getUse_zu());
            } else if (chooseType == 3) {
                chooseList.addAll(KeyBean.getUse_live(true));
            } else if (chooseType == 4) {
                // For the tag panel the adapter counts chooseBeans rather than chooseList, so only
                // the reset and confirm buttons are switched on here.
                team_buttons.setVisibility(View.VISIBLE);
            } else {
                chooseList.addAll(use_updown);
            }
            chooseAdapter.notifyDataSetChanged();
            // onClick clears every tab but the one tapped, so this shows choose_miss exactly when
            // that tab has just been selected and hides it when it has been toggled off.
            if (!choose_text2.isSelected() && !choose_text3.isSelected() &&
                    !choose_text4.isSelected() && !choose_updown.isSelected()) {
                choose_miss.setVisibility(View.GONE);
            } else {
                choose_miss.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops whichever of the refresh or load-more indicators is running. The null check covers
     * calls made when no layout is bound.
     */
    public void finishRefresh() {
        if (list_smart != null) {
            if (list_smart.isRefreshing()) {
                list_smart.finishRefresh();
            }
            if (list_smart.isLoading()) {
                list_smart.finishLoadmore();
            }
        }
    }

    @Override
    public void getListSuccess(JSONObject json) {
        JSONArray list = json.optJSONArray("list");
        // optBoolean yields false when "is_end_page" is absent, which leaves load-more enabled.
        list_smart.setEnableLoadmore(!json.optBoolean("is_end_page"));
        // On page 1 the rows are replaced, so a refresh never stacks on old results; later pages
        // append.
        if (page == 1) {
            this.list.clear();
        }
        // optJSONArray gives null when "list" is absent, which adds no rows. Null entries in the
        // array are skipped.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject jsonObject = list.optJSONObject(i);
            if (jsonObject != null) {
                this.list.add(jsonObject);
            }
        }
        // The adapter is created once, and its refresh callback reloads page 1 through refresh().
        if (adapter == null) {
            adapter = new LivesAdapter(this, this.list, new LivesAdapter.onRefreshData() {
                @Override
                public void onRefreshData() {
                    refresh();
                }
            }, true);
            list_recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Serves choose_recycler in two modes: view type 0 (item_shaixuan_list) rows from chooseList,
     * or view type 1 (item_flow_list) sections from chooseBeans when chooseType is 4. Both the
     * count and the view type depend on chooseType, so notifyDataSetChanged must follow any change
     * to it.
     */
    public class ChooseAdapter extends RecyclerView.Adapter<ChooseAdapter.MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shaixuan_list, viewGroup, false);
                return new MyRecycleHolder(viewType, view);
            } else {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_flow_list, viewGroup, false);
                return new MyRecycleHolder(viewType, view);
            }
        }

        @Override
        public int getItemCount() {
            if (chooseType == 4) {
                return chooseBeans.size();
            }
            return chooseList.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (chooseType == 4) {
                return 1;
            }
            return 0;
        }

        /**
         * Binds a tag section when chooseType is 4, otherwise a single-choice row.
         */
        @Override
        public void onBindViewHolder(MyRecycleHolder holder, final int position) {
            if (chooseType == 4) {
                BaseBeanList bean = chooseBeans.get(position);
                // Type 1 shows a range seek bar and expects keys[position] in "a-b" form. For
                // example, "20-35" splits into a=20 and b=35. The label reads "全部" when both ends
                // equal AgeRangeSeekBar.smallAge and bigAge, "a-b+" when only b equals bigAge, and
                // "a-b" otherwise.
                if (bean.type == 1) {
                    holder.flow.setVisibility(View.GONE);
                    holder.seek.setVisibility(View.VISIBLE);
                    String[] age = keys[position].split("-");
                    int a = Integer.parseInt(age[0]);
                    int b = Integer.parseInt(age[1]);
                    if (a == AgeRangeSeekBar.smallAge && b == AgeRangeSeekBar.bigAge) {
                        holder.des.setText("全部");
                    } else if (b == AgeRangeSeekBar.bigAge) {
                        holder.des.setText(a + "-" + b + "+");
                    } else {
                        holder.des.setText(a + "-" + b);
                    }
                    holder.seek.setRange(a, b);
                    // While the bar moves, the float ends are cast down to ints, the label is
                    // redrawn and keys[position] is rewritten as "a-b".
                    holder.seek.setOnRangeListener(new AgeRangeSeekBar.onRangeListener() {
                        @Override
                        public void onRange(float smallPosition, float bigPositon) {
                            int a = (int) smallPosition;
                            int b = (int) bigPositon;
                            if (a == AgeRangeSeekBar.smallAge && b == AgeRangeSeekBar.bigAge) {
                                holder.des.setText("全部");
                            } else if (b == AgeRangeSeekBar.bigAge) {
                                holder.des.setText(a + "-" + b + "+");
                            } else {
                                holder.des.setText(a + "-" + b);
                            }
                            keys[position] = a + "-" + b;
                        }
                    });
                } else {
                    holder.seek.setVisibility(View.GONE);
                    holder.flow.setVisibility(View.VISIBLE);
                    // Holders are recycled, so the old tag views are removed before one view is
                    // inflated per bean.
                    holder.flow.removeAllViews();
                    holder.des.setTextColor(CsUtil.getColor(R.color.main_titlebar));
                    ArrayList<BaseBean> beans = bean.beans;
                    for (int a = 0; a < beans.size(); a++) {
                        BaseBean bean1 = beans.get(a);
                        View inflate = View.inflate(LivesActivity.this, R.layout.item_flow, null);
                        TextView textView = (TextView) inflate.findViewById(R.id.textView);
                        textView.setText(bean1.name);
                        // The tag carries the bean id, which the click handler and the selected
                        // check below both read.
                        textView.setTag(bean1.id);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // tags starts from this section's stored value. After the branches
                                // below, the result is written to keys[position], and
                                // notifyDataSetChanged redraws every section from keys.
                                tags = keys[position];
                                // Single-select: tapping an unselected tag makes its id the whole
                                // value. The redraw then unselects the section's previous tag,
                                // because keys no longer holds its id. Tapping the selected tag
                                // changes nothing.
                                if (TextUtils.isEmpty(bean.des) || !bean.des.contains("多选")) {
                                    if (!textView.isSelected()) {
                                        textView.setSelected(true);
                                        textView.setTextColor(CsUtil.getColor(android.R.color.white));
                                        String id = (String) textView.getTag();
                                        tags = id;
                                    }
                                } else {
                                    // Multi-select removal drops ",id" or "id," from the list and
                                    // falls back to "0" when it was the only id. Examples: "1,3"
                                    // minus 3 becomes "1", "1,3" minus 1 becomes "3", and "3"
                                    // minus 3 becomes "0". When the stored value is "0", tapping a
                                    // selected tag does nothing.
                                    if (textView.isSelected()) {
                                        if (!"0".equals(tags)) {
                                            textView.setSelected(false);
                                            textView.setTextColor(CsUtil.getColor(R.color.main_dark));
                                            String id = (String) textView.getTag();
                                            if (tags.contains("," + id)) {
                                                tags = tags.replace("," + id, "");
                                            } else if (tags.contains(id + ",")) {
                                                tags = tags.replace(id + ",", "");
                                            } else {
                                                tags = "0";
                                            }
                                        }
                                    } else {
                                        // Multi-select add: tag id "0" replaces the whole list, a
                                        // "0" value is replaced by the id, and otherwise the id is
                                        // appended. For example, "1" plus 3 becomes "1,3".
                                        textView.setSelected(true);
                                        textView.setTextColor(CsUtil.getColor(android.R.color.white));
                                        String id = (String) textView.getTag();
                                        if ("0".equals(id)) {
                                            tags = id;
                                        } else if ("0".equals(tags)) {
                                            tags = id;
                                        } else {
                                            tags = tags + "," + id;
                                        }
                                    }
                                }
                                keys[position] = tags;
                                chooseAdapter.notifyDataSetChanged();
                            }
                        });
                        // Selection is rebuilt from keys on every bind by checking whether
                        // keys[position] contains this tag's id as a substring.
                        if (keys[position].contains((String)textView.getTag())) {
                            textView.setSelected(true);
                            textView.setTextColor(CsUtil.getColor(android.R.color.white));
                        } else {
                            textView.setSelected(false);
                            textView.setTextColor(CsUtil.getColor(R.color.main_dark));
                        }
                        holder.flow.addView(inflate);
                    }
                }
                // A non-empty des is drawn in grey, and an empty one clears the text.
                holder.title.setText(bean.name);
                holder.title.setTypeface(Typeface.DEFAULT_BOLD);
                if (TextUtils.isEmpty(bean.des)) {
                    holder.des.setText("");
                } else {
                    holder.des.setText(bean.des);
                    holder.des.setTextColor(CsUtil.getColor(R.color.main_grad));
                }
            } else {
                // A row is highlighted when its id equals the current value of the filter that
                // chooseType selects, for example zu when chooseType is 2.
                BaseBean bean = chooseList.get(position);
                holder.list_title.setText(bean.name);
                holder.list_title.setSelected(false);
                if ((chooseType == 1 && city.equals(bean.id)) || (chooseType == 2 && zu.equals(bean.id)) || (chooseType == 3 && live.equals(bean.id))
                        || (chooseType == 0 && updown.equals(bean.id))) {
                    holder.list_title.setSelected(true);
                }
                if (holder.list_title.isSelected()) {
                    holder.list_title.setTextColor(CsUtil.getColor(R.color.main_button));
                } else {
                    holder.list_title.setTextColor(CsUtil.getColor(R.color.main_dark));
                }
                // Picking a value different from the current one stores it, closes both panels,
                // clears the tab highlights and reloads page 1. Tapping the current value leaves
                // the panel open. The zu and live tabs take the picked name as their label, while
                // the sort button keeps its look.
                holder.list_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chooseType == 1 && !city.equals(bean.id)) {
                            city = bean.id;
                            choose_miss.setVisibility(View.GONE);
                            choose_miss1.setVisibility(View.GONE);
                            choose_text1.setText(bean.name);
                            selectdView();
                            refresh();
                        } else if (chooseType == 2 && !zu.equals(bean.id)) {
                            zu = bean.id;
                            choose_miss.setVisibility(View.GONE);
                            choose_miss1.setVisibility(View.GONE);
                            choose_text2.setText(bean.name);
                            selectdView();
                            refresh();
                        } else if (chooseType == 3 && !live.equals(bean.id)) {
                            live = bean.id;
                            choose_miss.setVisibility(View.GONE);
                            choose_miss1.setVisibility(View.GONE);
                            choose_text3.setText(bean.name);
                            selectdView();
                            refresh();
                        } else if (chooseType == 0 && !updown.equals(bean.id)) {
                            updown = bean.id;
                            choose_miss.setVisibility(View.GONE);
                            choose_miss1.setVisibility(View.GONE);
                            selectdView();
                            refresh();
                        }
                    }
                });
            }
        }

        /**
         * Only the views of its own layout are looked up, so a type 0 holder has null flow and
         * seek, and a type 1 holder has a null list_title.
         */
        public class MyRecycleHolder extends RecyclerView.ViewHolder {
            TextView list_title, title, des, city;
            FlowLayout flow;
            AgeRangeSeekBar seek;
            LinearLayout cityll, itemClick;
            SanJiaoView sanjiao;

            public MyRecycleHolder(int type, View itemView) {
                super(itemView);
                getholder(type, itemView);
            }

            public void getholder(int type, View view) {
                itemClick = (LinearLayout) view.findViewById(R.id.itemClick);
                if (type == 0) {
                    list_title = (TextView) view.findViewById(R.id.shaixuan_title);
                    list_title.setGravity(Gravity.CENTER_VERTICAL);
                } else {
                    title = (TextView) view.findViewById(R.id.flow_top);
                    des = (TextView) view.findViewById(R.id.flow_info);
                    flow = (FlowLayout) view.findViewById(R.id.flow_ll);
                    seek = (AgeRangeSeekBar) view.findViewById(R.id.flow_seek);
                    cityll = (LinearLayout) view.findViewById(R.id.flow_cityll);
                    city = (TextView) view.findViewById(R.id.flow_city);
                    sanjiao = (SanJiaoView) view.findViewById(R.id.flow_sanjiao);
                    cityll.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears every tab highlight once a choice is committed, so the next tab click opens its panel
     * from a closed state.
     */
    private void selectdView() {
        choose_text1.setSelected(false);
        choose_text2.setSelected(false);
        choose_text3.setSelected(false);
        choose_text4.setSelected(false);
        choose_updown.setSelected(false);
    }

    /**
     * Second-level city pick: sets the tab label, closes the city panel, stores the id as city,
     * redraws the sub-list and reloads page 1.
     */
    @Override
    public void onMarketItemClick(String s, String id) {
        choose_text1.setText(s);
        choose_text1.setSelected(false);
        choose_miss1.setVisibility(View.GONE);
        city = id;
        marketAdapter.notifyDataSetChanged();
        refresh();
    }

    /**
     * Top-level city pick: copies the entry's sub-items into sonList. If there are none, as with
     * the leading "0" entry, the pick applies at once and the list reloads. Otherwise the panel
     * stays open and shows the sub-items in market_recycler.
     */
    @Override
    public void onItemClick(String s, String id, ArrayList<CityBean.SonListBean> son_list) {
        sonList.clear();
        sonList.addAll(son_list);
        if (sonList.size() == 0) {
            choose_text1.setText(s);
            choose_text1.setSelected(false);
            choose_miss1.setVisibility(View.GONE);
            city = id;
            refresh();
        }
        // The sub-list adapter is built on the first pick, and later picks only notify it after
        // sonList has been refilled.
        if (marketAdapter == null) {
            marketAdapter = new MarketAdapter(this, sonList);
            market_recycler.setAdapter(marketAdapter);
            marketAdapter.setItemClickListener(this);
        } else {
            marketAdapter.notifyDataSetChanged();
        }
    }
}
