/*
 * Shows a paged list of team entries under a filter bar, keeping the current filter values in
 * fields and sending all of them to the presenter on every request. Tapping a filter tab sets
 * chooseType and fills one shared dropdown RecyclerView through ChooseAdapter. For types 0–3 that
 * dropdown is a single-choice list from chooseList; for type 4 it is a grouped chip and age-range
 * panel from chooseBeans whose picks are stored in keys. Choosing a row or confirming the panel
 * calls refresh, which reloads page one, while load-more advances page and getListSuccess either
 * replaces or appends rows. Option lists are built once on a background thread, and publishing
 * requires login and a passing checkRealName.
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
import com.eldero.sunred.activities.contract.TeamsContract;
import com.eldero.sunred.activities.presenter.TeamsPresenter;
import com.eldero.sunred.adapters.TeamsAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.BaseBean;
import com.eldero.sunred.beans.BaseBeanList;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.AgeRangeSeekBar;
import com.eldero.sunred.views.FlowLayout;
import com.eldero.sunred.views.SanJiaoView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TeamsContract.View so the presenter can hand results back through getListSuccess, and
 * acts as the shared click listener for the title bar, the publish button and the filter tabs.
 */
public class TeamsActivity extends BaseActivity<TeamsPresenter> implements TeamsContract.View, View.OnClickListener {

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
     * Handled by the same onClick branch as titlebar_right, so both open the publish flow.
     */
    @ViewInject(R.id.teams_add)
    LinearLayout teams_add;

    /**
     * Container that drives pull-to-refresh and load-more for list_recycler.
     */
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;

    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;

    //筛选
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

    /**
     * Dropdown overlay that showView makes visible while any tab is selected and hides when none
     * is.
     */
    @ViewInject(R.id.choose_miss)
    LinearLayout choose_miss;
    @ViewInject(R.id.choose_recycler)
    RecyclerView choose_recycler;

    /**
     * Reset and confirm buttons, made visible only for the grouped panel (chooseType 4).
     */
    @ViewInject(R.id.team_buttons)
    LinearLayout team_buttons;
    @ViewInject(R.id.team_reset)
    TextView team_reset;
    @ViewInject(R.id.team_over)
    TextView team_over;

    @ViewInject(R.id.choose_ll3)
    LinearLayout choose_ll3;
    @ViewInject(R.id.choose_ll4)
    LinearLayout choose_ll4;


    String title;

    TeamsAdapter adapter;

    /**
     * Row data passed once to TeamsAdapter; the same instance is cleared and refilled, so
     * notifyDataSetChanged is enough to show new rows.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();

    /**
     * Three groups in a fixed order; each group's adapter position is also its index into keys, so
     * the order here and the order of slots in keys must stay the same.
     */
    ArrayList<BaseBeanList> chooseBeans = new ArrayList<>();
    /**
     * Rows of the single-choice dropdown, rebuilt by showView whenever a tab is tapped.
     */
    ArrayList<BaseBean> chooseList = new ArrayList<>();
    ChooseAdapter chooseAdapter = new ChooseAdapter();
    //0排序1城市2规模3状态4更多
    int chooseType = 0;
    /**
     * 1-based page number; getListSuccess clears the list only when it is 1.
     */
    private int page = 1;
    /**
     * Current filter values, sent with every request and compared with BaseBean.id to highlight
     * the active row; updown starts equal to the id of the first sort option built in initInfo.
     */
    String city = "0";
    String area = "0";
    String scale_id = "0";
    String state = "-1";
    String updown = "add_time,desc";

    // 性别 年龄范围(开始年龄-结束年龄) 住宿条件
    private String[] keys = new String[]{"0", AgeRangeSeekBar.smallAge + "-" + AgeRangeSeekBar.bigAge, "0"};

    /**
     * City options for tab 1, filled in initInfo from the JSON array stored under
     * KeyBean.use_city.
     */
    private ArrayList<BaseBean> use_city = new ArrayList<>();

    /**
     * Sort options for the sort tab; filled only once, in initInfo.
     */
    private ArrayList<BaseBean> use_updown = new ArrayList<>();

    /**
     * Scratch copy of one keys slot used while a chip click is processed, then written back to
     * keys.
     */
    private String tags = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ViewUtils.inject fills the @ViewInject fields, so it must run after setContentView and
        // before anything below touches a view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teams);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        initInfo();
        initView();
    }

    @Override
    protected void setPresenter() {
        // Called by BaseActivity to supply the presenter used by refresh and load-more.
        presenter = TeamsPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start as well as on every return to this screen, so the list is always
        // reloaded from page one with the current filters.
        refresh();
    }

    public void initInfo() {
        // The option lists are built off the main thread; until this finishes, tapping a tab can
        // show an empty dropdown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared first so only the KeyBean.add0 entry and the parsed cities remain.
                    use_city.clear();
                    KeyBean.add0(use_city);
                    // If nothing is stored, the default "" is not a JSON array and throws
                    // JSONException, which is swallowed; use_city then keeps only what add0 added.
                    JSONArray jsonArray = new JSONArray(SharedpUtil.getString(KeyBean.use_city, ""));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        BaseBean bean = new BaseBean();
                        bean.id = jsonObject.optString("id");
                        bean.name = jsonObject.optString("name");
                        use_city.add(bean);
                    }
                } catch (JSONException e) {
                }
                // The ids are sent as the updown argument; each one is a field name and a
                // direction joined by a comma.
                BaseBean bean = new BaseBean();
                bean.id = "add_time,desc";
                bean.name = "最新发布";
                BaseBean bean1 = new BaseBean();
                bean1.id = "scale,asc";
                bean1.name = "规模（人由少到多）";
                BaseBean bean2 = new BaseBean();
                bean2.id = "scale,desc";
                bean2.name = "规模（人由多到少）";
                use_updown.add(bean);
                use_updown.add(bean1);
                use_updown.add(bean2);

                BaseBeanList b1 = new BaseBeanList();
                b1.name = "意向集员性别";
                b1.type = 0;
                b1.des = "（可多选）";
                // Type 0 groups are drawn as chip rows; the des text containing 多选 is what
                // onBindViewHolder checks to allow multi-select.
                b1.beans = KeyBean.getUse_sex();

                BaseBeanList b2 = new BaseBeanList();
                b2.name = "集员年龄要求";
                // Type 1 has no beans; onBindViewHolder draws it as an age seek bar that reads and
                // writes keys[1].
                b2.type = 1;

                BaseBeanList b3 = new BaseBeanList();
                b3.name = "住宿条件";
                b3.des = "（可多选）";
                b3.type = 0;
                b3.beans = KeyBean.getUse_live(true);

                // Added in the order that matches keys: position 0 sex, 1 age, 2 accommodation.
                chooseBeans.add(b1);
                chooseBeans.add(b2);
                chooseBeans.add(b3);
            }
        }).start();
    }

    private void initView() {
        // The screen title comes from the launching Intent; a missing extra leaves the title text
        // null.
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
        // choose_miss is given this listener, but onClick has no case for its id, so tapping the
        // overlay only hides the keyboard.
        choose_miss.setOnClickListener(this);

        team_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets only the in-memory selections and redraws the chips; the list is not
                // reloaded until confirm is pressed.
                keys = new String[]{"0", AgeRangeSeekBar.smallAge + "-" + AgeRangeSeekBar.bigAge, "0"};
                tags = "0";
                chooseAdapter.notifyDataSetChanged();
            }
        });
        team_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the panel and clears tab highlights before reloading, so the keys chosen
                // in the panel take effect.
                choose_miss.setVisibility(View.GONE);
                selectdView();
                refresh();
            }
        });

        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Stops the spinner at once instead of waiting for the response; refresh then
                // reloads page one.
                finishRefresh();
                refresh();
            }
        });
        list_smart.setEnableRefresh(true);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // page is advanced before the request and sent with the same filters as the last
                // refresh; getListSuccess appends because page is no longer 1.
                finishRefresh();
                page++;
                presenter.getList(page, city, area, scale_id, keys[0], keys[1], keys[2],state,updown);
            }
        });
        // getListSuccess turns this off when the server reports is_end_page.
        list_smart.setEnableLoadmore(true);
        list_recycler.setLayoutManager(new LinearLayoutManager(this));

        choose_recycler.setLayoutManager(new LinearLayoutManager(this));
        choose_recycler.setAdapter(chooseAdapter);

    }

    private void refresh() {
        // Resetting page to 1 makes getListSuccess replace the list instead of appending to it.
        page = 1;
        // Clearing every tab highlight here means a reload always leaves the filter bar in its
        // closed look.
        selectdView();
        presenter.getList(page, city, area, scale_id, keys[0], keys[1], keys[2],state, updown);
    }

    private void selectdView() {
        // Deselects all five tabs; callers also hide choose_miss themselves when the dropdown must
        // close.
        choose_text1.setSelected(false);
        choose_text2.setSelected(false);
        choose_text3.setSelected(false);
        choose_text4.setSelected(false);
        choose_updown.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard on every handled click, whichever view was tapped.
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0); //强制隐藏键盘
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
            case R.id.teams_add:
                if (KeyBean.getLoginState()) {
                    // TeamCreateActivity opens only when checkRealName returns true; the listener
                    // opens RealNameActivity if the user confirms the dialog.
                    if (checkRealName(new RealNameDialogListener(this)))
                        startActivity(new Intent(this, TeamCreateActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.choose_text1:
                // Each tab branch toggles its own tab and clears the others, so at most one tab
                // stays selected; tapping the open tab again closes the dropdown through showView.
                chooseType = 1;
                if (choose_text1.isSelected()) {
                    choose_text1.setSelected(false);
                } else {
                    choose_text1.setSelected(true);
                }
                choose_text2.setSelected(false);
                choose_text3.setSelected(false);
                choose_text4.setSelected(false);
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
                showView();
                break;
            case R.id.choose_updown:
                // The sort icon uses chooseType 0, which makes showView fall through to
                // use_updown.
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

        }
    }

    public void showView() {
        // chooseList is cleared for every type, so for type 4 the adapter draws from chooseBeans
        // instead.
        chooseList.clear();
        team_buttons.setVisibility(View.GONE);
        if (chooseType == 1) {
            chooseList.addAll(use_city);
        } else if (chooseType == 2) {
            chooseList.addAll(KeyBean.getUse_scale());
        } else if (chooseType == 3) {
            chooseList.addAll(KeyBean.getUse_state());
        }else if (chooseType == 4) {
            team_buttons.setVisibility(View.VISIBLE);
        } else {
            chooseList.addAll(use_updown);
        }
        chooseAdapter.notifyDataSetChanged();
        // Example: tapping the already-open city tab deselects it, so no tab is selected, the
        // overlay hides and selectdView clears any leftover state.
        if (choose_text1.isSelected() || choose_text2.isSelected() ||choose_text3.isSelected() || choose_text4.isSelected() || choose_updown.isSelected()) {
            choose_miss.setVisibility(View.VISIBLE);
        } else {
            choose_miss.setVisibility(View.GONE);
            selectdView();
        }
    }

    public void finishRefresh() {
        // Null-checked and state-checked so it can be called from either listener without knowing
        // which animation is running.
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
    public void getListSuccess(JSONObject obj) {
        JSONArray array = obj.optJSONArray("list");
        // When optBoolean finds no is_end_page it yields false, which keeps load-more enabled.
        list_smart.setEnableLoadmore(!obj.optBoolean("is_end_page"));
        // Page 1 replaces the old rows; later pages are added after them.
        if (page == 1) {
            list.clear();
        }
        // A missing list array or null entries are skipped rather than failing.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject b = array.optJSONObject(i);
            if (b != null) {
                list.add(b);
            }
        }
        // The adapter is created on the first successful response and reused after that; its
        // callback lets a row trigger a full reload through refresh.
        if (adapter == null) {
            adapter = new TeamsAdapter(this, list, new TeamsAdapter.onRefreshData() {
                @Override
                public void onRefreshData() {
                    refresh();
                }
            },false);
            list_recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    //筛选adapter
    public class ChooseAdapter extends RecyclerView.Adapter<ChooseAdapter.MyRecycleHolder> {
        //创建holder
        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // View type 0 is a plain text row for the single-choice dropdown; any other type uses
            // the group layout with chips or the seek bar.
            if (i == 0) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shaixuan_list, viewGroup, false);
                return new MyRecycleHolder(i, v);
            } else {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_flow_list, viewGroup, false);
                return new MyRecycleHolder(i, v);
            }
        }

        @Override
        public int getItemCount() {
            // The count follows chooseType, so showView must set chooseType before calling
            // notifyDataSetChanged.
            if (chooseType == 4) {
                return chooseBeans.size();
            } else {
                return chooseList.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every row of the type 4 panel uses the group layout, since its rows are chooseBeans
            // groups.
            if (chooseType == 4) {
                return 1;
            }
            return 0;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        //给view赋值
        @Override
        public void onBindViewHolder(final MyRecycleHolder holder, final int position) {
            if (chooseType == 4) {
                final BaseBeanList bean = chooseBeans.get(position);
                if (bean.type == 1) {
                    holder.flow.setVisibility(View.GONE);
                    holder.seek.setVisibility(View.VISIBLE);
                    // keys[position] must be in "small-big" form here; position 1 is the only type
                    // 1 group, so this reads keys[1].
                    String[] s = keys[position].split("-");
                    int smallAge = Integer.parseInt(s[0]);
                    int bigAge = Integer.parseInt(s[1]);
                    // Example: with keys[1] "30-50" and neither end at the bar's limits, the label
                    // reads "30-50"; if 50 were AgeRangeSeekBar.bigAge it would read "30-50+".
                    if (smallAge == AgeRangeSeekBar.smallAge && bigAge == AgeRangeSeekBar.bigAge) {
                        holder.des.setText("全部");
                    } else if (bigAge == AgeRangeSeekBar.bigAge) {
                        holder.des.setText(smallAge + "-" + bigAge + "+");
                    } else {
                        holder.des.setText(smallAge + "-" + bigAge);
                    }

                    holder.seek.setRange(smallAge, bigAge);
                    holder.seek.setOnRangeListener(new AgeRangeSeekBar.onRangeListener() {
                        @Override
                        public void onRange(float small, float big) {
                            // The float values are cut to whole years before the label is built
                            // and stored back in keys, so the request uses the same numbers the
                            // label shows.
                            int smallAge = (int) small;
                            int bigAge = (int) big;
                            if (smallAge == AgeRangeSeekBar.smallAge && bigAge == AgeRangeSeekBar.bigAge) {
                                holder.des.setText("全部");
                            } else if (bigAge == AgeRangeSeekBar.bigAge) {
                                holder.des.setText(smallAge + "-" + bigAge + "+");
                            } else {
                                holder.des.setText(smallAge + "-" + bigAge);
                            }
                            keys[position] = smallAge + "-" + bigAge;
                        }
                    });
                } else {
                    holder.seek.setVisibility(View.GONE);
                    holder.flow.setVisibility(View.VISIBLE);
                    // Chips are rebuilt on every bind, so any selection state comes only from
                    // keys.
                    holder.flow.removeAllViews();

                    holder.des.setTextColor(CsUtil.getColor(R.color.main_titlebar));

                    ArrayList<BaseBean> beans = bean.beans;
                    for (int i = 0; i < beans.size(); i++) {
                        final BaseBean bean1 = beans.get(i);
                        View view = View.inflate(TeamsActivity.this, R.layout.item_flow, null);
                        final TextView textView = view.findViewById(R.id.textView);

                        textView.setText(bean1.name);
                        textView.setTag(bean1.id);

                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Starts from the group's stored value, so clicks on different
                                // groups never mix their ids.
                                tags = keys[position];
                                if (!TextUtils.isEmpty(bean.des) && bean.des.contains("多选")) {
                                    if (textView.isSelected()) {
                                        // A selected chip when tags is "0" is the "all" option,
                                        // which cannot be turned off by tapping it again.
                                        if ("0".equals(tags)) {

                                        } else {
                                            textView.setSelected(false);
                                            textView.setTextColor(CsUtil.getColor(R.color.main_dark));
                                            String value = (String) textView.getTag();
                                            // Removes the id with its separator, for example "1,3"
                                            // tapping 3 gives "1" and "1,3" tapping 1 gives "3";
                                            // when the id was the only one, the value falls back
                                            // to "0".
                                            if (tags.contains("," + value)) {
                                                tags = tags.replace("," + value, "");
                                            } else if (tags.contains(value + ",")) {
                                                tags = tags.replace(value + ",", "");
                                            } else {
                                                tags = "0";
                                            }
                                        }
                                    } else {
                                        textView.setSelected(true);
                                        textView.setTextColor(CsUtil.getColor(android.R.color.white));
                                        String value = (String) textView.getTag();
                                        // Choosing an id of "0" replaces all picks with "0"; the
                                        // first real pick replaces "0"; later picks are appended,
                                        // so "1" then 2 gives "1,2".
                                        if ("0".equals(value)) {
                                            tags = value;
                                        } else if ("0".equals(tags)) {
                                            tags = value;
                                        } else {
                                            tags = tags + "," + value;
                                        }
                                    }
                                } else {
                                    // In single-choice mode tapping the selected chip changes
                                    // nothing; tapping another makes its id the whole value.
                                    if (textView.isSelected()) {

                                    } else {
                                        textView.setSelected(true);
                                        textView.setTextColor(CsUtil.getColor(android.R.color.white));
                                        String value = (String) textView.getTag();
                                        tags = value;
                                    }
                                }
                                keys[position] = tags;
                                // Rebinding redraws every chip from keys, which is how the other
                                // chips in the group lose their highlight.
                                notifyDataSetChanged();
                            }
                        });

                        // A chip is drawn selected when its id occurs anywhere within the stored
                        // string for its group.
                        if (keys[position].contains(textView.getTag() + "")) {
                            textView.setSelected(true);
                            textView.setTextColor(CsUtil.getColor(android.R.color.white));
                        } else {
                            textView.setSelected(false);
                            textView.setTextColor(CsUtil.getColor(R.color.main_dark));
                        }

                        holder.flow.addView(view);
                    }
                }
                holder.title.setText(bean.name);
                holder.title.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                final BaseBean bean = chooseList.get(position);
                holder.list_title.setText(bean.name);
                holder.list_title.setSelected(false);
                // Highlights the row whose id equals the filter value that belongs to the open
                // tab.
                if (chooseType == 1 && city.equals(bean.id)) {
                    holder.list_title.setSelected(true);
                } else if (chooseType == 2 && scale_id.equals(bean.id)) {
                    holder.list_title.setSelected(true);
                } else if (chooseType == 3 && state.equals(bean.id)) {
                    holder.list_title.setSelected(true);
                } else if (chooseType == 0 && updown.equals(bean.id)) {
                    holder.list_title.setSelected(true);
                }
                if (holder.list_title.isSelected()) {
                    holder.list_title.setTextColor(CsUtil.getColor(R.color.main_button));
                } else {
                    holder.list_title.setTextColor(CsUtil.getColor(R.color.main_dark));
                }
                holder.list_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each branch runs only when the picked id differs from the current value,
                        // so tapping the highlighted row leaves the dropdown open and sends no
                        // request.
                        if (chooseType == 1 && !city.equals(bean.id)) {
                            city = bean.id;
                            choose_text1.setText(bean.name);
                            choose_miss.setVisibility(View.GONE);
                            selectdView();
                            refresh();
                        } else if (chooseType == 2 && !scale_id.equals(bean.id)) {
                            scale_id = bean.id;
                            choose_text2.setText(bean.name);
                            choose_miss.setVisibility(View.GONE);
                            selectdView();
                            refresh();
                        } else if (chooseType == 3 && !state.equals(bean.id)) {
                            state = bean.id;
                            choose_text3.setText(bean.name);
                            choose_miss.setVisibility(View.GONE);
                            selectdView();
                            refresh();
                        } else if (chooseType == 0 && !updown.equals(bean.id)) {
                            // Unlike the other tabs, no label is updated for the sort choice.
                            updown = bean.id;
                            choose_miss.setVisibility(View.GONE);
                            selectdView();
                            refresh();
                        }
                    }
                });
            }
        }

        //自定义holder
        public class MyRecycleHolder extends RecyclerView.ViewHolder {
            LinearLayout itemClick;
            TextView list_title;

            TextView title;
            TextView des;
            FlowLayout flow;
            AgeRangeSeekBar seek;
            LinearLayout cityll;
            TextView city;
            SanJiaoView sanjiao;

            /**
             * The view type from onCreateViewHolder decides which child views getholder looks up.
             */
            public MyRecycleHolder(int type, View itemView) {
                super(itemView);
                getholder(type, itemView);
            }

            public void getholder(int type, View view) {
                itemClick = view.findViewById(R.id.itemClick);
                // Type 0 holders set only list_title, and the other fields stay null, so
                // onBindViewHolder must not use them for type 0 rows.
                if (type == 0) {
                    list_title = view.findViewById(R.id.shaixuan_title);
                    list_title.setGravity(Gravity.CENTER_VERTICAL);
                } else {
                    title = view.findViewById(R.id.flow_top);
                    des = view.findViewById(R.id.flow_info);
                    flow = view.findViewById(R.id.flow_ll);
                    seek = view.findViewById(R.id.flow_seek);
                    cityll = view.findViewById(R.id.flow_cityll);
                    city = view.findViewById(R.id.flow_city);
                    sanjiao = view.findViewById(R.id.flow_sanjiao);

                    // The group layout's city row is always hidden in this dropdown.
                    cityll.setVisibility(View.GONE);
                }

            }

        }
    }

    /**
     * Holds the activity explicitly so the dialog callback can start RealNameActivity from it.
     */
    class RealNameDialogListener implements BaseActivity.OnDialogClickListener {
        final TeamsActivity activity;

        RealNameDialogListener(TeamsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDialogClick(boolean sure) {
            // Only a confirming answer leaves this screen; a cancel does nothing.
            if (sure) {
                activity.startActivity(new Intent(activity, RealNameActivity.class).putExtra("from",
                    "养老集体页面"));
            }
        }
    }
}
