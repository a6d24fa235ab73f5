/*
 * Lists volunteer entries from the presenter, filtered by a row of tabs whose popup is one shared
 * RecyclerView. initInfo builds the option lists once; a tab tap goes through choose to showView,
 * which refills chooseList for the current chooseType, and ChooseAdapter reads that same
 * chooseType to decide what rows to draw. Tapping a plain row stores the value in its filter field
 * and calls refresh at once, while the panel (tab 4) only edits keys until its finish button
 * refreshes. Every request passes the same filter fields to presenter.getList, and getListSuccess
 * either replaces or extends the list depending on page.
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
import com.eldero.sunred.activities.contract.WorkersContract;
import com.eldero.sunred.activities.presenter.WorkersPresenter;
import com.eldero.sunred.adapters.WorkersAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.BaseBean;
import com.eldero.sunred.beans.BaseBeanList;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.FlowLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The volunteer list (用工找人) with a filter bar: city (1), the volunteer's sex (2), the stay they
 * take (3), a panel of working times and daily hours (4) and the sort order (0). chooseType holds
 * which of these the shared popup list shows. "0" means no filter.
 */
public class WorkerActivity extends BaseActivity<WorkersPresenter> implements WorkersContract.View, View.OnClickListener {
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
    @ViewInject(R.id.teams_add)
    LinearLayout teams_add;
    @ViewInject(R.id.team_buttons)
    LinearLayout team_buttons;
    @ViewInject(R.id.team_reset)
    TextView team_reset;
    @ViewInject(R.id.team_over)
    TextView team_over;
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;

    /**
     * Created on the first successful response, not in initView, and kept afterwards so later
     * pages only notify it.
     */
    WorkersAdapter adapter;
    /**
     * The same instance is handed to the adapter, so it is cleared and filled in place and never
     * reassigned.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    /**
     * Panel sections; position i here is the index into keys, so the order of adds in initInfo
     * must match keys.
     */
    ArrayList<BaseBeanList> chooseBeans = new ArrayList<>();
    /**
     * Rows for tabs 0 to 3, rebuilt by showView on each tab tap; it stays empty for the panel.
     */
    ArrayList<BaseBean> chooseList = new ArrayList<>();
    ChooseAdapter chooseAdapter = new ChooseAdapter();
    //0排序1城市2性别3住宿4更多
    int chooseType = 0;
    /**
     * Reset to 1 by refresh and raised by one for each load-more, and getListSuccess reads it to
     * decide whether to clear the list.
     */
    private int page = 1;
    /**
     * These filter values go to every getList call in this order; each begins as "0".
     */
    String city = "0";
    String area = "0";
    String sex = "0";
    String live = "0";
    /**
     * Written as "field,direction", the same form as the sort option ids, so the default matches
     * the first sort option and shows as selected.
     */
    String updown = "add_time,desc";
    /**
     * The panel's values, in chooseBeans order: working times (comma-joined ids) and daily hours.
     */
    private String[] keys = {"0", "0"};
    private ArrayList<BaseBean> use_city = new ArrayList<>();
    private ArrayList<BaseBean> use_updown = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teams);
        // The annotated view fields stay null until this injection, so it must come before any use
        // of them.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        // The option lists are built before the views are wired so that the popup has data on the
        // first tab tap.
        initInfo();
        initView();
    }

    @Override
    protected void setPresenter() {
        presenter = WorkersPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new or edited entry shows on return.
        refresh();
    }

    /**
     * Fills the filter lists: the provinces from the cached area list (only "不限" when it is not
     * cached yet), the sort orders and the panel's two sections.
     */
    public void initInfo() {
        KeyBean.add0(use_city);
        try {
            // With nothing cached, the default "" makes the JSONArray constructor throw a
            // JSONException, which is caught, so use_city keeps only what add0 put in.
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
        // Each pair is the id sent as updown and the label shown in the sort popup.
        String[][] orders = {{"add_time,desc", "最新发布"}, {"salary_per_hour,asc", "时薪由低到高"}, {"salary_per_hour,desc", "时薪由高到低"},
                {"work_per_day_hour,asc", "日均干活时长由短到长"}, {"work_per_day_hour,desc", "日均干活时长由长到短"}};
        for (String[] order : orders) {
            BaseBean bean = new BaseBean();
            bean.id = order[0];
            bean.name = order[1];
            use_updown.add(bean);
        }
        // Sections are added times first, then hours, matching keys[0] and keys[1] and the order
        // they take in the getList arguments.
        BaseBeanList b1 = new BaseBeanList();
        b1.name = "义工干活时段";
        // This text is what marks the section as multi-select, because onBindViewHolder looks for
        // "多选" in des; b2 has no des and so takes a single choice.
        b1.des = "（可多选）";
        b1.type = 0;
        b1.beans = KeyBean.getUse_working(true);
        BaseBeanList b2 = new BaseBeanList();
        b2.name = "义工日均干活时长";
        b2.type = 0;
        b2.beans = KeyBean.getUse_longs();
        chooseBeans.add(b1);
        chooseBeans.add(b2);
    }

    private void initView() {
        titlebar_text.setText(getIntent().getStringExtra("title"));
        titlebar_rightt.setText("免费发布");
        titlebar_rightt.setVisibility(View.VISIBLE);
        choose_text2.setText(CsUtil.getString(R.string.choose_sex));
        choose_text3.setText(CsUtil.getString(R.string.choose_way));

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
                // Only the panel's pending choices are cleared; nothing is requested until the
                // finish button is pressed.
                keys = new String[]{"0", "0"};
                chooseAdapter.notifyDataSetChanged();
            }
        });
        team_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the popup, clearing tab state and refreshing applies the panel's keys to
                // the list.
                choose_miss.setVisibility(View.GONE);
                selectdView();
                refresh();
            }
        });

        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The indicator is stopped straight away rather than when the answer arrives.
                finishRefresh();
                refresh();
            }
        });
        list_smart.setEnableRefresh(true);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                finishRefresh();
                // The page is raised before the request; getListSuccess then appends because page
                // is no longer 1.
                page++;
                presenter.getList(page, city, area, sex, keys[0], keys[1], live, updown);
            }
        });
        list_smart.setEnableLoadmore(true);
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        choose_recycler.setLayoutManager(new LinearLayoutManager(this));
        // One adapter serves every tab; showView changes its data and chooseType changes its row
        // kind.
        choose_recycler.setAdapter(chooseAdapter);
    }

    /**
     * Starts again from page 1 with the current filters; the answer replaces the list.
     */
    private void refresh() {
        page = 1;
        presenter.getList(page, city, area, sex, keys[0], keys[1], live, updown);
    }

    private void selectdView() {
        // All five tabs are cleared so that choose can then select at most one.
        choose_text1.setSelected(false);
        choose_text2.setSelected(false);
        choose_text3.setSelected(false);
        choose_text4.setSelected(false);
        choose_updown.setSelected(false);
    }

    /**
     * Selects the tapped filter tab (a second tap closes it again) and shows its popup.
     */
    private void choose(int type, View tab) {
        // chooseType is set even when the tap closes the tab, so showView still refills for it.
        chooseType = type;
        // Read before selectdView clears it. Example: city tab closed, tap gives true and the
        // popup opens; a second tap gives false, all tabs end up unselected and showView hides the
        // popup.
        boolean selected = !tab.isSelected();
        selectdView();
        tab.setSelected(selected);
        showView();
    }

    @Override
    public void onClick(View v) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
            case R.id.teams_add:
                // Posting needs a login; otherwise the login screen opens instead of the create
                // screen.
                if (KeyBean.getLoginState()) {
                    startActivity(new Intent(this, WorkerCreateActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.choose_text1:
                choose(1, choose_text1);
                break;
            case R.id.choose_text2:
                choose(2, choose_text2);
                break;
            case R.id.choose_text3:
                choose(3, choose_text3);
                break;
            case R.id.choose_text4:
                choose(4, choose_text4);
                break;
            case R.id.choose_updown:
                choose(0, choose_updown);
                break;
            case R.id.choose_miss:
                // Tapping the dimmed area closes without refreshing; panel taps already stored in
                // keys stay there and go out with the next refresh.
                choose_miss.setVisibility(View.GONE);
                selectdView();
                break;
        }
    }

    /**
     * Fills the popup for chooseType and shows it while a tab is selected.
     */
    public void showView() {
        chooseList.clear();
        // The reset and finish buttons only show for the panel.
        team_buttons.setVisibility(View.GONE);
        if (chooseType == 1) {
            chooseList.addAll(use_city);
        } else if (chooseType == 2) {
            chooseList.addAll(KeyBean.getUse_sex1());
        } else if (chooseType == 3) {
            chooseList.addAll(KeyBean.getUse_live(true));
        } else if (chooseType == 4) {
            // No rows are added here: for type 4 the adapter counts chooseBeans instead.
            team_buttons.setVisibility(View.VISIBLE);
        } else {
            chooseList.addAll(use_updown);
        }
        chooseAdapter.notifyDataSetChanged();
        // The popup stays open only while some tab is selected, which is how a second tap on the
        // same tab closes it.
        if (choose_text1.isSelected() || choose_text2.isSelected() || choose_text3.isSelected()
                || choose_text4.isSelected() || choose_updown.isSelected()) {
            choose_miss.setVisibility(View.VISIBLE);
        } else {
            choose_miss.setVisibility(View.GONE);
        }
    }

    public void finishRefresh() {
        // Guarded for a null view in case this runs before injection has set it.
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
        // A missing is_end_page reads as false, so load-more stays enabled.
        list_smart.setEnableLoadmore(!json.optBoolean("is_end_page"));
        // The list is cleared only when the answer arrives, so old rows stay on screen during a
        // refresh.
        if (page == 1) {
            list.clear();
        }
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            // Entries that are not JSON objects are skipped.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    list.add(object);
                }
            }
        }
        // Built once on the shared list; later pages only notify it. Its first row is the
        // volunteer advert banner.
        if (adapter == null) {
            adapter = new WorkersAdapter(this, list, new WorkersAdapter.onRefreshData() {
                @Override
                public void onRefreshData() {
                    // The adapter can ask for a reload, which starts again from page 1.
                    refresh();
                }
            }, true);
            list_recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Plain rows for tabs 0 to 3 (one choice applies at once), tag sections for the panel (4),
     * where "（可多选）" sections take several ids.
     */
    public class ChooseAdapter extends RecyclerView.Adapter<ChooseHolder> {
        @Override
        public ChooseHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // View type 0 is a plain choice row, 1 is a titled section of tags.
            int layout = viewType == 0 ? R.layout.item_shaixuan_list : R.layout.item_flow_list;
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
            return new ChooseHolder(viewType, view);
        }

        @Override
        public int getItemCount() {
            // The count follows chooseType, which showView sets before it notifies.
            return chooseType == 4 ? chooseBeans.size() : chooseList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // All rows in one popup share one type, since the popup shows either plain rows or
            // panel sections.
            return chooseType == 4 ? 1 : 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(ChooseHolder holder, final int position) {
            if (chooseType == 4) {
                final BaseBeanList bean = chooseBeans.get(position);
                // Whether a section takes several ids is decided from its des text alone.
                final boolean multi = !TextUtils.isEmpty(bean.des) && bean.des.contains("多选");
                holder.title.setText(bean.name);
                holder.title.setTypeface(Typeface.DEFAULT_BOLD);
                holder.des.setText(TextUtils.isEmpty(bean.des) ? "" : bean.des);
                holder.des.setTextColor(CsUtil.getColor(R.color.main_grad));
                // Holders are reused, so tags from an earlier bind must be removed or they would
                // pile up.
                holder.flow.removeAllViews();
                for (final BaseBean tag : bean.beans) {
                    View inflate = View.inflate(WorkerActivity.this, R.layout.item_flow, null);
                    TextView textView = (TextView) inflate.findViewById(R.id.textView);
                    textView.setText(tag.name);
                    // Commas are wrapped around both sides so ids match whole. Example: keys
                    // "2,11" becomes ",2,11,", which contains ",11," but not ",1,".
                    boolean selected = keys[position].equals(tag.id) || (multi && ("," + keys[position] + ",").contains("," + tag.id + ","));
                    textView.setSelected(selected);
                    textView.setTextColor(CsUtil.getColor(selected ? android.R.color.white : R.color.main_dark));
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The whole adapter is redrawn so that every tag in the section
                            // reflects the new value.
                            keys[position] = pick(keys[position], tag.id, multi);
                            chooseAdapter.notifyDataSetChanged();
                        }
                    });
                    holder.flow.addView(inflate);
                }
            } else {
                final BaseBean bean = chooseList.get(position);
                holder.list_title.setText(bean.name);
                // A row counts as chosen when its id equals the filter field for the open tab.
                boolean selected = (chooseType == 1 && city.equals(bean.id)) || (chooseType == 2 && sex.equals(bean.id))
                        || (chooseType == 3 && live.equals(bean.id)) || (chooseType == 0 && updown.equals(bean.id));
                holder.list_title.setSelected(selected);
                holder.list_title.setTextColor(CsUtil.getColor(selected ? R.color.main_button : R.color.main_dark));
                holder.list_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A plain row applies at once; the sort tab has no label to update, the
                        // other three show the chosen name.
                        if (chooseType == 1) {
                            city = bean.id;
                            choose_text1.setText(bean.name);
                        } else if (chooseType == 2) {
                            sex = bean.id;
                            choose_text2.setText(bean.name);
                        } else if (chooseType == 3) {
                            live = bean.id;
                            choose_text3.setText(bean.name);
                        } else {
                            // Any chooseType other than 1 to 3 reaches here, which in practice is
                            // the sort tab (0).
                            updown = bean.id;
                        }
                        // The popup closes and the list reloads from page 1 with the new value.
                        choose_miss.setVisibility(View.GONE);
                        selectdView();
                        refresh();
                    }
                });
            }
        }
    }

    /**
     * The section's new value after tapping id. Single choice: the id. Several choices: the id is
     * added or dropped, "0" (不限) replaces everything, and dropping the last one gives "0".
     */
    static String pick(String value, String id, boolean multi) {
        // Single choice always returns the tapped id, so tapping the chosen one again keeps it.
        // Example: pick("0", "3", true) gives "3", and pick("3,5", "0", true) gives "0".
        if (!multi || "0".equals(id) || "0".equals(value)) {
            return id;
        }
        ArrayList<String> ids = new ArrayList<>();
        // Empty pieces from stray commas are dropped before the toggle.
        for (String s : value.split(",")) {
            if (!TextUtils.isEmpty(s)) {
                ids.add(s);
            }
        }
        // Example: pick("3", "5", true) gives "3,5"; pick("3,5", "3", true) gives "5"; pick("5",
        // "5", true) leaves the list empty and returns "0".
        if (ids.contains(id)) {
            // id is a String, so this removes the matching element, not an index.
            ids.remove(id);
        } else {
            ids.add(id);
        }
        return ids.isEmpty() ? "0" : TextUtils.join(",", ids);
    }

    public class ChooseHolder extends RecyclerView.ViewHolder {
        TextView list_title, title, des;
        FlowLayout flow;

        /**
         * type is the view type from onCreateViewHolder; only the fields for that type are found,
         * the rest stay null, so binding must use the matching set.
         */
        public ChooseHolder(int type, View view) {
            super(view);
            if (type == 0) {
                list_title = (TextView) view.findViewById(R.id.shaixuan_title);
                list_title.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                title = (TextView) view.findViewById(R.id.flow_top);
                des = (TextView) view.findViewById(R.id.flow_info);
                flow = (FlowLayout) view.findViewById(R.id.flow_ll);
                // Only the tag flow is used here: the range bars and the city row stay hidden.
                hide(view, R.id.flow_seek);
                hide(view, R.id.flow_seek2);
                hide(view, R.id.flow_cityll);
            }
        }

        /**
         * Hides the child only if the layout has that id, so a layout without it is passed over.
         */
        private void hide(View view, int id) {
            View child = view.findViewById(id);
            if (child != null) {
                child.setVisibility(View.GONE);
            }
        }
    }
}
