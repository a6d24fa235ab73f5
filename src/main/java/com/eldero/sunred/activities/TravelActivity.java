/*
 * Shows a paged list of travel entries that TravelPresenter loads into a RecyclerView, with
 * pull-to-refresh and load-more. The page field links the steps: refresh() resets it to 1, and
 * load-more increments it before it asks the presenter. getTravelListSuccess clears the rows for
 * page 1 and appends them for later pages. It also turns load-more off when the server sends
 * "is_end_page". The adapter is created on the first response and wraps the same list. Its
 * callback calls refresh(), and onResume reloads from page 1 each time the screen comes to the
 * front.
 */
package com.eldero.sunred.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.TravelContract;
import com.eldero.sunred.activities.presenter.TravelPresenter;
import com.eldero.sunred.adapters.TravelAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelActivity extends BaseActivity<TravelPresenter> implements TravelContract.View,View.OnClickListener {

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    TravelAdapter adapter;
    String title;

    /**
     * These are the rows the adapter shows. The list is shared with the adapter and changed in
     * place, so notifyDataSetChanged is enough to redraw it.
     */
    private ArrayList<JSONObject> list = new ArrayList<JSONObject>();
    /**
     * Holds the 1-based page of the latest request. It starts at 1, load-more increments it and
     * refresh() sets it back to 1.
     */
    private int page = 1;

    private int red = 0xffED151F;
    private int tranR = 0xED151F & 0x00ffffff | 0x00 << 24;
    private int white = 0xffffffff;
    private int tranW = 0xffffff & 0x00ffffff | 0x00 << 24;
    private int colorR = 0xED151F;
    private int colorW = 0xffffff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this,false);
        initView();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected void setPresenter() {
        presenter = TravelPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show after onCreate and again on every return to this screen, so the
        // list is always rebuilt from page 1.
        refresh();
    }

    private void initView() {
        title = getIntent().getStringExtra("title");
        // The "title" extra is stored, but the title bar always shows this fixed text.
        titlebar_text.setText("出境游");

        titlebar_left.setOnClickListener(this);

        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Stops the refresh or load indicator straight away, before the request is sent,
                // so the spinner does not wait for the response.
                finishRefresh();
                refresh();
            }
        });
        list_smart.setEnableRefresh(true);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                finishRefresh();
                // For example, with page 1 shown, a load-more asks for page 2. A later
                // pull-to-refresh calls refresh(), which resets page to 1.
                page++;
                presenter.getTravelList(page);
            }
        });
        list_smart.setEnableLoadmore(true);
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
    }

    private void refresh() {
        page = 1;
        presenter.getTravelList(page);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (v.getId()){
            case R.id.titlebar_left:
                finish();
                break;
        }
    }

    /**
     * Checks each state first, so calling this when the layout is idle, or when it is null, does
     * nothing.
     */
    public void finishRefresh() {
        if (list_smart != null){
            if (list_smart.isRefreshing()){
                list_smart.finishRefresh();
            }
            if (list_smart.isLoading()){
                list_smart.finishLoadmore();
            }
        }
    }

    @Override
    public void getTravelListSuccess(JSONObject jsonObject, JSONArray jsonArray) {
        JSONArray array = jsonObject.optJSONArray("list");
        // If "is_end_page" is true, load-more is switched off. A missing field reads as false, so
        // load-more stays on.
        boolean isEndPage = jsonObject.optBoolean("is_end_page");
        list_smart.setEnableLoadmore(!isEndPage);
        // Page 1 replaces the old rows and later pages add to them. For example, 10 rows followed
        // by 10 more on page 2 gives 20 rows.
        if (page == 1) {
            list.clear();
        }
        // A missing "list" field adds no rows. Null entries in the array are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null){
                list.add(object);
            }
        }
        // The adapter is built once, on the first response. Later responses reuse it over the same
        // list object.
        if (adapter == null){
            adapter = new TravelAdapter(TravelActivity.this, list, new TravelAdapter.onRefreshData() {
                @Override
                public void onRefreshData() {
                    // The adapter can ask for a full reload from page 1 through this callback.
                    refresh();
                }
            });
            list_recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

}
