/*
 * Shows a paged list of articles filtered by a category chosen from a row of tabs. On creation it
 * asks the presenter for the categories. getTypeSuccess stores them, selects the first one, draws
 * the tabs and loads page 1. Pull-to-refresh resets to page 1 and load-more asks for the next
 * page. getListSuccess replaces the rows on page 1, appends them otherwise, and turns load-more
 * off once the server reports the last page. Tapping a row opens its view_url in WebActivity.
 */
package com.eldero.sunred.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.eldero.sunred.activities.contract.OldsContract;
import com.eldero.sunred.activities.presenter.OldsPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.GlideUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OldsActivity extends BaseActivity<OldsPresenter> implements OldsContract.View, View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.old_tops)
    LinearLayout old_tops;
    @ViewInject(R.id.list_empty)
    TextView list_empty;
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;
    /**
     * 1-based page counter shared by refresh, load-more and getListSuccess. When it equals 1, the
     * next result replaces the list instead of extending it.
     */
    private int page = 1;
    String title;
    /**
     * Id of the selected category. It holds "0" until categories arrive and is compared with each
     * tab's tag to decide which tab is highlighted.
     */
    String type = "0";
    private ArrayList<JSONObject> types = new ArrayList<>();
    private ArrayList<JSONObject> list = new ArrayList<>();

    /**
     * The adapter reads list directly, so every change to list must be followed by
     * notifyDataSetChanged.
     */
    OldsAdapter adapter = new OldsAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_olds);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        initView();

        initData();
    }

    @Override
    protected void setPresenter() {
        presenter = OldsPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        title = getIntent().getStringExtra("title");
        titlebar_text.setText(title);
        titlebar_left.setOnClickListener(this);


        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Stops the spinner immediately instead of waiting for the response, then reloads
                // from page 1.
                finishRefresh();
                refresh();
            }
        });
        list_smart.setEnableRefresh(true);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                finishRefresh();
                // The page is advanced before the request, so getListSuccess sees a page above 1
                // and appends the rows. For example, load-more after the first page requests page
                // 2.
                page++;
                presenter.getList(page, type);
            }
        });
        list_smart.setEnableLoadmore(true);

        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        list_recycler.setAdapter(adapter);
    }

    private void initData() {
        presenter.getType();
    }

    /**
     * Resetting to page 1 makes the next getListSuccess clear the list before adding rows.
     */
    private void refresh() {
        page = 1;
        presenter.getList(page, type);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }
    }

    /**
     * Rebuilds every tab from types each time it is called. Tapping an unselected tab changes
     * type, reloads from page 1 and redraws the tabs so the highlight moves. Tapping the selected
     * tab does nothing.
     */
    public void showType() {
        old_tops.removeAllViews();
        for (int i = 0; i < types.size(); i++) {
            final JSONObject jsonObject = types.get(i);
            View view = View.inflate(OldsActivity.this, R.layout.item_flow, null);
            final TextView textView = view.findViewById(R.id.textView);
            textView.setText(jsonObject.optString("name"));
            // The category id is kept in the tag; both the click handler and the highlight check
            // below read it from there.
            textView.setTag(jsonObject.optString("id"));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!textView.isSelected()) {
                        type = (String) textView.getTag();
                        refresh();
                        showType();
                    }
                }
            });
            // The selected tab gets white text; the others use main_dark.
            if (type.equals(textView.getTag())) {
                textView.setSelected(true);
                textView.setTextColor(CsUtil.getColor(android.R.color.white));
            } else {
                textView.setSelected(false);
                textView.setTextColor(CsUtil.getColor(R.color.main_dark));
            }
            old_tops.addView(view);
        }
    }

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
     * Null entries are skipped. With an empty array, type keeps its current value ("0" on first
     * load) and the list still loads for it.
     */
    @Override
    public void getTypeSuccess(JSONArray array) {
        types.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            if (jsonObject != null) {
                types.add(jsonObject);
            }
        }
        if (types.size() > 0) {
            type = types.get(0).optString("id");
        }

        showType();
        refresh();
    }

    @Override
    public void getListSuccess(JSONObject object) {
        JSONArray array = object.optJSONArray("list");
        boolean isend = object.optBoolean("is_end_page");
        // Load-more stays enabled only while is_end_page is false; a missing key counts as false.
        list_smart.setEnableLoadmore(!isend);
        if (page == 1) {
            list.clear();
        }
        // A missing "list" array adds nothing, so page 1 shows an empty list and later pages leave
        // the rows unchanged.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            if (jsonObject != null) {
                list.add(jsonObject);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public class OldsAdapter extends RecyclerView.Adapter<OldsAdapter.MyRecycleHolder> {
        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_old_list, parent, false);
            MyRecycleHolder holder = new MyRecycleHolder(viewType, view);
            return holder;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            JSONObject newsInfo = list.get(position);
            // Captured as final so the row's click listener opens the same address this position
            // was bound with.
            final String url = newsInfo.optString("view_url");

            GlideUtils.setRadius(newsInfo.optString("cover_img"), holder.news_avatar);
            holder.news_title.setText(newsInfo.optString("title"));
            holder.news_msg.setText(newsInfo.optString("description"));

            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OldsActivity.this, WebActivity.class)
                            .putExtra("webview", 1)
                            .putExtra("webviewtitle", "详情")
                            .putExtra("webviewurl", url));
                }
            });
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public class MyRecycleHolder extends RecyclerView.ViewHolder {
            LinearLayout itemClick;
            ImageView news_avatar;
            TextView news_title, news_msg;

            public MyRecycleHolder(int viewType, View itemView) {
                super(itemView);
                getholder(viewType, itemView);
            }

            /**
             * Looks up the row views once per holder, so binding only has to set their values.
             */
            public void getholder(int viewType, View view) {
                itemClick = view.findViewById(R.id.itemClick);
                news_avatar = view.findViewById(R.id.news_avatar);
                news_title = view.findViewById(R.id.news_title);
                news_msg = view.findViewById(R.id.news_msg);
            }

        }
    }
}
