/*
 * Shows a paged news list on a screen whose layout is inflated once and reused. Each time the view
 * is created, the title bar and RecyclerView are set up and page 1 is requested through
 * OldPresenter. The presenter answers through getNewsSuccess: page 1 replaces the list and later
 * pages append to it. A single adapter wraps that same list and is re-notified after every page.
 * The adapter's refresh callback reloads from page 1.
 */
package com.eldero.sunred.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.ShareDialog;
import com.eldero.sunred.adapters.OldNewsAdapter;
import com.eldero.sunred.app.BaseFragment;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.fragments.contract.OldContract;
import com.eldero.sunred.fragments.presenter.OldPresenter;
import com.eldero.sunred.utils.CsUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OldFragment extends BaseFragment<OldPresenter> implements OldContract.View, View.OnClickListener {
    /**
     * Static, so it is shared by every instance; it is set from each response's "is_end_page"
     * flag.
     */
    public static boolean isLoadMore;
    OldNewsAdapter adapter;
    private View layout;
    RecyclerView list_recycler;
    LinearLayout old_share;
    /**
     * 1-based page number. refresh resets it to 1 and load increments it before requesting.
     * getNewsSuccess reads it to decide whether to clear the list.
     */
    private int page = 1;
    /**
     * The same list instance is passed to the adapter, so mutating it and calling
     * notifyDataSetChanged is how new rows appear.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    LinearLayout titlebar_left;
    TextView titlebar_text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse the already inflated layout, detaching it from its previous parent
        if (layout == null) {
            layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_old, null);
        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // Because this runs on every view creation, returning to the reused layout reloads page 1.
        refresh();
    }

    @Override
    protected void setPresenter() {
        this.presenter = OldPresenter.getPresenter();
    }

    private void initView() {
        this.titlebar_left = (LinearLayout) this.layout.findViewById(R.id.titlebar_left);
        this.titlebar_text = (TextView) this.layout.findViewById(R.id.titlebar_text);
        this.list_recycler = (RecyclerView) this.layout.findViewById(R.id.list_recycler);
        old_share = (LinearLayout) this.layout.findViewById(R.id.old_share);
        old_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ShareDialog.class));
            }
        });
        this.titlebar_text.setTextColor(CsUtil.getColor(android.R.color.white));
        this.titlebar_text.setText(CsUtil.getString(R.string.app_name));
        this.titlebar_left.setVisibility(View.GONE);
        this.list_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (KeyBean.getLoginState()) {
            old_share.setVisibility(View.GONE);
        } else {
            old_share.setVisibility(View.GONE);
        }
    }

    public void refresh() {
        this.page = 1;
        this.presenter.getNews(this.page);
    }

    public void load() {
        this.page++;
        this.presenter.getNews(this.page);
    }

    @Override
    public void onClick(View view) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.titlebar_text.getWindowToken(), 0);
        view.getId();
    }

    @Override
    public void getNewsSuccess(JSONObject data) {
        // If "list" is missing, optJSONArray returns null and the loop below adds nothing.
        JSONArray newsArray = data.optJSONArray("list");
        // A missing key reads as false, so isLoadMore becomes true. For example, is_end_page true
        // gives isLoadMore false.
        isLoadMore = !data.optBoolean("is_end_page");
        // A page-1 response replaces the rows; any other page, e.g. 2 after load(), appends after
        // the existing rows.
        if (this.page == 1) {
            this.list.clear();
        }
        for (int i = 0; newsArray != null && i < newsArray.length(); i++) {
            JSONObject item = newsArray.optJSONObject(i);
            // Array entries that are not JSON objects are skipped instead of being added as null
            // rows.
            if (item != null) {
                this.list.add(item);
            }
        }
        // The adapter is built only once; later responses reuse it, because it already holds the
        // list that was just updated.
        if (this.adapter == null) {
            this.adapter = new OldNewsAdapter(getActivity(), this.list, new OldNewsAdapter.onRefreshData() {

                @Override
                public void onRefreshData() {
                    OldFragment.this.refresh();
                }
            });
            this.list_recycler.setAdapter(this.adapter);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void showToastText(String text) {
    }
}
