/*
 * Drives the home screen: a RecyclerView whose first row is a header with a six-item category grid
 * and three tab links, followed by rows of up to three recommended users. refresh(), run on every
 * resume, asks the presenter for page 1, and loadData() asks for the next page.
 * getRecommendSuccess() then replaces or extends the shared list and redraws the adapter. The
 * header's views are stored in fragment fields when its holder is created. Binding code and a
 * scroll listener read those fields, and the listener shows a pinned copy of the tabs once they
 * scroll past.
 */
package com.eldero.sunred.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.FindActivity;
import com.eldero.sunred.activities.LivesActivity;
import com.eldero.sunred.activities.OldsActivity;
import com.eldero.sunred.activities.RequestsActivity;
import com.eldero.sunred.activities.TeamsActivity;
import com.eldero.sunred.activities.TravelActivity;
import com.eldero.sunred.activities.UserInfoActivity;
import com.eldero.sunred.activities.WorkerActivity;
import com.eldero.sunred.app.BaseFragment;
import com.eldero.sunred.fragments.contract.MainContract;
import com.eldero.sunred.fragments.presenter.MainPresenter;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.InfoUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//主页
public class MainFragment extends BaseFragment<MainPresenter> implements MainContract.View, View.OnClickListener {
    /**
     * Inflated once and kept across view re-creation, so the same view objects are returned each
     * time.
     */
    private View layout;
    TextView titlebar_text, titlebar_line;
    ImageView titlebar_lefti;
    private LinearLayout main_top, main_top1, main_top2, main_top3;
    private LinearLayout main_title, main_title1, main_title2, main_title3;
    private GridView main_table;
    private int[] images = {R.mipmap.icon_main1, R.mipmap.icon_main2, R.mipmap.icon_main3, R.mipmap.icon_main4, R.mipmap.icon_main5, R.mipmap.icon_main6};
    private int wwhh;
    private int[] dess = {R.string.main_table1, R.string.main_table2, R.string.main_table3, R.string.main_table4, R.string.main_table5, R.string.main_table6,};
    private MainTableAdatper tableAdatper = new MainTableAdatper();
    RecyclerView main_recycler;
    private FindAdapter adapter = new FindAdapter();
    /**
     * Flat list of recommended users from all loaded pages; the adapter folds it into rows of
     * three.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    //加载更多
    private int page = 1;
    /**
     * Set from each response: true while the server reports more pages. Static, so it is shared by
     * every instance and readable without a fragment reference.
     */
    public static boolean isLoadMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view must be detached from its previous parent first, because adding a view
        // that still has a parent throws IllegalStateException.
        if (layout == null) {
            layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_main, null);
        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) parent.removeView(layout);
        }
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation and looks the views up again inside the cached layout.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 each time the fragment resumes, so returning to it drops any later
        // pages from the list.
        refresh();
    }

    private void initView() {

        wwhh = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Screen width in pixels minus 80, split into three; e.g. a 1080 px wide display gives
        // (1080 - 80) / 3 = 333.
        wwhh = (wwhh - 80) / 3;

        titlebar_text = (TextView) layout.findViewById(R.id.titlebar_text);
        titlebar_line = (TextView) layout.findViewById(R.id.titlebar_line);
        titlebar_lefti = (ImageView) layout.findViewById(R.id.titlebar_lefti);
        titlebar_text.setTextColor(CsUtil.getColor(android.R.color.white));
        titlebar_text.setText(CsUtil.getString(R.string.app_name));
        titlebar_line.setVisibility(View.GONE);
        titlebar_lefti.setVisibility(View.GONE);

        main_top = (LinearLayout) layout.findViewById(R.id.main_top);
        main_top1 = (LinearLayout) layout.findViewById(R.id.main_top1);
        main_top2 = (LinearLayout) layout.findViewById(R.id.main_top2);
        main_top3 = (LinearLayout) layout.findViewById(R.id.main_top3);

        main_recycler = (RecyclerView) layout.findViewById(R.id.main_recycler);
        main_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        main_recycler.setAdapter(adapter);

        main_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private int hight;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // At the very top the running total is reset to zero, which removes any drift from
                // summed dy values. Elsewhere each scroll's dy is added, so hight approximates how
                // far the list has scrolled.
                if (!recyclerView.canScrollVertically(-1)) {
                    hight = 0;
                } else {
                    hight += dy;
                }

                // main_title stays null until the header's holder has been created. Once the
                // scrolled distance exceeds the tab row's top offset inside the header, the pinned
                // copy main_top is shown, and scrolling back above it hides it again.
                if (main_title != null) {
                    if (hight > main_title.getTop()) {
                        main_top.setVisibility(View.VISIBLE);
                    } else {
                        main_top.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    //刷新
    public void refresh() {
        // Resetting page to 1 makes the response handler clear the list before adding.
        page = 1;
        presenter.getRecommend(page);
    }

    //加载更多
    public void loadData() {
        // The page is advanced before the request, so the handler appends, because page is no
        // longer 1.
        page++;
        presenter.getRecommend(page);
    }

    @Override
    protected void setPresenter() {
        presenter = MainPresenter.getPresenter();
    }

    @Override
    public void showToastText(String des) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Grid adapter for the categories: position n pairs images[n] with dess[n], so both arrays
     * must keep the same length and order. getView inflates a new item on every call instead of
     * reusing convertView.
     */
    public class MainTableAdatper extends BaseAdapter {

        @Override
        public int getCount() {
            return dess.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_table_grid, parent, false);
            ImageView table_image = (ImageView) view.findViewById(R.id.table_image);
            TextView table_text = (TextView) view.findViewById(R.id.table_text);
            table_image.setImageResource(images[position]);
            table_text.setText(dess[position]);
            return view;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each time the fragment is shown again after being hidden, the list jumps back to the
            // header.
            main_recycler.scrollToPosition(0);
        }
    }

    public class FindAdapter extends RecyclerView.Adapter<FindAdapter.MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_main, parent, false);
                return new MyRecycleHolder(viewType, view);
            } else {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_main_list, parent, false);
                return new MyRecycleHolder(viewType, view);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Row 0 is the header; every other row holds up to three users.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            // One header row plus one row per started group of three users. E.g. 0 users gives 1,
            // 6 users gives 6 / 3 + 1 = 3, and 7 users gives 7 / 3 + 2 = 4, with one user in the
            // last row.
            if (list.size() % 3 == 0) {
                return (list.size() / 3) + 1;
            } else {
                return (list.size() / 3) + 2;
            }
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            if (position == 0) {
                // The grid and tab views used here are fragment fields set in getholder() when
                // this holder was created, not fields of holder. RecyclerView creates a holder
                // before binding it, so they are set by now. The listeners are attached again on
                // every bind of row 0.
                main_table.setNumColumns(3);
                main_table.setAdapter(tableAdatper);
                main_table.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The grid position picks both the title passed as the "title" extra and
                        // the activity to open; positions 0 to 5 match the six entries of dess.
                        String title = CsUtil.getString(dess[position]);
                        if (position == 0) {//组队会友
                            startActivity(new Intent(getActivity(), TeamsActivity.class).putExtra("title", title));
                        } else if (position == 1) {//饭局聚谈
                            startActivity(new Intent(getActivity(), RequestsActivity.class).putExtra("title", title));
                        } else if (position == 2) {//旅游报团
                            startActivity(new Intent(getActivity(), TravelActivity.class).putExtra("title", title));
                        } else if (position == 3) {//用工找人
                            startActivity(new Intent(getActivity(), WorkerActivity.class).putExtra("title", title));
                        } else if (position == 4) {//陪老公益
                            startActivity(new Intent(getActivity(), OldsActivity.class).putExtra("title", title));
                        } else if (position == 5) {//生活互助
                            startActivity(new Intent(getActivity(), LivesActivity.class).putExtra("title", title));
                        }
                    }
                });
                // The header's tab row and its pinned copy main_top both open FindActivity with
                // index 0, 1 or 2, so either row leads to the same tab.
                main_title1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), FindActivity.class).putExtra("index", 0));
                    }
                });
                main_title2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), FindActivity.class).putExtra("index", 1));
                    }
                });
                main_title3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), FindActivity.class).putExtra("index", 2));
                    }
                });
                main_top1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), FindActivity.class).putExtra("index", 0));
                    }
                });
                main_top2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), FindActivity.class).putExtra("index", 1));
                    }
                });
                main_top3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), FindActivity.class).putExtra("index", 2));
                    }
                });
            } else {
                // Row position p shows list entries (p - 1) * 3 to (p - 1) * 3 + 2. E.g. position
                // 3 with 7 users covers indices 6, 7 and 8; only index 6 exists, so the first slot
                // is filled and the other two stay hidden.
                int index = (position - 1) * 3;

                // Slots are reset first because a recycled holder may still show another row's
                // users. INVISIBLE rather than GONE keeps the empty slots' space, so a partial
                // last row stays aligned with the full rows.
                holder.main_ll1.setVisibility(View.INVISIBLE);
                holder.main_ll2.setVisibility(View.INVISIBLE);
                holder.main_ll3.setVisibility(View.INVISIBLE);
                if (index < list.size()) {
                    setData(list.get(index), holder.main_ll1,
                            holder.avatar1, holder.name1, holder.sex1);
                    holder.main_ll1.setVisibility(View.VISIBLE);
                }

                index = index + 1;
                if (index < list.size()) {
                    setData(list.get(index), holder.main_ll2,
                            holder.avatar2, holder.name2, holder.sex2);
                    holder.main_ll2.setVisibility(View.VISIBLE);
                }

                index = index + 1;
                if (index < list.size()) {
                    setData(list.get(index), holder.main_ll3,
                            holder.avatar3, holder.name3, holder.sex3);
                    holder.main_ll3.setVisibility(View.VISIBLE);
                }
            }
        }

        public void setData(JSONObject object, final LinearLayout container, ImageView avatar, TextView name, TextView sex) {
            // optString returns an empty string for a missing key, so an entry without an id or
            // nickname still binds.
            final String id = object.optString("id");
            final String user_nickname = object.optString("user_nickname");

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A hidden slot keeps the listener from its last user; checking isShown()
                    // makes taps on an INVISIBLE slot do nothing.
                    if (container.isShown()) {
                        UserInfoActivity.open(getActivity(), id, user_nickname);
                    }
                }
            });

            // The avatar and name views go to InfoUtils along with the user's id; this adapter
            // never fills them itself.
            InfoUtils.setUserInfo(getActivity(), id, avatar, name, false);
            sex.setText(object.optString("age"));
            // The sex view shows the age, and its selected state is true for any sex value other
            // than "1", a missing value included, so the two cases can be styled apart.
            sex.setSelected(!"1".equals(object.optString("sex")));
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public class MyRecycleHolder extends RecyclerView.ViewHolder {
            LinearLayout itemClick;
            LinearLayout main_ll1, main_ll2, main_ll3;
            ImageView avatar1, avatar2, avatar3;
            TextView name1, name2, name3;
            TextView sex1, sex2, sex3;

            public MyRecycleHolder(int type, View itemView) {
                super(itemView);
                getholder(type, itemView);
            }

            /**
             * For the header type the views go into the fragment's fields, which the scroll
             * listener and the row-0 binding read. For user rows they go into this holder's own
             * fields.
             */
            public void getholder(int type, View itemView) {
                if (type == 0) {
                    main_title = (LinearLayout) itemView.findViewById(R.id.main_title);
                    main_title1 = (LinearLayout) itemView.findViewById(R.id.main_title1);
                    main_title2 = (LinearLayout) itemView.findViewById(R.id.main_title2);
                    main_title3 = (LinearLayout) itemView.findViewById(R.id.main_title3);

                    main_table = (GridView) itemView.findViewById(R.id.main_table);
                } else {
                    itemClick = (LinearLayout) itemView.findViewById(R.id.itemClick);

                    main_ll1 = (LinearLayout) itemView.findViewById(R.id.main_ll1);
                    main_ll2 = (LinearLayout) itemView.findViewById(R.id.main_ll2);
                    main_ll3 = (LinearLayout) itemView.findViewById(R.id.main_ll3);

                    avatar1 = (ImageView) itemView.findViewById(R.id.main_avatar1);
                    avatar2 = (ImageView) itemView.findViewById(R.id.main_avatar2);
                    avatar3 = (ImageView) itemView.findViewById(R.id.main_avatar3);

                    name1 = (TextView) itemView.findViewById(R.id.main_name1);
                    name2 = (TextView) itemView.findViewById(R.id.main_name2);
                    name3 = (TextView) itemView.findViewById(R.id.main_name3);

                    sex1 = (TextView) itemView.findViewById(R.id.main_sex1);
                    sex2 = (TextView) itemView.findViewById(R.id.main_sex2);
                    sex3 = (TextView) itemView.findViewById(R.id.main_sex3);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void getRecommendSuccess(JSONObject obj) {
        JSONArray arr = obj.optJSONArray("list");

        /**
         * 是否 加载更多
         * true 不加载更多 false 加载更多
         */
        boolean is_end_page = obj.optBoolean("is_end_page");
        // A missing is_end_page reads as false, so isLoadMore becomes true.
        isLoadMore = !is_end_page;

        // A first-page response replaces the list; any later page is appended after the entries
        // already loaded.
        if (page == 1) list.clear();
        // A response without "list" adds no entries.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject object = arr.optJSONObject(i);
            // Entries that are not JSON objects come back as null from optJSONObject and are
            // skipped, so every list element is a JSONObject.
            if (object != null) list.add(object);
        }
        // Redraws every row, the header included, since the row count and the grouping into threes
        // depend on the whole list.
        adapter.notifyDataSetChanged();
    }
}
