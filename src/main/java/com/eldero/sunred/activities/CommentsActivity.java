/*
 * Shows the signed-in user's own comments in a paged list with pull-to-refresh and load-more.
 * refresh and load set the page number and request the same endpoint through the presenter.
 * getListSuccess either replaces or appends rows, and enables load-more while the server reports
 * more pages. MoreAdapter binds each row, taking avatar and name from the stored user id and the
 * other fields from the comment JSON.
 */
package com.eldero.sunred.activities;

import android.content.Context;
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
import com.eldero.sunred.activities.contract.UrlContract;
import com.eldero.sunred.activities.presenter.UrlPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.DateTimeUtil;
import com.eldero.sunred.utils.InfoUtils;
import com.eldero.sunred.utils.SharedpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的评论
 */
public class CommentsActivity extends BaseActivity<UrlPresenter> implements UrlContract.View, View.OnClickListener {

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;
    @ViewInject(R.id.list_empty)
    TextView list_empty;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    /**
     * One-based page number. refresh resets it to 1 and load increments it before the request, so
     * getListSuccess can tell from page == 1 whether to replace the list.
     */
    private int page = 1;//当前页
    /**
     * Rows from every page fetched so far, in server order; getListSuccess fills it and
     * MoreAdapter reads it.
     */
    ArrayList<JSONObject> list = new ArrayList<>();
    MoreAdapter adapter = new MoreAdapter();

    @Override
    protected void setPresenter() {
        presenter = UrlPresenter.getPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        initView();
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titlebar_text.setText("我的评论");
        list_empty.setText("您还没有发出评论");
        titlebar_left.setOnClickListener(this);
        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Stops the spinner right away rather than waiting for the response, so the
                // gesture ends before the request is sent.
                finishRefresh();
                refresh();
            }
        });
        list_smart.setEnableRefresh(true);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                finishRefresh();
                load();
            }
        });
        // Load-more starts off and is turned on only by a response whose is_end_page is false.
        list_smart.setEnableLoadmore(false);
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        list_recycler.setAdapter(adapter);

    }

    private void refresh() {
        page = 1;
        // Both refresh and load call the same endpoint; only the page number differs.
        presenter.getList("https://api.app.example/api/dynamic/index/get_my_comment", page);
    }

    private void load() {
        page++;
        presenter.getList("https://api.app.example/api/dynamic/index/get_my_comment", page);
    }

    @Override
    public void getListSuccess(JSONObject data) {
        JSONArray data_ = data.optJSONArray("list");
        // For example, is_end_page true disables further loading, while a missing flag reads as
        // false and keeps loading enabled.
        list_smart.setEnableLoadmore(!data.optBoolean("is_end_page"));
        // 第一页时替换旧数据
        if (page == 1)
            list.clear();
        // A missing list array or null entries are skipped, so an empty reply for page 1 clears
        // the list and shows the empty text.
        for (int i = 0; data_ != null && i < data_.length(); i++) {
            JSONObject object = data_.optJSONObject(i);
            if (object != null)
                list.add(object);
        }
        if (list.size() > 0)
            list_empty.setVisibility(View.GONE);
        else
            list_empty.setVisibility(View.VISIBLE);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }
    }

    /**
     * Ends whichever of refresh or load-more is active; it does nothing when the layout is not
     * injected or neither is running.
     */
    public void finishRefresh() {
        if (list_smart != null) {
            if (list_smart.isRefreshing())
                list_smart.finishRefresh();
            if (list_smart.isLoading())
                list_smart.finishLoadmore();
        }
    }

    public class MoreAdapter extends RecyclerView.Adapter<MoreHolder> {

        @Override
        public MoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_list, parent, false);
            MoreHolder holder = new MoreHolder(viewType, view);
            return holder;
        }

        @Override
        public void onBindViewHolder(MoreHolder holder, int position) {
            JSONObject data = list.get(position);
            data.optString("id");
            // Avatar and name come from the logged-in user's stored id rather than from the
            // comment, so every row shows the same user.
            String id = SharedpUtil.getString(KeyBean.id, "");
            String content = data.optString("content");
            String add_time = data.optString("add_time");

            InfoUtils.setUserInfo(CommentsActivity.this, id, holder.comment_image, holder.comment_name, false);
            // The sex view is selected for any value other than "1", including a missing one. For
            // example, "1" leaves it unselected and "2" selects it.
            holder.comment_sex.setSelected(!"1".equals(data.optString("sex")));
            holder.comment_sex.setText(data.optString("age"));
            // add_time is shown formatted as a yyyy-MM-dd date.
            holder.comment_time.setText(DateTimeUtil.parseToString(add_time, "yyyy-MM-dd"));
            holder.comment_content.setText(content);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            // There is one view type for all rows, so onCreateViewHolder always inflates
            // item_comment_list.
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }


    public class MoreHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        TextView comment_title;
        LinearLayout comment_comments;
        ImageView comment_image;
        TextView comment_name;
        TextView comment_sex;
        TextView comment_time;
        TextView comment_content;

        public MoreHolder(int viewType, View itemView) {
            super(itemView);
            getholder(viewType, itemView);
        }

        /**
         * Looks up every view of the row once, when the holder is created, so binding reuses them;
         * viewType is not used here.
         */
        public void getholder(int viewType, View itemView) {
            itemClick = (LinearLayout) itemView.findViewById(R.id.itemClick);
            comment_title = (TextView) itemView.findViewById(R.id.comment_title);

            comment_image = (ImageView) itemView.findViewById(R.id.comment_image);
            comment_name = (TextView) itemView.findViewById(R.id.comment_name);
            comment_sex = (TextView) itemView.findViewById(R.id.comment_sex);
            comment_time = (TextView) itemView.findViewById(R.id.comment_time);
            comment_content = (TextView) itemView.findViewById(R.id.comment_content);
            comment_comments = (LinearLayout) itemView.findViewById(R.id.comment_comments);
        }
    }

}
