/*
 * Shows one of four lists of the user's records, switched with a TabLayout and loaded page by page
 * from a server endpoint picked by index. Selecting a tab sets index and calls refresh; refresh
 * and load pass an endpoint and page number to the presenter's getList. The answer comes back
 * through getListSuccess, which fills that category's list and puts its adapter on the one
 * RecyclerView. page is shared between these calls: refresh sets it to 1, load adds one, and
 * getListSuccess clears every list when it is 1.
 */
package com.eldero.sunred.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.UrlContract;
import com.eldero.sunred.activities.presenter.UrlPresenter;
import com.eldero.sunred.adapters.LivesAdapter;
import com.eldero.sunred.adapters.RequestsAdapter;
import com.eldero.sunred.adapters.TeamsAdapter;
import com.eldero.sunred.adapters.WorkersAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatesActivity extends BaseActivity<UrlPresenter> implements UrlContract.View,
        View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.tabLayout)
    TabLayout tabLayout;

    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_empty)
    TextView list_empty;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;

    private int index = 0;     //0 我的团队 1 招募申请 2 义工申请 3 租赁申请
    /**
     * Page of the latest request; getListSuccess replaces the rows when it is 1 and appends to
     * them otherwise.
     */
    private int page = 1;
    /**
     * Title strings in index order, so tab position i shows category i.
     */
    private int[] titles = new int[]{R.string.main_table1, R.string.main_table2, R.string.main_table4, R.string.main_table6,};
    TextView last_tname;
    TextView last_tline;

    /**
     * Starts this screen on the given category; values outside 0 to 3 load the same endpoint as 0.
     */
    public static void open(Context context, int index) {
        context.startActivity(new Intent(context, CreatesActivity.class).putExtra("index", index));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, true);
        // The start index is read here; initView selects the matching tab from it.
        index = getIntent().getIntExtra("index", 0);
        initView();
    }

    @Override
    protected void setPresenter() {
        presenter = UrlPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so this is where the first page is requested.
        refresh();
    }

    private void initView() {
        titlebar_left.setOnClickListener(this);

        // 添加titles
        for (int i = 0; i < titles.length; i++) {
            // The tab matching the start index is selected as it is added, before the listener is
            // attached below, so that first selection triggers no request.
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]), i == index);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the indicator to the chosen tab; index is set before refresh so that the
                // request uses the new category.
                tabLayout.setScrollPosition(tab.getPosition(), 0, true);
                index = tab.getPosition();
                refresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // 设置smart
        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Closes the pull indicator at once rather than when the response arrives, then
                // asks for page 1.
                finishRefresh();
                refresh();
            }
        });
        list_smart.setEnableRefresh(true);

        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The footer indicator is closed before the next page is requested.
                finishRefresh();
                load();
            }
        });
        // Switched on only after a response says more pages exist.
        list_smart.setEnableLoadmore(false);

        // 设置列表参数
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
    }

    //0 我的团队 1 招募申请 2 义工申请 3 租赁申请
    private void refresh() {
        // With page back at 1, the coming response replaces all rows.
        page = 1;
        // Any index other than 1, 2 or 3 falls through to the last endpoint.
        if (index == 1) {
            presenter.getList("https://api.app.example/api/agedness_group/index/my_apply_list", page);
        } else if (index == 2) {
            presenter.getList("https://api.app.example/api/love_rent/index/my_volunteer_list", page);
        } else if (index == 3) {
            presenter.getList("https://api.app.example/api/love_rent/index/my_rent_list", page);
        } else {
            presenter.getList("https://api.app.example/api/agedness_group/index/my_publish", page);
        }
    }

    private void load() {
        // Example: after page 1, the first load asks for page 2 and the next for page 3, and each
        // response's rows are appended.
        page++;
        if (index == 1) {
            presenter.getList("https://api.app.example/api/agedness_group/index/my_apply_list", page);
        } else if (index == 2) {
            presenter.getList("https://api.app.example/api/love_rent/index/my_volunteer_list", page);
        } else if (index == 3) {
            presenter.getList("https://api.app.example/api/love_rent/index/my_rent_list", page);
        } else {
            presenter.getList("https://api.app.example/api/agedness_group/index/my_publish", page);
        }
    }

    /**
     * Row lists and adapters per category; an adapter is made on the first response for its
     * category and reused, so later responses only change its list and notify it.
     */
    public ArrayList<JSONObject> teams = new ArrayList<>();
    public ArrayList<JSONObject> requests = new ArrayList<>();
    public ArrayList<JSONObject> workers = new ArrayList<>();
    public ArrayList<JSONObject> lives = new ArrayList<>();
    TeamsAdapter adapter1;
    RequestsAdapter adapter2;
    WorkersAdapter adapter3;
    LivesAdapter adapter4;

    @Override
    public void getListSuccess(JSONObject data) {
        // Null when list is absent or not an array, which gives no rows below.
        JSONArray jarray1 = data.optJSONArray("list");
        // A missing is_end_page reads as false, so load more is turned on.
        list_smart.setEnableLoadmore(!data.optBoolean("is_end_page"));

        // A first page empties all four lists, not only the current one.
        if (page == 1) {
            teams.clear();
            requests.clear();
            workers.clear();
            lives.clear();
        }
        ArrayList<JSONObject> objects = new ArrayList<>();
        // Non-object entries are skipped; a response without a list array yields no rows.
        for (int i = 0; jarray1 != null && i < jarray1.length(); i++) {
            JSONObject jobject = jarray1.optJSONObject(i);
            if (jobject != null) objects.add(jobject);
        }
        // The empty text follows only this response's rows, not rows already shown.
        if (objects.size() > 0) {
            list_empty.setVisibility(View.GONE);
        } else {
            list_empty.setVisibility(View.VISIBLE);
        }

        //0 我的团队 1 招募申请 2 义工申请 3 租赁申请
        if (index == 1) {
            requests.addAll(objects);
            if (adapter2 == null) {
                // The callback lets the adapter ask for page 1 of the current category again.
                adapter2 = new RequestsAdapter(this, requests, new RequestsAdapter.onRefreshData() {
                    @Override
                    public void onRefreshData() {
                        refresh();
                    }
                });
            }
            adapter2.notifyDataSetChanged();
            // The adapter is set on every response, so after a tab switch the RecyclerView shows
            // the current category's adapter.
            list_recycler.setAdapter(adapter2);

        } else if (index == 2) {
            workers.addAll(objects);
            if (adapter3 == null) {
                adapter3 = new WorkersAdapter(this, workers, new WorkersAdapter.onRefreshData() {
                    @Override
                    public void onRefreshData() {
                        refresh();
                    }
                }, false);
            }
            adapter3.notifyDataSetChanged();
            list_recycler.setAdapter(adapter3);

        } else if (index == 3) {
            lives.addAll(objects);
            if (adapter4 == null) {
                adapter4 = new LivesAdapter(this, lives, new LivesAdapter.onRefreshData() {
                    @Override
                    public void onRefreshData() {
                        refresh();
                    }
                }, false);
            }
            adapter4.notifyDataSetChanged();
            list_recycler.setAdapter(adapter4);
        } else {
            teams.addAll(objects);
            if (adapter1 == null) {
                adapter1 = new TeamsAdapter(this, teams, new TeamsAdapter.onRefreshData() {
                    @Override
                    public void onRefreshData() {
                        refresh();
                    }
                }, true);
            }
            adapter1.notifyDataSetChanged();
            list_recycler.setAdapter(adapter1);
        }
    }

    @Override
    public void onClick(View v) {
        InputMethodManager methodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard through the status view's window token before acting on the click.
        methodManager.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        int vid = v.getId();
        // Only the back area closes the screen.
        if (vid == R.id.titlebar_left) {
            finish();
        }
    }

    /**
     * Ends whichever indicator is active; the null check covers a call made before injection.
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


    /**
     * Holds one row's views, found by id when the holder is constructed.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        ImageView avatar;
        TextView button;
        TextView name;
        TextView price;
        TextView top;
        LinearLayout bottom;
        TextView delete;
        TextView pay;

        public MyRecycleHolder(int viewType, View itemView) {
            super(itemView);
            getholder(viewType, itemView);
        }

        public void getholder(int type, View view) {
            itemClick = (LinearLayout) view.findViewById(R.id.itemClick);
            avatar = (ImageView) view.findViewById(R.id.travel_avatar);
            button = (TextView) view.findViewById(R.id.travel_button);
            name = (TextView) view.findViewById(R.id.travel_name);
            price = (TextView) view.findViewById(R.id.travel_price);
            top = (TextView) view.findViewById(R.id.travel_top);
            bottom = (LinearLayout) view.findViewById(R.id.travel_bottom);
            delete = (TextView) view.findViewById(R.id.travel_delete);
            pay = (TextView) view.findViewById(R.id.travel_pay);

            // A new row starts with the button hidden and the top label visible.
            button.setVisibility(View.GONE);
            top.setVisibility(View.VISIBLE);
        }
    }
}
