/*
 * Shows the gifts the user has received as a four-column staggered grid with pull-to-refresh.
 * refresh and load ask the presenter for a page of the received-gift list. getListSuccess copies
 * the returned objects into gifts, which MoreAdapter reads for its count and bindings, and shows
 * or hides the empty message. Load-more is switched off in initView, so requests after the first
 * one in onCreate come from pull-to-refresh.
 */
package com.eldero.sunred.activities;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.eldero.sunred.activities.contract.GiftsContract;
import com.eldero.sunred.activities.presenter.GiftsPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.utils.GlideUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼物列表
 */
public class GiftsActivity extends BaseActivity<GiftsPresenter> implements GiftsContract.View, View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;
    @ViewInject(R.id.list_empty)
    TextView list_empty;

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    MoreAdapter adapter;
    /**
     * One-based page index; refresh resets it to 1 and load increments it before each request.
     */
    private int page = 1;
    /**
     * Backing list for MoreAdapter, rebuilt in full by getListSuccess.
     */
    ArrayList<JSONObject> gifts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the views are set up because initView attaches it to the RecyclerView.
        adapter = new MoreAdapter();
        setContentView(R.layout.activity_message);
        ViewUtils.inject(this);//注解
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        initView();
        refresh();
    }

    @Override
    protected void setPresenter() {
        //实例化并关联 View和Presenter
        presenter = GiftsPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titlebar_text.setText("我的礼物");
        list_empty.setText("您还没有收到礼物");
        titlebar_left.setOnClickListener(this);

        //设置下拉和滑动监听
        list_smart.setEnableHeaderTranslationContent(false);
        // finishRefresh runs before the request, so the pull indicator closes right away rather
        // than when the data arrives.
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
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
        // Load-more stays disabled, so paging past page 1 depends on enabling it here.
        list_smart.setEnableLoadmore(false);

        //设置列表
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        list_recycler.setLayoutManager(layoutManager);
        list_recycler.setAdapter(adapter);
    }

    private void refresh() {
        page = 1;
        presenter.getList("https://api.giftapp.example/api/gift/Index/myRevGiftList", page);
    }

    private void load() {
        page++;
        presenter.getList("https://api.giftapp.example/api/gift/Index/myRevGiftList", page);
    }

    @Override
    public void getListSuccess(JSONArray data) {
        // The list is replaced rather than appended on each response; null entries are skipped so
        // the adapter never binds a null object.
        gifts.clear();
        for (int i = 0; i < data.length(); i++) {
            JSONObject object = data.optJSONObject(i);
            if (object != null) {
                gifts.add(object);
            }
        }
        // The empty text shows only when no usable object came back, which includes an empty
        // array.
        if (gifts.size() > 0) {
            list_empty.setVisibility(View.GONE);
        }else {
            list_empty.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.titlebar_left:
                finish();//结束当前的activity的生命周期
                break;
        }
    }

    /**
     * Stops whichever indicator is active; the null check covers calls made before injection.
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

    // RecyclerView的列表适配器
    public class MoreAdapter extends RecyclerView.Adapter<MoreHolder> {
        @Override
        public MoreHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_list, parent, false);
            return new MoreHolder(viewType, view);
        }

        @Override
        public int getItemCount() {
            return gifts.size();
        }

        @Override
        public void onBindViewHolder(MoreHolder holder, final int position) {
            JSONObject gift = gifts.get(position);
            String gift_id = gift.optString("gift_id");
            // optDouble returns NaN for a missing or non-numeric num, and casting NaN to int gives
            // 0; example: num 3.0 shows ×3, while a missing num shows ×0.
            holder.table_text.setText("×" + (int) gift.optDouble("num"));
            // The cover image is loaded through GlideUtils into the item's image view.
            GlideUtils.setGlide(gift.optString("cover_img"), holder.table_image);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Every item reports view type 0, so the single item_gift_list layout serves the whole
         * grid.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }

    // 列表item的视图
    public class MoreHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;// 布局
        ImageView table_image;// 图片
        TextView table_text;// 内容

        public MoreHolder(int viewType, View view) {
            super(view);
            getholder(viewType, view);
        }

        /**
         * Looks up the three child views once per holder so that binding doesn't repeat
         * findViewById.
         */
        public void getholder(int viewType, View view) {
            itemClick = view.findViewById(R.id.itemClick);
            table_image = view.findViewById(R.id.table_image);
            table_text = view.findViewById(R.id.table_text);
        }
    }
}
