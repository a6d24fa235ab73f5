/*
 * Lets the user pick a city from the table stored as JSON under KeyBean.use_city and, when that
 * city has sub-entries, one of those too. Each outer row is an expansion panel that holds a nested
 * list built by CityItemAdapter from the city's son_list. Opening or closing a panel records that
 * city in code, n and np and clears any sub-choice, and a tap in a nested list reports vn and vid
 * through onItemClick. map holds each letter's first row for the sidebar jump, and the scroll
 * listener highlights the letter of the top row. Confirm returns result code 1237 with either the
 * city and the sub-entry together, or the city alone when it has no sub-entries.
 */
package com.eldero.sunred.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.hyphenate.adapter.CityItemAdapter;
import com.eldero.hyphenate.entity.CityBean;
import com.eldero.sunred.R;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.utils.ToastUtil;
import com.eldero.sunred.views.CsSidebar;
import com.eldero.sunred.views.ExpansionLayout;
import com.eldero.sunred.views.ExpansionLayoutCollection;
import com.eldero.sunred.views.SideBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class ChooseCityToActivity extends BaseActivity implements View.OnClickListener, SideBar.OnTouchingLetterChangedListener,CityItemAdapter.ItemClickListener
{


    //滑动相关ui

    @ViewInject(R.id.main_statuTop)
    View                   main_statuTop;
    @ViewInject(R.id.list_recycler)
    RecyclerView           list_recycler;
    @ViewInject(R.id.sidebar)
    SideBar                sidebar;
    @ViewInject(R.id.list_hearder)
    TextView               list_hearder;
    @ViewInject(R.id.list_sidebar)
    CsSidebar              list_sidebar;
    @ViewInject(R.id.titlebar_left)
    LinearLayout           titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView               titlebar_text;
    @ViewInject(R.id.titlebar_right)
    LinearLayout           titlebar_right;
    @ViewInject(R.id.titlebar_rightt)
    TextView               titlebar_rightt;
    LinkedHashMap<String, Integer> map       = new LinkedHashMap<>();
    private ArrayList<CityBean>    shengList = new ArrayList<>();
    CityAdapter adapter = new CityAdapter();
    String code = "";      //被选中的编号
    String city = "";      //传入的名称
    boolean isCanZore = false; //是否显示“不限”选项 默认不显示
    private Gson gson = new Gson();
    /**
     * Last letter sent to the sidebar, so scrolling within one letter's rows does not call
     * setChoose again.
     */
    private String letters="";
    /**
     * Name and id from the last onItemClick; both are reset to empty whenever any panel is opened
     * or closed.
     */
    private String vn="";
    /**
     * Row position of the panel that last changed, set in the same listener as n.
     */
    private int np=0;
    /**
     * Name of the city whose panel last changed; it drives the row highlight and the confirm
     * logic.
     */
    private String n="";
    private String vid="";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosecity);

        ViewUtils.inject(this);

        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        // A missing extra becomes empty; rows here are highlighted by n, not by this value.
        city = getIntent().getStringExtra("city"); // 获取之前选的 取值
        isCanZore = getIntent().getBooleanExtra("isCanZore", false); // 是否显示“不限”选项 默认不显示
        if (TextUtils.isEmpty(city))
        {
            city = "";
        }

        initView();
        initData();

    }

    @Override
    protected void setPresenter()
    {

    }

    /**
     * 初始化界面
     */
    public void initView()
    {
        titlebar_text.setText("选择城市");
        titlebar_rightt.setText("确定");
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        list_recycler.setAdapter(adapter);
        sidebar.setTextView(list_hearder);
        sidebar.setOnTouchingLetterChangedListener(this);
        // Tells RecyclerView that its own size does not depend on the adapter's content.
        list_recycler.setHasFixedSize(true);

        list_recycler.setOnScrollChangeListener(new View.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                RecyclerView.LayoutManager manager = list_recycler.getLayoutManager();

                if (manager instanceof LinearLayoutManager)
                {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
                    layoutManager.findLastVisibleItemPosition();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    CityBean mCurrentData = shengList.get(firstVisibleItemPosition);
                    String letter = mCurrentData.getLetter();
                    // Compared with letters so that setChoose runs only when the top row's letter
                    // changes, not on every scroll event.
                    if (!letter.equals(letters))
                    {
                        sidebar.setChoose(letter);
                        letters=letter;
                    }

                }
            }
        });
    }


    /**
     * 加载 数据
     */
    public void initData()
    {

        shengList.clear();
        map.clear();
        String json = SharedpUtil.getString(KeyBean.use_city, ""); //启用城市表

        try
        {
            // A parse error is caught below and leaves shengList empty and without the 不限 row,
            // because both steps are inside the try.
            shengList.addAll((Collection) gson.fromJson(json, new TypeToken<ArrayList<CityBean>>()
            {
            }.getType()));
            if (isCanZore)
            {
                CityBean cityBean = new CityBean();
                cityBean.setId("0");
                cityBean.setLetter("#");
                cityBean.setName("不限");
                cityBean.setSon_list(new ArrayList<>());
                // Index 0 with letter #, so # maps to row 0 and every parsed row shifts down by
                // one.
                shengList.add(0, cityBean);
            }
        } catch (Exception e)
        {
        }

        for (int i = 0; i < shengList.size(); i++)
        {
            shengList.get(i).getName();
            String letter = shengList.get(i).getLetter();
            // Only the first index per letter is kept: rows lettered A, A, B give A=0 and B=2.
            if (!map.containsKey(letter))
            {
                map.put(letter, i);
            }
        }
        sidebar.setBarString(map);
        adapter.notifyDataSetChanged();
        list_sidebar.setListView(list_recycler, map, list_hearder);


    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                // A sub-entry was picked, so the result carries its id and both names joined by 、;
                // for example, n A and vn B give A、B.
                if (!TextUtils.isEmpty(vn))
                {
                    setResult(1237, new Intent().putExtra("code", vid).putExtra("city", n+"、"+vn));
                    finish();
                }else {
                    // No sub-entry is picked, so look up city n. A city without sub-entries
                    // returns code and n. A city with sub-entries shows the 请选择区 toast and stays
                    // open. If n is empty or matches no row, the tap does nothing.
                    for (int i = 0; i < shengList.size(); i++)
                    {
                        CityBean cityBean = shengList.get(i);
                        if (n.equals(cityBean.getName()))
                        {
                            if (cityBean.getSon_list().size() == 0)
                            {
                                setResult(1237, new Intent().putExtra("code", code).putExtra("city", n));
                                finish();
                            }else {
                                ToastUtil.showToastN("请选择区",this);
                            }
                        }
                    }

                }
                break;
        }
    }


    /**
     * 右侧点击跳转的方法
     */
    @Override
    public void onTouchingLetterChanged(String s)
    {
        //该字母首次出现的位置
        Integer integer = map.get(s);
        // A letter with no rows gives null, and the list does not scroll; otherwise the letter's
        // first row is pinned to the top when the manager is a LinearLayoutManager.
        if (integer != null)
        {
            RecyclerView.LayoutManager manager = list_recycler.getLayoutManager();
            if (manager instanceof LinearLayoutManager)
            {
                ((LinearLayoutManager) manager).scrollToPositionWithOffset(integer, 0);
            } else
            {
                list_recycler.scrollToPosition(integer);
            }
        }
    }

    @Override
    public void onItemClick(View view,String vn,String vid)
    {
        // Only stores the pick; nothing is returned until confirm, and opening or closing any
        // panel clears it again.
        this.vn = vn;
        this.vid = vid;
    }


    public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityHolder>
    {

        /**
         * Receives each bound row's ExpansionLayout; openOnlyOne(true) is set in the constructor,
         * before any panel is added.
         */
        private final ExpansionLayoutCollection expansionsCollection = new ExpansionLayoutCollection();



        @Override
        public CityHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expansion_panel_recycler_cell, parent, false);
            return new CityHolder(viewType, view);
        }

        public CityAdapter(){
            expansionsCollection.openOnlyOne(true);
        }

        @Override
        public int getItemCount()
        {
            return shengList.size();
        }

        @Override
        public void onBindViewHolder(final CityHolder holder,final int position)
        {
            final CityBean cityBean = shengList.get(position);

            // bind collapses the panel, so a reused holder does not carry the expanded state of
            // the city it showed before.
            holder.bind(cityBean);
            final String name = cityBean.getName();
            final String id = cityBean.getId();
            final List sonlist = cityBean.getSon_list();

            // Added on every bind, so the collection is handed the holder's panel again each time
            // the holder is rebound.
            expansionsCollection.add(holder.getExpansionLayout());

            holder.item_text.setText(name);

            // Stripes the rows: even positions get btn_white_normal and odd ones get
            // bottom_text_color_normal.
            if (position%2==0){
                holder.layout1.setBackgroundColor(getResources().getColor(R.color.btn_white_normal));
            }else {
                holder.layout1.setBackgroundColor(getResources().getColor(R.color.bottom_text_color_normal));
            }

            // Highlights the row named n and sets code to its id, so code tracks the highlighted
            // city whenever that row is rebound.
            if (n.equals(name))
            {
                code = id;
                holder.item_text.setTextColor(CsUtil.getColor(R.color.main_button));
            } else
            {
                holder.item_text.setTextColor(CsUtil.getColor(R.color.main_dark));
            }


           // A new nested adapter is built on each bind from this city's son_list; the activity is
           // its click listener, so a nested tap lands in onItemClick.
           CityItemAdapter adapter = new CityItemAdapter(ChooseCityToActivity.this,sonlist);
            adapter.setItemClickListener(ChooseCityToActivity.this);
            holder.item_recycleview.setAdapter(adapter);
            // The listener is added once per holder and reads the city currently bound to it.
            holder.boundBean = cityBean;
            holder.boundPosition = position;
            // Without this guard, every rebind would add another listener, and the older ones
            // would still fire on the same panel.
            if (!holder.listenerAdded) {
            holder.listenerAdded = true;
            holder.expansionLayout.addListener(new ExpansionLayout.Listener() {
                @Override
                public void onExpansionChanged(ExpansionLayout expansionLayout, boolean expanded) {
                    CityBean bound = holder.boundBean;
                    Log.i("adapter", "position~~~~~~~~~" + holder.boundPosition);
                    Log.i("adapter", "name~~~~~~~~~" + bound.getName());
                    Log.i("adapter", "expanded~~~~~~~~~" + expanded);
                    // Runs on both open and close: either way this city becomes the current
                    // choice, and any sub-entry picked earlier is dropped.
                    code = bound.getId();
                    n = bound.getName();
                    np = holder.boundPosition;
                    vid="";
                    vn="";
                    // Only a city without sub-entries triggers a full rebind to move the
                    // highlight; a rebind runs bind, which would collapse a panel that was just
                    // opened to show its sub-entries.
                    if (bound.getSon_list().size()==0){
                        notifyDataSetChanged();
                    }
                }
            });
            }

        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public int getItemViewType(int position)
        {
            return 0;
        }

            /**
             * Holds the views of one panel row, plus the city and position last bound to it, which
             * the expansion listener reads at event time.
             */
            public class CityHolder extends RecyclerView.ViewHolder
            {
                TextView          item_text;
                RecyclerView item_recycleview;
                ExpansionLayout expansionLayout;
                RelativeLayout layout1;
                CityBean boundBean;
                int boundPosition;
                boolean listenerAdded = false;

                public CityHolder(int viewType,View itemView)
                {
                    super(itemView);
                    getholder(viewType,itemView);

                }
                public void getholder(int viewType,View view)
                {
                    // itemView is the view passed to the constructor, so these lookups search the
                    // inflated panel cell.
                    item_text = (TextView) itemView.findViewById(R.id.item_text);
                    expansionLayout = (ExpansionLayout) itemView.findViewById(R.id.expansionLayout);
                    layout1 = (RelativeLayout) itemView.findViewById(R.id.layout1);
                    item_recycleview = (RecyclerView) itemView.findViewById(R.id.item_recycleview);
                    // Each nested list gets its own layout manager, because one LayoutManager
                    // cannot be attached to two RecyclerViews.
                    item_recycleview.setLayoutManager(new LinearLayoutManager(ChooseCityToActivity.this));
                    // Nested scrolling is off, so the sub-list moves with the outer list instead
                    // of scrolling on its own.
                    item_recycleview.setNestedScrollingEnabled(false);
                    item_recycleview.setHasFixedSize(true);
                }

                /**
                 * Resets the panel to collapsed before onBindViewHolder sets the row's content.
                 */
                public void bind(Object item) {
                    expansionLayout.collapse(false);
                }

                public ExpansionLayout getExpansionLayout() {

                    return expansionLayout;
                }

            }
    }

}
