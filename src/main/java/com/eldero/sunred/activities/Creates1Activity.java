/*
 * Shows one of four lists of the user's records, picked from a row of title views built at startup
 * and loaded page by page from a server endpoint chosen by index. refresh and load pass an
 * endpoint and page number to the presenter's getList, and the answer comes back through
 * getListSuccess. That method fills the list for the current index and puts its adapter on the
 * single RecyclerView. index and page are shared state: refresh sets page to 1, load increments
 * it, and getListSuccess reads it to decide whether to clear the lists.
 */
package com.eldero.sunred.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.eldero.sunred.utils.CsUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Creates1Activity extends BaseActivity<UrlPresenter> implements UrlContract.View,
        View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.contact_titles)
    LinearLayout contact_titles;

    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_empty)
    TextView list_empty;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;

    private int index = 0;     //0 我的团队 1 招募申请 2 义工申请 3 租赁申请
    /**
     * Page number of the latest request; while it is 1 the next response replaces the rows instead
     * of appending to them.
     */
    private int page = 1;
    /**
     * String resources in the same order as the index values, so title position i selects category
     * i.
     */
    private int[] titles = new int[]{R.string.main_table1, R.string.main_table2, R.string.main_table4, R.string.main_table6,};
    /**
     * Name and underline views of the highlighted title, kept so a later tap can put them back to
     * the plain style; both stay null if the start index matches no title.
     */
    TextView last_tname;
    TextView last_tline;

    /**
     * Starts this screen on the given category; an index outside 0 to 3 highlights no title and
     * loads the same endpoint as 0.
     */
    public static void open(Context context, int index) {
        context.startActivity(new Intent(context, Creates1Activity.class).putExtra("index", index));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact1);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, true);
        // A missing extra gives 0; it has to be read before initView, which highlights the title
        // matching it.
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
        // Reloads page 1 each time the screen comes to the front, including right after onCreate,
        // so the first load also happens here.
        refresh();
    }

    private void initView() {
        titlebar_left.setOnClickListener(this);

        // 添加titles
        contact_titles.removeAllViews();
        for (int i = 0; i < titles.length; i++) {

            View view = View.inflate(this, R.layout.view_contact_title, null);
            final TextView contact_tname = (TextView) view.findViewById(R.id.contact_tname);
            final TextView contact_tline = (TextView) view.findViewById(R.id.contact_tline);
            contact_tname.setText(titles[i]);

            // The starting title gets the larger accent style and a visible underline; the others
            // use INVISIBLE rather than GONE, so each underline keeps its space and the titles do
            // not shift when the selection moves.
            if (index == i) {
                // setTextSize(float) reads its argument as sp, so the dimension goes through px2sp
                // first.
                contact_tname.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_moresize)));
                contact_tname.setTextColor(CsUtil.getColor(R.color.main_button));
                contact_tline.setVisibility(View.VISIBLE);
                last_tname = contact_tname;
                last_tline = contact_tline;
            } else {
                contact_tname.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_bigsize)));
                contact_tname.setTextColor(CsUtil.getColor(R.color.main_dark));
                contact_tline.setVisibility(View.INVISIBLE);
            }

            // A final copy of the loop counter for the click handler, because the anonymous class
            // cannot capture the changing i.
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Restyling happens only when a different title is tapped: the tapped one gets
                    // the selected style and the one held in last_tname is reset. Example: with
                    // index 0, tapping the third title sets index to 2 and moves last_tname to
                    // that title.
                    if (index != finalI) {
                        contact_tname.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_moresize)));
                        contact_tname.setTextColor(CsUtil.getColor(R.color.main_button));
                        contact_tline.setVisibility(View.VISIBLE);

                        // Null when the start index matched no title.
                        if (last_tname != null) {
                            last_tname.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_bigsize)));
                            last_tname.setTextColor(CsUtil.getColor(R.color.main_dark));
                            last_tline.setVisibility(View.INVISIBLE);
                        }

                        index = finalI;
                        last_tname = contact_tname;
                        last_tline = contact_tline;
                    }
                    // Runs even when the tapped title is already selected, so tapping it again
                    // reloads page 1.
                    refresh();
                }
            });

            contact_titles.addView(view);
        }

        // 设置smart
        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Closes the pull indicator at once rather than when the response arrives, then
                // requests page 1.
                finishRefresh();
                refresh();
            }
        });
        list_smart.setEnableRefresh(true);

        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Same pattern for load more: the footer indicator is stopped, then the next page
                // is requested.
                finishRefresh();
                load();
            }
        });
        // Stays off until a response reports that more pages exist.
        list_smart.setEnableLoadmore(false);

        // 设置列表参数
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
    }

    //0 我的团队 1 招募申请 2 义工申请 3 租赁申请
    private void refresh() {
        // Resetting page makes getListSuccess clear the lists when this response arrives.
        page = 1;
        // Each index maps to one endpoint; any value other than 1, 2 or 3 takes the last branch.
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
        // Example: after refresh page is 1, so the first load asks for page 2 and the second for
        // page 3, and the rows from both are appended.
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
     * One row list per category plus its adapter; each adapter is built on the first response for
     * its category and then kept, so later responses only change the list and notify the adapter.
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
        // optJSONArray gives null when list is absent or not an array; the loop below then adds
        // nothing.
        JSONArray jarray1 = data.optJSONArray("list");
        // optBoolean gives false when is_end_page is absent, so load more is switched on in that
        // case.
        list_smart.setEnableLoadmore(!data.optBoolean("is_end_page"));

        // Page 1 means a fresh load, so all four lists are emptied, not only the one for the
        // current index.
        if (page == 1) {
            teams.clear();
            requests.clear();
            workers.clear();
            lives.clear();
        }
        ArrayList<JSONObject> objects = new ArrayList<>();
        // Entries that are not JSON objects are dropped; a missing list array adds no rows.
        for (int i = 0; jarray1 != null && i < jarray1.length(); i++) {
            JSONObject jobject = jarray1.optJSONObject(i);
            if (jobject != null) objects.add(jobject);
        }
        // The empty message depends only on the rows in this response, not on rows already in the
        // list.
        if (objects.size() > 0) {
            list_empty.setVisibility(View.GONE);
        } else {
            list_empty.setVisibility(View.VISIBLE);
        }

        //0 我的团队 1 招募申请 2 义工申请 3 租赁申请
        if (index == 1) {
            requests.addAll(objects);
            if (adapter2 == null) {
                // The callback lets the adapter ask for page 1 of the current category to be
                // loaded again.
                adapter2 = new RequestsAdapter(this, requests, new RequestsAdapter.onRefreshData() {
                    @Override
                    public void onRefreshData() {
                        refresh();
                    }
                });
            }
            adapter2.notifyDataSetChanged();
            // The adapter is set only when it is not already attached, because the one RecyclerView
            // is shared by all four categories.
            if (list_recycler.getAdapter() != adapter2) list_recycler.setAdapter(adapter2);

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
            if (list_recycler.getAdapter() != adapter3) list_recycler.setAdapter(adapter3);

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
            if (list_recycler.getAdapter() != adapter4) list_recycler.setAdapter(adapter4);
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
            if (list_recycler.getAdapter() != adapter1) list_recycler.setAdapter(adapter1);
        }
    }

    @Override
    public void onClick(View v) {
        InputMethodManager methodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the window token of the status view, which sits in this
        // activity's window.
        methodManager.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        int vid = v.getId();
        // Only the back area closes the screen; any other view passed here only hides the
        // keyboard.
        if (vid == R.id.titlebar_left) {
            finish();
        }
    }

    /**
     * Stops whichever indicator is running, pull to refresh or load more; the null check covers a
     * call made before the views are injected.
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
     * Holds the views of one list row, looked up by id when the holder is constructed.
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

            // Each new row starts with the button hidden and the top label shown, whatever its
            // data.
            button.setVisibility(View.GONE);
            top.setVisibility(View.VISIBLE);
        }
    }
}
