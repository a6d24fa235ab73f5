/*
 * Runs a paged group search whose request combines the typed text, tag ids picked in stored
 * category panels and a chosen city code, and lists the results with an add button per group.
 * Every path that starts a new search (resume, pull-to-refresh, each text change) sets page to 1
 * and calls refresh, which builds the query from the edit text, flowMap and city and hands it to
 * the presenter. The response arrives in getInfoSuccess, which replaces or appends to the shared
 * list, records nextPage and switches load-more on or off for the adapter. Tag clicks only change
 * flowMap, so they take effect at the next refresh.
 */
package com.eldero.sunred.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.cs.textwatcher.EmojiTextWatcher;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.GroupSearchContract;
import com.eldero.sunred.activities.presenter.GroupSearchPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.GlideUtils;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.FlowLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSearchActivity extends BaseActivity<GroupSearchPresenter> implements GroupSearchContract.View, View.OnClickListener {
    /**
     * Views marked with ViewInject stay null until ViewUtils.inject runs in onCreate, so every
     * method that touches them depends on that call having happened.
     */
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;


    @ViewInject(R.id.list_edit)
    EditText list_edit;
    @ViewInject(R.id.list_clear)
    ImageView list_clear;


    @ViewInject(R.id.titlebar_right)
    LinearLayout list_search;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    /**
     * Filter panel holding the tag categories; the filter button shows it and the next click
     * routed to onClick hides it.
     */
    @ViewInject(R.id.search_miss)
    LinearLayout search_miss;
    /**
     * Container that initFlow fills with one title plus one FlowLayout per stored category.
     */
    @ViewInject(R.id.group_mains)
    LinearLayout group_mains;

    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;


    @ViewInject(R.id.group_city)
    TextView group_city;

    /**
     * Result rows shown by SearchAdapter; getInfoSuccess clears it for page 1 and appends for
     * later pages.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    SearchAdapter adapter = new SearchAdapter();
    /**
     * Page sent by refresh; every new-search path sets it to 1 and load-more sets it to nextPage.
     */
    int page = 1;
    /**
     * The page that load-more asks for, set by the last successful response.
     */
    int nextPage = 2;
    /**
     * City code sent with each request; it stays "0" until onActivityResult stores the code chosen
     * in ChooseCityToActivity.
     */
    String city = "0";


    /**
     * Selected tag ids keyed by category name. Each value is the same list object its click
     * listeners mutate, so removals show here without another put, and a list emptied by
     * deselecting stays in the map but adds nothing to the query.
     */
    Map<String, ArrayList<String>> flowMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(GroupSearchActivity.this, false);

        initView();
        // The categories are read once per activity instance, so selections survive onResume and
        // only reset when the activity is created again.
        initFlow();
    }

    @Override
    protected void setPresenter() {
        presenter = GroupSearchPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen requests data again from the first page with the current key, tags and city.
        page = 1;
        refresh();
    }


    private void initView() {
        list_edit.setHint("输入群ID或者群名称");
        titlebar_rightt.setText("筛选");
        titlebar_rightt.setVisibility(View.VISIBLE);

        titlebar_left.setOnClickListener(this);
        list_clear.setOnClickListener(this);
        list_search.setOnClickListener(this);
        group_city.setOnClickListener(this);
        search_miss.setOnClickListener(this);

        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Closes the pull animation straight away, before the request is sent, instead of
                // waiting for the response.
                finishRefresh();
                page = 1;
                refresh();
            }
        });
        list_smart.setEnableRefresh(true);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                finishRefresh();
                // Asks for the page after the last successful response; if load-more fires again
                // before that response arrives, the same page is requested again because nextPage
                // has not moved.
                page = nextPage;
                refresh();
            }
        });
        // Load-more starts off and is turned on only by a response that does not mark the end
        // page.
        list_smart.setEnableLoadmore(false);

        list_recycler.setLayoutManager(new LinearLayoutManager(GroupSearchActivity.this));
        list_recycler.setAdapter(adapter);

        // Every edit, including the one made by the clear button, restarts the search from page 1.
        list_edit.addTextChangedListener(new AvatarTextWatcher(list_edit));
    }


    //标签赋值
    private void initFlow() {
        group_mains.removeAllViews();
        // Categories come from a JSON array string saved in shared preferences; an empty value
        // leaves the panel empty, and malformed JSON stops the loop, keeping any categories added
        // before the error.
        String SORT = SharedpUtil.getString(KeyBean.use_old, "");
        if (!TextUtils.isEmpty(SORT)) {
            try {
                JSONArray array = new JSONArray(SORT);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    String name = object.optString("name");
                    JSONArray son_list = object.optJSONArray("son_list");
                    View view = View.inflate(GroupSearchActivity.this, R.layout.item_flow_create, null);
                    TextView flow_title = (TextView) view.findViewById(R.id.flow_title);
                    FlowLayout flow_flow = (FlowLayout) view.findViewById(R.id.flow_flow);
                    flow_title.setText(name);
                    // The category name is stored as the FlowLayout tag so setFlow can key flowMap
                    // by it and apply the per-category limit.
                    flow_flow.setTag(name);
                    setFlow(flow_flow, son_list);
                    group_mains.addView(view);
                }
            } catch (JSONException e) {

            }
        }
    }

    //  标签赋值点击
    public void setFlow(FlowLayout layout, JSONArray array) {
        layout.removeAllViews();
        String tags = (String) layout.getTag();
        // Selected ids for this category only, shared by every tag view listener created in this
        // loop.
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            final String id = object.optString("id");
            View inflate = View.inflate(GroupSearchActivity.this, R.layout.item_flow, null);
            final TextView textView = (TextView) inflate.findViewById(R.id.textView);
            textView.setText(object.optString("name"));

            textView.setOnClickListener(new View.OnClickListener() {//点击事件
                @Override
                public void onClick(View v) {
                    // A second click on a selected tag deselects it and restores the dark text
                    // colour.
                    if (ids.contains(id)) {
                        ids.remove(id);
                        textView.setSelected(false);
                        textView.setTextColor(CsUtil.getColor(R.color.main_dark));
                    } else {
                        // The category titled 文化 allows one selection and every other category
                        // three; for example, with three ids chosen, a fourth click shows a toast
                        // and changes nothing.
                        if ("文化".equals(tags)) {
                            if (ids.size() >= 1) {
                                showToast("最多选择一个标签");
                                return;
                            }
                        } else if (ids.size() >= 3) {
                            showToast("最多选择三个标签");
                            return;
                        }
                        ids.add(id);
                        textView.setSelected(true);
                        textView.setTextColor(CsUtil.getColor(android.R.color.white));

                        // Putting the same list again changes nothing; the first put links the
                        // category to the list that later removals edit in place.
                        flowMap.put(tags, ids);
                    }
                }
            });
            layout.addView(inflate);
        }
    }

    @Override
    public void addSuccess() {
    }

    public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyRecycleHolder> {
        @Override
        public int getItemViewType(int position) {
            // All rows use the single item_friend_title layout.
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_title, parent, false);
            return new MyRecycleHolder(viewType, inflate);
        }

        public class MyRecycleHolder extends RecyclerView.ViewHolder {
            LinearLayout itemClick;
            TextView friend_top;
            ImageView friend_icon;
            TextView friend_title;
            TextView friend_choose;
            ImageView friend_miss;
            TextView friend_point;
            TextView friend_button;

            public MyRecycleHolder(int viewType, View itemView) {
                super(itemView);
                getholder(viewType, itemView);
            }

            public void getholder(int viewType, View v) {
                itemClick = (LinearLayout) v.findViewById(R.id.itemClick);
                friend_top = (TextView) v.findViewById(R.id.friend_top);
                friend_miss = (ImageView) v.findViewById(R.id.friend_miss);
                friend_icon = (ImageView) v.findViewById(R.id.friend_icon);
                friend_point = (TextView) v.findViewById(R.id.friend_point);
                friend_title = (TextView) v.findViewById(R.id.friend_title);
                friend_choose = (TextView) v.findViewById(R.id.friend_choose);
                friend_button = (TextView) v.findViewById(R.id.friend_button);

                // These two views of the shared row layout are not used for group results, so they
                // stay hidden.
                friend_miss.setVisibility(View.GONE);
                friend_choose.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            final JSONObject object = list.get(position);
            //  赋值
            GlideUtils.setRadius(object.optString("cover_img"), holder.friend_icon);
            holder.friend_title.setText(object.optString("name"));


            holder.friend_button.setVisibility(View.VISIBLE);
            holder.friend_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.add(object.optString("group_id"));
                }
            });
        }
    }

    /*请求数据*/
    @Override
    public void getInfoSuccess(JSONObject object) {
        // This local array shadows the field; this.list is the adapter's data.
        JSONArray list = object.optJSONArray("list");
        // A missing is_end_page reads as false, which leaves load-more enabled.
        list_smart.setEnableLoadmore(!object.optBoolean("is_end_page"));
        // Page 1 replaces the rows and later pages append; if the response has no list array, page
        // 1 still ends with an empty screen.
        if (page == 1)
            this.list.clear();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject optJSONObject = list.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the row count can be lower than
            // the array length.
            if (optJSONObject != null) {
                this.list.add(optJSONObject);
            }
        }
        adapter.notifyDataSetChanged();
        // Every successful response records the following page, so the next load-more asks for it.
        nextPage = page + 1;
    }


    public void refresh() {
        // A blank or whitespace-only key is sent as an empty string.
        String key = list_edit.getText().toString().trim();

        if (TextUtils.isEmpty(key)) {
            key = "";
        }

        // 拼接 字符串
        String tag = "";
        // Joins every selected id across categories into one comma list; for example {A:[3,7],
        // B:[12]} gives "3,7,12" or "12,3,7", since HashMap iteration order is not fixed.
        Set<String> strings = flowMap.keySet();
        // 遍历集合, 和集合获取值
        for (String key1 : strings) {
            ArrayList<String> values = flowMap.get(key1);
            for (int i = 0; i < values.size(); i++) {
                if (TextUtils.isEmpty(tag)) {
                    tag = values.get(i);
                } else {
                    tag += "," + values.get(i);
                }
            }
        }

        // The request uses the current page. Callers that start a new search set page to 1 before
        // calling, and load-more sets it to the page after the last success.
        presenter.getInfo("https://api.appserver.example/api/group/index/index", key, tag, city, page);
    }


    /*点击事件*/
    @Override
    public void onClick(View view) {
        // Any click through this listener first hides the keyboard and closes the filter panel if
        // it is open; for the filter button the panel is then opened again below.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);

        if (search_miss.isShown()) {
            search_miss.setVisibility(View.GONE);
        }
        Intent intent;

        switch (view.getId()) {
            case R.id.titlebar_left:
                finish();
                break;

            case R.id.list_clear:
                // Clearing the text fires the watcher, which also hides the icon and reruns the
                // search with an empty key.
                list_edit.setText("");
                list_clear.setVisibility(View.GONE);
                break;


            case R.id.group_city:
                intent = new Intent(GroupSearchActivity.this, ChooseCityToActivity.class);
                intent.putExtra("city", group_city.getText().toString().trim());
                // The displayed city name goes along as the city extra; the choice comes back
                // through onActivityResult.
                startActivityForResult(intent, 1234);
                break;

            case R.id.titlebar_right:
                search_miss.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1237 is handled, whatever the requestCode; other results, such as a
        // cancel, keep the previous city. Here "code" becomes the value sent to the server and
        // "city" the label. Android delivers this result before onResume, so the refresh there
        // already uses the new city.
        if (resultCode == 1237) {
            String id = data.getStringExtra("code");
            String city = data.getStringExtra("city");
            this.city = id;
            group_city.setText(city);
        }
    }


    /**
     * Ends whichever of the refresh header or load-more footer is animating; it does nothing when
     * the layout is null or neither is running.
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

    /*搜索监听*/
    public class AvatarTextWatcher extends EmojiTextWatcher {
        public AvatarTextWatcher(EditText editText) {
            super(editText);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);
            // The clear icon is shown only while there is text to clear.
            if (editable.length() > 0) {
                list_clear.setVisibility(View.VISIBLE);
            } else {
                list_clear.setVisibility(View.GONE);
            }
            // Each text change sends a new request from page 1, so typing a word sends one request
            // per change.
            page = 1;
            refresh();
        }
    }
}
