/*
 * Shows a tabbed list of chat contacts and opens a chat when a row is tapped. On every resume, and
 * on pull-to-refresh, it asks the presenter for friends. getFriendSuccess then splits the response
 * into four static lists, and showView copies the list for the selected tab into the adapter's
 * backing list. The field index is shared by the tab listener, showView and the adapter. It
 * decides both which list is shown and whether rows are bound and opened as users or as groups.
 */
package com.eldero.sunred.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.fragments.contract.ChatContract;
import com.eldero.sunred.fragments.presenter.ChatPresenter;
import com.eldero.sunred.utils.InfoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsActivity extends BaseActivity<ChatPresenter> implements ChatContract.View,
        View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.tabLayout)
    TabLayout tabLayout;
    @ViewInject(R.id.list_empty)
    TextView list_empty;
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;
    TextView last_tname, last_tline;
    /**
     * These four lists are static, so every instance shares them and they keep the last response
     * after the activity finishes; getFriendSuccess clears and refills all four.
     */
    public static ArrayList<JSONObject> teams = new ArrayList<>();
    public static ArrayList<JSONObject> groups = new ArrayList<>();
    public static ArrayList<JSONObject> singles = new ArrayList<>();
    public static ArrayList<JSONObject> doubles = new ArrayList<>();
    /**
     * Backing list for the adapter, and the only list that getItemCount and onBindViewHolder read;
     * showView replaces its contents before notifying the adapter.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    FriendAdapter adapter = new FriendAdapter();
    /**
     * Selected tab position, 0 to 3. Position 1 shows doubles, 2 teams, 3 groups, and anything
     * else singles.
     */
    private int index = 0;
    /**
     * The order here fixes what each index means, so reordering these titles changes which list
     * each tab displays.
     */
    private int[] titles = {R.string.vo_dx, R.string.vo_sx, R.string.vo_jt, R.string.vo_qz};

    /**
     * index must be a valid tab position (0 to 3), because initView selects the tab at that
     * position.
     */
    public static void open(Context context, int index) {
        context.startActivity(new Intent(context, ContactsActivity.class)
                .putExtra("index", index));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, true);
        // Falls back to the first tab when the caller passed no index.
        index = getIntent().getIntExtra("index", 0);
        initView();
    }

    @Override
    protected void setPresenter() {
        presenter = ChatPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from TalkActivity started by the adapter.
        refresh();
    }

    private void initView() {
        titlebar_left.setOnClickListener(this);
        for (int i = 0; i < titles.length; i++)
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        // The tab is selected before the listener below is attached, so this selection does not
        // call showView; the rows first appear when getFriendSuccess calls showView.
        tabLayout.getTabAt(index).select(); // 选中一项TabLayout选项卡
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabLayout.setScrollPosition(tab.getPosition(), 0f, true);
                index = tab.getPosition();
                showView();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout smartLayout) {
                // Closes the indicator at once instead of waiting for the server; the rows update
                // later, when getFriendSuccess runs.
                finishRefresh();
                refresh();
            }
        });
        list_smart.setEnableRefresh(true);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout smartLayout) {
                // Load-more is turned off below, so this only ends any loading animation still
                // showing.
                finishRefresh();
            }
        });
        list_smart.setEnableLoadmore(false);
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        list_recycler.setAdapter(adapter);
    }

    /**
     * Copies the static list for the current tab, so 3 teams on tab 2 give 3 rows and hide the
     * empty label. Adapter positions refer to this copy, not to the static list.
     */
    private void showView() {
        list.clear();
        if (index == 1) {
            list.addAll(doubles);
        } else if (index == 2) {
            list.addAll(teams);
        } else if (index == 3) {
            list.addAll(groups);
        } else {
            list.addAll(singles);
        }
        if (list.size() > 0) {
            list_empty.setVisibility(View.GONE);
        } else {
            list_empty.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    private void refresh() {
        presenter.getFriend();
    }

    /**
     * Each array is optional: a missing key is treated as empty, so that list is cleared rather
     * than keeping old entries. Entries that are not JSON objects are skipped, so a "group" array
     * of [{...}, 5, {...}] yields two groups.
     */
    @Override
    public void getFriendSuccess(JSONObject response) {
        teams.clear();
        JSONArray data1 = response.optJSONArray("collectivity");
        if (data1 == null) {
            data1 = new JSONArray();
        }
        for (int i = 0; i < data1.length(); i++) {
            JSONObject d = data1.optJSONObject(i);
            if (d != null) {
                teams.add(d);
            }
        }
        groups.clear();
        JSONArray data2 = response.optJSONArray("group");
        if (data2 == null) {
            data2 = new JSONArray();
        }
        for (int i = 0; i < data2.length(); i++) {
            JSONObject d = data2.optJSONObject(i);
            if (d != null) {
                groups.add(d);
            }
        }
        doubles.clear();
        JSONArray data3 = response.optJSONArray("both_friends");
        if (data3 == null) {
            data3 = new JSONArray();
        }
        for (int i = 0; i < data3.length(); i++) {
            JSONObject d = data3.optJSONObject(i);
            if (d != null) {
                doubles.add(d);
            }
        }
        singles.clear();
        JSONArray data4 = response.optJSONArray("single_friends");
        if (data4 == null) {
            data4 = new JSONArray();
        }
        for (int i = 0; i < data4.length(); i++) {
            JSONObject d = data4.optJSONObject(i);
            if (d != null) {
                singles.add(d);
            }
        }
        // Redraws the current tab only after all four lists are rebuilt.
        showView();
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any click is handled; within this class, only the title
        // bar's left button is given this listener.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        if (view.getId() == R.id.titlebar_left) {
            finish();
        }
    }

    /**
     * Holds the views of a travel item layout; building it hides travel_button and shows
     * travel_top. renderType is passed through but not read.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick, bottom;
        TextView delete, pay, top, price, name, button;
        ImageView avatar;

        public MyRecycleHolder(int renderType, View itemView) {
            super(itemView);
            getholder(renderType, itemView);
        }

        public void getholder(int renderType, View view) {
            itemClick = (LinearLayout) view.findViewById(R.id.itemClick);
            avatar = (ImageView) view.findViewById(R.id.travel_avatar);
            button = (TextView) view.findViewById(R.id.travel_button);
            name = (TextView) view.findViewById(R.id.travel_name);
            price = (TextView) view.findViewById(R.id.travel_price);
            top = (TextView) view.findViewById(R.id.travel_top);
            bottom = (LinearLayout) view.findViewById(R.id.travel_bottom);
            delete = (TextView) view.findViewById(R.id.travel_delete);
            pay = (TextView) view.findViewById(R.id.travel_pay);
            button.setVisibility(View.GONE);
            top.setVisibility(View.VISIBLE);
        }
    }

    public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendHolder> {
        @Override
        public FriendHolder onCreateViewHolder(ViewGroup parent, int renderType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_title,
                    parent, false);
            return new FriendHolder(renderType, view);
        }

        @Override
        public int getItemCount() {
            int count = 0;
            count = singles.size();
            if (index == 1) {
                count = doubles.size();
            } else if (index == 2) {
                count = teams.size();
            } else if (index == 3) {
                count = groups.size();
            }
            // The returned count is list.size(), which keeps it equal to the range of positions
            // onBindViewHolder reads from list.
            count = list.size();
            return count;
        }

        @Override
        public void onBindViewHolder(FriendHolder holder, final int position) {
            // Holders are recycled, so these views are hidden again on every bind rather than once
            // at creation.
            holder.friend_miss.setVisibility(View.GONE);
            holder.friend_choose.setVisibility(View.GONE);
            JSONObject d = list.get(position);
            // Tabs 0 and 1 hold users looked up by "id"; tabs 2 and 3 hold groups looked up by
            // "group_id".
            if (index == 0 || index == 1) {
                InfoUtils.setUserInfo(ContactsActivity.this, d.optString("id"),
                        holder.friend_icon, holder.friend_title, true);
            } else {
                InfoUtils.setGroupInfo(ContactsActivity.this, d.optString("group_id"),
                        holder.friend_icon, holder.friend_title, true);
            }

            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // chatType is 1 for a user and 2 for a group, and the id goes under "userId"
                    // in both cases. The row is read again from list when clicked, so position
                    // must still be in range if list has changed since binding.
                    Intent intent = new Intent(ContactsActivity.this, TalkActivity.class);
                    if (index == 0 || index == 1) {
                        intent.putExtra("chatType", 1);
                        intent.putExtra("userId", list.get(position).optString("id"));
                    } else {
                        intent.putExtra("chatType", 2);
                        intent.putExtra("userId", list.get(position).optString("group_id"));
                    }
                    startActivityForResult(intent, 0);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // With one view type for every row, renderType passed to FriendHolder is always 0.
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public class FriendHolder extends RecyclerView.ViewHolder {
            LinearLayout itemClick;
            TextView friend_point, friend_title, friend_choose;
            ImageView friend_miss, friend_icon;

            public FriendHolder(int renderType, View itemView) {
                super(itemView);
                getholder(renderType, itemView);
            }

            /**
             * Only caches view references; the adapter sets visibility and content in
             * onBindViewHolder.
             */
            public void getholder(int renderType, View view) {
                itemClick = (LinearLayout) view.findViewById(R.id.itemClick);
                friend_miss = (ImageView) view.findViewById(R.id.friend_miss);
                friend_icon = (ImageView) view.findViewById(R.id.friend_icon);
                friend_point = (TextView) view.findViewById(R.id.friend_point);
                friend_title = (TextView) view.findViewById(R.id.friend_title);
                friend_choose = (TextView) view.findViewById(R.id.friend_choose);
            }
        }
    }

    /**
     * Ends whichever of the refresh or load-more animations is running, and does nothing when the
     * layout has not been injected.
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
}
