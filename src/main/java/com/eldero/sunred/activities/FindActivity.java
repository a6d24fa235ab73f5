/*
 * Runs a people-finding screen with three tabs and a nine-row filter panel, and shows paged
 * results from FindPresenter in a single three-column grid. Tab 0 and tab 1 keep their pages in
 * list1 and list2. Tab 2 opens the filter panel. Its choices live in keys and are saved to and
 * restored from SharedpUtil. A reply to a filtered query fills list3 and switches to a fourth view
 * (isLeft 3) that also shows an ad banner. refresh and load send a page request for the current
 * view, and the presenter answers through one of the three success methods; each method updates
 * its cache and end flag and then calls showView, which copies the active cache into list and
 * rebinds the grid. The callbacks read the shared page field to choose between replacing and
 * appending, so page must still hold the page of the request being answered.
 */
package com.eldero.sunred.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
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
import com.eldero.hyphenate.entity.CityBean;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.FindContract;
import com.eldero.sunred.activities.presenter.FindPresenter;
import com.eldero.sunred.adapters.FindAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.beans.OccuPationBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.AgeRangeSeekBar;
import com.eldero.sunred.views.FlowLayout;
import com.eldero.sunred.views.ImageBanner;
import com.eldero.sunred.views.SanJiaoView;
import com.eldero.sunred.views.dialog.PerfectDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FindContract.View so the presenter can deliver replies here, and handles every click
 * itself in onClick.
 */
public class FindActivity extends BaseActivity<FindPresenter> implements FindContract.View, View.OnClickListener {

    /**
     * ViewUtils.inject in onCreate fills all of these fields, so none of them may be used before
     * that call.
     */
    @ViewInject(R.id.find_cha)
    ImageView find_cha;
    @ViewInject(R.id.find_edit)
    EditText find_edit;
    @ViewInject(R.id.find_miss)
    LinearLayout find_miss;
    @ViewInject(R.id.find_over)
    TextView find_over;
    @ViewInject(R.id.find_recycler)
    RecyclerView find_recycler;
    @ViewInject(R.id.find_reset)
    TextView find_reset;
    @ViewInject(R.id.find_search)
    TextView find_search;
    @ViewInject(R.id.find_searchll)
    LinearLayout find_searchll;
    @ViewInject(R.id.list_clear)
    ImageView list_clear;
    @ViewInject(R.id.list_empty)
    TextView list_empty;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.live_image)
    ImageBanner live_image;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.tabLayout)
    TabLayout tabLayout;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    /**
     * Built in initView around the list field, which showView refills before it notifies this
     * adapter.
     */
    FindAdapter adapter1;
    /**
     * City label of the filter row whose picker was opened last. It stays null until a city row is
     * tapped, and onActivityResult checks for that.
     */
    TextView cityView;
    /**
     * Holds the rows the grid currently shows; showView clears it and copies one of the three
     * caches into it.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    /**
     * list1, list2 and list3 cache the pages loaded for views 0, 1 and 3, so switching tabs can
     * redraw without a new request.
     */
    private ArrayList<JSONObject> list1 = new ArrayList<>();
    private ArrayList<JSONObject> list2 = new ArrayList<>();
    private ArrayList<JSONObject> list3 = new ArrayList<>();
    /**
     * Binds the filter rows in find_recycler, one row per titles entry.
     */
    TagAdapter adapter = new TagAdapter();
    /**
     * Read by the success callbacks: a value of 1 makes them clear their cache before adding, and
     * any other value makes them append.
     */
    private int page = 1;
    /**
     * Index 0 serves view 0 and index 1 serves view 1. Index 2 is shared by the filter view 2 and
     * the result view 3.
     */
    private int[] pages = {1, 1, 1};
    /**
     * Copied from each reply's is_end_page. showView turns load-more off for a view whose flag is
     * true.
     */
    private boolean isEnd1 = false, isEnd2 = false, isEnd3 = false;
    /**
     * Current view: 0 and 1 are the first two tabs, 2 is the filter panel and 3 is the filtered
     * result grid.
     */
    public int isLeft = 0;
    /**
     * Stays -1 until a success callback runs. The find_cha button returns to this view, or closes
     * the screen while it is still -1.
     */
    public int lastLeft = -1;
    public Gson gson = new Gson();
    /**
     * Index i labels filter row i and matches keys[i].
     */
    private String[] titles = {"性别", "年龄", "星座", "属相", "最高学历", "职业", "常住城市", "家乡", "范围"};
    private String[] title = {"社交推荐", "找熟人", "找生人"};
    //性别,年龄,星座,属相,学历,职业,常住,家乡,范围
    private String[] keys = {"0", AgeRangeSeekBar.smallAge+"-"+AgeRangeSeekBar.bigAge, "0", "0", "0", "0", "0", "0", "0"};

    /**
     * Option lists for the tag rows. initInfo fills them on a background thread.
     */
    private ArrayList<OccuPationBean.SonListBean> use_sex = new ArrayList<>();
    private ArrayList<OccuPationBean.SonListBean> use_star= new ArrayList<>();
    private ArrayList<OccuPationBean.SonListBean> use_zodiac= new ArrayList<>();
    private ArrayList<OccuPationBean.SonListBean> use_study= new ArrayList<>();
    private ArrayList<OccuPationBean.SonListBean> use_work= new ArrayList<>();
    private ArrayList<OccuPationBean.SonListBean> use_city= new ArrayList<>();
    private ArrayList<OccuPationBean.SonListBean> use_faraway = new ArrayList<>();
    /**
     * City entries that the city rows use to turn the code stored in keys back into a name.
     */
    private ArrayList<CityBean> shengList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        // Must run before any of the injected views is touched below.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this,true);
        // Starting tab taken from the intent, 0 if absent. It is also the tab that initView
        // selects.
        isLeft = getIntent().getIntExtra("index",0);
        initInfo();
        initView();
        initKeys();
        // Needed here because initView selects the starting tab before it adds the tab listener,
        // so that first selection never reaches onTabSelected.
        showView();
        // The filter panel only shows local choices, so it needs no request at start.
        if(isLeft!=2){
            refresh();
        }

    }
    @Override
    protected void setPresenter() {
        presenter = FindPresenter.getPresenter();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reply from the city picker, which carries the chosen code and display name.
        if(resultCode==1237){
            String code = data.getStringExtra("code");
            String info = data.getStringExtra("city");
            if(cityView!=null) {
                // pos is 6 or 7, set by the city row that opened the picker, so the code lands in
                // the matching filter slot.
                keys[pos] = code;
                cityView.setText(info);
            }
        }
    }

    /**
     * Fills the option lists off the main thread. Each block has its own try, so one missing or
     * bad entry does not stop the rest.
     */
    public void initInfo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    OccuPationBean.SonListBean bean = new OccuPationBean.SonListBean();
                    // The range row has this one choice besides the entry add0 puts first.
                    bean.setId("5000");
                    bean.setName("5km以内");
                    use_faraway.add(bean);
                }catch (Exception e){}
                try {
                    OccuPationBean.SonListBean bean = new OccuPationBean.SonListBean();
                    bean.setId("1");
                    bean.setName("男");
                    OccuPationBean.SonListBean bean1 = new OccuPationBean.SonListBean();
                    bean1.setId("2");
                    bean1.setName("女");
                    use_sex.add(bean);
                    use_sex.add(bean1);
                }catch (Exception e){}
                try{
                    // An empty stored string leaves the list empty, and then the row shows only
                    // the entry from add0.
                    String use = SharedpUtil.getString(KeyBean.use_star,"");
                    if(!TextUtils.isEmpty(use)){
                        use_star=gson.fromJson(use, new TypeToken<List<OccuPationBean.SonListBean>>() {}.getType());
                    }
                }catch (Exception e){}
                try{
                    String use = SharedpUtil.getString(KeyBean.use_zodiac,"");
                    if(!TextUtils.isEmpty(use)){
                        use_zodiac=gson.fromJson(use, new TypeToken<List<OccuPationBean.SonListBean>>() {}.getType());
                    }
                }catch (Exception e){}
                try {
                    String use = SharedpUtil.getString(KeyBean.use_study,"");
                    if(!TextUtils.isEmpty(use)){
                        use_study=gson.fromJson(use, new TypeToken<List<OccuPationBean.SonListBean>>() {}.getType());
                    }
                }catch (Exception e){}
                try {
                    // The stored list holds groups, and each group's son_list is appended. Two
                    // groups with 3 and 2 children give 5 tags.
                    String s = SharedpUtil.getString(KeyBean.use_work, "");
                    if (!TextUtils.isEmpty(s)) {
                        List<OccuPationBean> list = gson.fromJson(s, new TypeToken<List<OccuPationBean>>() {}.getType());
                        for (int i = 0; i < list.size(); i++) {
                            use_work.addAll(list.get(i).getSon_list());
                        }
                    }
                }catch (Exception e){}
                try{
                    String use = SharedpUtil.getString(KeyBean.use_city,"");
                    if(!TextUtils.isEmpty(use)){
                        use_city=gson.fromJson(use, new TypeToken<List<OccuPationBean.SonListBean>>() {}.getType());
                    }
                }catch (Exception e){}
            }
        }).start();
    }
    private void initView() {
        // Reads the same use_city text as initInfo, but as CityBean entries for the picker labels.
        String shengjsonString = SharedpUtil.getString(KeyBean.use_city, "");
        try {
            shengList.addAll(gson.fromJson(shengjsonString, new TypeToken<ArrayList<CityBean>>() {}.getType()));
            // The entry put first has id "0", so a city key still at its default "0" shows this
            // entry's name. If the stored text is empty or cannot be parsed, the catch skips this
            // step as well.
            CityBean cityBean=new CityBean();
            cityBean.setId("0");
            cityBean.setLetter("#");
            cityBean.setName("不限");
            cityBean.setSon_list(new ArrayList<>());
            shengList.add(0,cityBean);
        }catch (Exception e){}
        titlebar_left.setOnClickListener(this);
        find_search.setOnClickListener(this);
        find_miss.setOnClickListener(this);
        find_cha.setOnClickListener(this);
        find_reset.setOnClickListener(this);
        find_over.setOnClickListener(this);
        list_clear.setOnClickListener(this);

        for (int i = 0; i < title.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(title[i]));
        }
        // Selected before the listener is added, so this selection fires no callback.
        tabLayout.getTabAt(isLeft).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabLayout.setScrollPosition(tab.getPosition(), 0f, true);
                // Tab positions are 0 to 2, so a tab always selects view 0, 1 or 2. View 3 is
                // reached only through getRipeSuccess.
                isLeft = tab.getPosition();
                switch (isLeft) {
                    case 0:
                        // An empty cache means no page has arrived yet, so page 1 is requested;
                        // otherwise the cached rows are redrawn with no network call.
                        if (list1.size() < 1) {
                            refresh();
                        }else showView();
                        break;
                    case 1:
                        if (list2.size() < 1) {
                            refresh();
                        }else showView();
                        break;
                    case 2:
                        // The filter panel uses the current keys and sends nothing until find_over
                        // is tapped.
                        showView();
                        break;
                    case 3:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.i("Find", "onTabUnselected~~~~~~~~" + tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.i("Find", "onTabReselected~~~~~~~~" + tab.getPosition());
                // Tapping the filter tab again while the results show (view 3) reopens the panel
                // without going through onTabSelected.
                isLeft = tab.getPosition();
                if (isLeft == 2) {
                    find_miss.setVisibility(View.VISIBLE);
                }
            }
        });
        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Closes the header at once instead of waiting for the reply, then requests page 1
                // of the current view.
                finishRefresh();
                refresh();
            }
        });
        list_smart.setEnableRefresh(true);
        // Load-more stays off until showView turns it on from the end flag of the active view.
        list_smart.setEnableLoadmore(false);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                finishRefresh();
                load();
            }
        });
        // The callback lets FindAdapter ask for page 1 of the current view again.
        list_recycler.setLayoutManager(new GridLayoutManager(this, 3));
        adapter1 = new FindAdapter(this, list,new FindAdapter.onRefreshData() {
            @Override
            public void onRefreshData() {
                refresh();
            }
        });
        list_recycler.setAdapter(adapter1);
        find_recycler.setLayoutManager(new LinearLayoutManager(this));
        find_recycler.setAdapter(adapter);

        // Shows or hides the clear button as the search text changes.
        find_edit.addTextChangedListener(new AvatarTextWatcher(find_edit));
        String advert = SharedpUtil.getString(KeyBean.advert_find, "");
        if(!TextUtils.isEmpty(advert)){
            try {
                // Kept final so the click listener can read each entry's url later.
                final JSONArray array = new JSONArray(advert);
                // This local list holds only picture urls and hides the field of the same name
                // inside this block.
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        String pic = object.optString("pic");
                        object.optString("url");
                        list.add(pic);
                    }
                }
                if (list.size() > 0) {
                    live_image.setPoinstPosition(0);
                    live_image.setImagesUrl(list);
                }
                live_image.setOnItemClickListener(new ImageBanner.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Guards the index, because the banner position indexes the raw array.
                        if(array.length()>position){
                            startActivity(new Intent(FindActivity.this, WebActivity.class)
                                    .putExtra("webview", 1).putExtra("webviewtitle", "详情")
                                    .putExtra("webviewurl", array.optJSONObject(position).optString("url")));
                        }
                    }
                });
            } catch (JSONException e) {
            }
        }
    }

    private void showView() {
        // Hides the optional parts first, so each branch only turns on what its view needs.
        find_searchll.setVisibility(View.GONE);
        find_miss.setVisibility(View.GONE);
        list_empty.setVisibility(View.GONE);
        // For view 2 the list stays empty, so the grid behind the filter panel is blank.
        list.clear();
        if(isLeft==0){
            list.addAll(list1);
            live_image.setVisibility(View.GONE);
            list_smart.setEnableLoadmore(!isEnd1);
        }else if(isLeft==1){
            find_searchll.setVisibility(View.VISIBLE);
            list.addAll(list2);
            live_image.setVisibility(View.GONE);
            list_smart.setEnableLoadmore(!isEnd2);
            // Only view 1 (the search tab) shows the empty hint when it has no rows.
            if(list2.size()<1){
                list_empty.setVisibility(View.VISIBLE);
            }
        }else if(isLeft==2){
            adapter.notifyDataSetChanged();
            find_miss.setVisibility(View.VISIBLE);
        }else if(isLeft==3){
            list.addAll(list3);
            live_image.setVisibility(View.VISIBLE);
            list_smart.setEnableLoadmore(!isEnd3);
        }
        adapter1.notifyDataSetChanged();
    }

    /**
     * Each query keeps its own page count in pages, and views 2 and 3 share the filter count.
     * page holds the count of the last request sent.
     */
    private void refresh() {
        // Setting the counter back to 1 makes the success callback replace its cache instead of
        // appending to it.
        page = pages[Math.min(isLeft, 2)] = 1;
        if (isLeft == 0) {
            presenter.getRecommend(page);
        } else if (isLeft == 1) {
            // The trimmed search text goes with every page-1 request, even when it is empty.
            String trim = find_edit.getText().toString().trim();
            presenter.getRaw(page, trim);
        } else if (isLeft == 2) {
            presenter.getRipe(page, keys);
        }
    }

    private void load() {
        // The counter goes up before the request. If pages[1] is 1, page becomes 2, and the same
        // count is used when that reply arrives.
        page = ++pages[Math.min(isLeft, 2)];
        if (isLeft == 0) {
            presenter.getRecommend(page);
        } else if (isLeft == 1) {
            String trim = find_edit.getText().toString().trim();
            if (!TextUtils.isEmpty(trim))
                presenter.getRaw(page, trim);
        } else if (isLeft == 3 || isLeft == 2) presenter.getRipe(page, keys);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, before the click is dispatched.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left://返回
                finish();
                break;
            case R.id.find_search:
                refresh();
                break;
            case R.id.find_cha:
                // Goes back to the view that last received data. If no reply has arrived yet, the
                // screen closes.
                if (lastLeft != -1) {
                    isLeft = lastLeft;
                    showView();
                } else finish();
                break;
            case R.id.find_reset:
                // Only changes the choices in memory. They reach storage when find_over is tapped.
                keys = new String[]{"0",  AgeRangeSeekBar.smallAge+"-"+AgeRangeSeekBar.bigAge, "0", "0", "0", "0", "0", "0", "0"};
                adapter.notifyDataSetChanged();
                break;
            case R.id.find_over:
                // Saves the choices first, so the next start restores them, then asks for page 1
                // of the filtered query.
                find_miss.setVisibility(View.GONE);
                saveKeys();
                refresh();
                break;
            case R.id.list_clear:
                // Emptying the text also fires the watcher, which hides the button too.
                find_edit.setText("");
                list_clear.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Joins keys with commas in index order. The defaults with age 18-60 would give
     * "0,18-60,0,0,0,0,0,0,0".
     */
    public void saveKeys() {
        String json = "";
        for (int i = 0; i < keys.length; i++) {
            if (TextUtils.isEmpty(json)) {
                json = keys[i];
            } else json = json + "," + keys[i];
        }
        SharedpUtil.putString("find_keys", json);
    }

    /**
     * Restores keys from the saved string. If the string has fewer than nine parts, or any part is
     * empty, the defaults are used instead; parts beyond nine are ignored.
     */
    public void initKeys() {
        String json = SharedpUtil.getString("find_keys", "");
        if (!TextUtils.isEmpty(json)) {
            String[] split = json.split(",");
            loop:
            for (int i = 0; i < keys.length; i++) {
                // String.split drops trailing empty parts, so a saved string with empty final
                // slots comes back short and falls into the reset branch.
                if (split.length > i) {
                    if (TextUtils.isEmpty(split[i])) {
                        keys = new String[]{"0", AgeRangeSeekBar.smallAge+"-"+AgeRangeSeekBar.bigAge, "0", "0", "0", "0", "0", "0", "0"};
                        break loop;
                    }
                    keys[i] = split[i];
                } else {
                    keys = new String[]{"0", AgeRangeSeekBar.smallAge+"-"+AgeRangeSeekBar.bigAge, "0", "0", "0", "0", "0", "0", "0"};
                    break loop;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 停止加载或者刷新
     */
    public void finishRefresh() {
        // Each state is checked on its own, so a refresh header and a load-more footer that are
        // both open are both closed.
        if(list_smart!=null){
            if(list_smart.isRefreshing()){
                list_smart.finishRefresh();
            }
            if(list_smart.isLoading()){
                list_smart.finishLoadmore();
            }
        }
    }

    @Override
    public void getRecommendSuccess(JSONObject o) {
        // No "list" in the reply adds nothing. page 1 replaces the cache, and later pages append.
        JSONArray array = o.optJSONArray("list");
        // optBoolean gives false when the key is missing, so load-more stays enabled.
        isEnd1 = o.optBoolean("is_end_page");
        if (page == 1) {
            list1.clear();
        }
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            list1.add(object);
        }
        // From now on, the find_cha button returns to this list.
        lastLeft = 0;
        showView();
    }

    /**
     * Works like getRecommendSuccess, but fills list2 for the search tab.
     */
    @Override
    public void getRawSuccess(JSONObject o) {
        JSONArray array = o.optJSONArray("list");
        isEnd2 = o.optBoolean("is_end_page");
        if (page == 1) {
            list2.clear();
        }
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            list2.add(object);
        }
        lastLeft = 1;
        showView();
    }

    /**
     * Handles replies for both the filter query and paging in view 3, and fills list3.
     */
    @Override
    public void getRipeSuccess(JSONObject o) {
        JSONArray array = o.optJSONArray("list");
        isEnd3 = o.optBoolean("is_end_page");
        if (page == 1) {
            list3.clear();
        }
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            list3.add(object);
        }
        // With no rows, isLeft is left unchanged. The dialog button sets view 2 again and reopens
        // the filter panel so the user can change the choices.
        if(list3.size()==0){
            PerfectDialog.Builder builder = new PerfectDialog.Builder(this);
            builder.setTitle("抱歉，没有找到符合条件的人，请改变筛选条件重新操作。");
            builder.create().show();
            builder.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isLeft = 2;
                    find_miss.setVisibility(View.VISIBLE);
                }
            });
        }else{
            // Rows exist, so the result grid (view 3) is shown. find_cha then returns to the
            // filter panel (view 2).
            lastLeft = 2;
            isLeft = 3;
        }
        showView();
    }

    /**
     * Each row is a single layout that shows exactly one editor: an age slider, a city picker or a
     * tag flow, chosen by the row position.
     */
    public class TagAdapter extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flow_list, parent, false);
            MyRecycleHolder myRecycleHolder = new MyRecycleHolder(viewType, inflate);
            return myRecycleHolder;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            // One row per filter title, nine in total.
            return titles.length;
        }

        @Override
        public void onBindViewHolder(final MyRecycleHolder holder, final int position) {
            holder.title.setText(titles[position]);
            // Holders are recycled, so every editor is hidden and the old tags are removed before
            // this row turns its own editor on.
            holder.flow.removeAllViews();
            holder.seek.setVisibility(View.GONE);
            holder.flow.setVisibility(View.GONE);
            holder.cityll.setVisibility(View.GONE);
            holder.des.setText("");
            if (position == 1) {
                // keys[1] must be two integers joined by "-". For "25-30", des shows "25-30". A
                // max equal to bigAge gets a "+" suffix, and the full range shows "全部".
                String[] split = keys[position].split("-");
                int min = Integer.parseInt(split[0]);
                int max = Integer.parseInt(split[1]);
                if (min == AgeRangeSeekBar.smallAge && max == AgeRangeSeekBar.bigAge) {
                    holder.des.setText("全部");
                } else {
                    if (max == AgeRangeSeekBar.bigAge) {
                        holder.des.setText(min + "-" + max+"+");
                    } else {
                        holder.des.setText(min + "-" + max);
                    }
                }
                holder.seek.setRange(min, max);
                holder.seek.setVisibility(View.VISIBLE);
                // Each slider move writes the range back to keys[1] in the same "min-max" form
                // that the binding above parses.
                holder.seek.setOnRangeListener(new AgeRangeSeekBar.onRangeListener() {
                    @Override
                    public void onRange(float min1, float max1) {
                        int min = (int) min1;
                        int max = (int) max1;
                        if (min == AgeRangeSeekBar.smallAge && max == AgeRangeSeekBar.bigAge) {
                            holder.des.setText("全部");
                        } else {
                            if (max == AgeRangeSeekBar.bigAge) {
                                holder.des.setText(min + "-" + max+"+");
                            } else {
                                holder.des.setText(min + "-" + max);
                            }
                        }
                        keys[position] = min + "-" + max;
                    }
                });
            }else if (position == 6||position == 7) {
                holder.cityll.setVisibility(View.VISIBLE);
                for (int i = 0; i < shengList.size(); i++) {
                    String id = shengList.get(i).getId();
                    String name = shengList.get(i).getName();
                    if(keys[position].equals(id)){
                        holder.city.setText(name);
                    }
                }
                holder.cityll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembers the row and its label, because onActivityResult needs both to
                        // store the picked code and show its name.
                        pos = position;
                        cityView = holder.city;
                        startActivityForResult(new Intent(FindActivity.this, ChooseCityActivity.class)
                                .putExtra("isCanZore",true)
                                .putExtra("city", holder.city.getText().toString().trim() ), 1234);
                    }
                });
            } else {
                holder.flow.setVisibility(View.VISIBLE);
                // Rows 0, 2, 3, 4, 5 and 8 take their tags from the matching option list. add0
                // then puts the id "0" entry first.
                ArrayList<OccuPationBean.SonListBean> bean1 = new ArrayList<>();
                if(position==0){
                    bean1.addAll(use_sex);
                }else if(position==2){
                    bean1.addAll(use_star);
                }else if(position==3){
                    bean1.addAll(use_zodiac);
                }else if(position==4){
                    bean1.addAll(use_study);
                }else if(position==5){
                    bean1.addAll(use_work);
                }else if(position==8){
                    bean1.addAll(use_faraway);
                }
                add0(bean1);
                for (int i = 0; i < bean1.size(); i++) {
                    OccuPationBean.SonListBean bean = bean1.get(i);
                    View vv = View.inflate(FindActivity.this, R.layout.item_flow, null);
                    TextView textView = (TextView) vv.findViewById(R.id.textView);
                    textView.setText(bean.getName());
                    textView.setTag(bean.getId());
                    String[] split = keys[position].split("-");
                    // Tapping a tag that is not selected stores its id in keys[position]. A
                    // selected tag ignores taps, so a choice is changed by picking another tag.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!textView.isSelected()){
                                textView.setSelected(true);
                                textView.setTextColor(CsUtil.getColor(android.R.color.white));
                                keys[position] = (String) textView.getTag();
                                // Rebinding all rows redraws this flow, so the tag that was
                                // selected before loses its highlight.
                                notifyDataSetChanged();
                            }
                        }
                    });
                    // A tag is highlighted when its id equals the stored key. With the default
                    // "0", the entry that add0 put first is highlighted.
                    if(keys[position].equals(textView.getTag())) {
                        textView.setSelected(true);
                        textView.setTextColor(CsUtil.getColor(android.R.color.white));
                    }else{
                        textView.setSelected(false);
                        textView.setTextColor(CsUtil.getColor(R.color.main_dark));
                    }
                    holder.flow.addView(vv);
                }
            }
        }
    }
    /**
     * Row index (6 or 7) of the city picker that is open, read in onActivityResult.
     */
    int pos = 0;
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick,cityll;
        TextView title, des,city;
        FlowLayout flow;
        SanJiaoView sanjiao;
        AgeRangeSeekBar seek;
        /**
         * Looks up the row's views once, when the holder is created, so binding does no lookups.
         */
        public MyRecycleHolder(int viewType, View itemView) {
            super(itemView);
            getholder(viewType, itemView);
        }

        public void getholder(int viewType, View view) {
            itemClick = (LinearLayout) view.findViewById(R.id.itemClick);
            title = (TextView) view.findViewById(R.id.flow_top);
            des = (TextView) view.findViewById(R.id.flow_info);
            flow = (FlowLayout) view.findViewById(R.id.flow_ll);
            seek = (AgeRangeSeekBar) view.findViewById(R.id.flow_seek);
            cityll = (LinearLayout) view.findViewById(R.id.flow_cityll);
            city = (TextView) view.findViewById(R.id.flow_city);
            sanjiao = (SanJiaoView) view.findViewById(R.id.flow_sanjiao);
            // Every row's indicator is set the same way once, when the holder is created.
            sanjiao.setUpDown(false);
        }
    }

    /**
     * Adds clear-button handling on top of EmojiTextWatcher's own text handling, which runs first.
     */
    public class AvatarTextWatcher extends EmojiTextWatcher {

        public AvatarTextWatcher(EditText editText) {
            super(editText);
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            if (s.length() > 0) {
                list_clear.setVisibility(View.VISIBLE);
            } else list_clear.setVisibility(View.GONE);
        }
    }

    /**
     * Puts an id "0" entry at index 0 of the list it is given. use_sex with ids 1 and 2 becomes
     * ids 0, 1, 2, so a sex key of "0" selects this first entry.
     */
    public void add0(ArrayList<OccuPationBean.SonListBean> list){
        try {
            OccuPationBean.SonListBean bean = new OccuPationBean.SonListBean();
            bean.setId("0");
            bean.setName("不限");
            list.add(0, bean);
        }catch (Exception e){}
    }
}
