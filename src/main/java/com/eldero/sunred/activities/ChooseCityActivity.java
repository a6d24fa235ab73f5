/*
 * Shows the city table stored as JSON under KeyBean.use_city as one list with a letter sidebar,
 * and returns the picked city to the caller. initData parses the table into shengList and builds
 * map from each letter to its first row. The sidebar, the scroll listener and
 * onTouchingLetterChanged use these to keep the list and the letters in step. code and city are
 * shared by initData, the adapter and onClick: a row tap sets both, and the confirm button returns
 * them with result code 1237. A "city" extra preselects a row, and an "isCanZore" extra adds a 不限
 * row at the top.
 */
package com.eldero.sunred.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.hyphenate.entity.CityBean;
import com.eldero.sunred.R;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.CsSidebar;
import com.eldero.sunred.views.SideBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

public class ChooseCityActivity extends BaseActivity implements View.OnClickListener, SideBar.OnTouchingLetterChangedListener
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
    /**
     * Maps each letter to the position of its first row; LinkedHashMap keeps letters in the order
     * they first appear in shengList, and that order is what the sidebars receive.
     */
    LinkedHashMap<String, Integer> map       = new LinkedHashMap<>();
    private ArrayList<CityBean>    shengList = new ArrayList<>();
    /**
     * Reads shengList, code and city of the enclosing activity directly and keeps no data of its
     * own.
     */
    CityAdapter adapter = new CityAdapter();
    /**
     * Set in initData from the first row whose name equals city, again whenever the adapter binds
     * the highlighted row, and on a row tap; it stays empty if nothing matches.
     */
    String code = "";      //被选中的编号
    String city = "";      //传入的名称
    boolean isCanZore = false; //是否显示“不限”选项 默认不显示
    private Gson gson = new Gson();


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosecity);

        ViewUtils.inject(this);

        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        // A missing extra becomes empty, so the city.equals calls in initData and the adapter
        // never run on null.
        city = getIntent().getStringExtra("city"); // 获取之前选的 取值
        isCanZore = getIntent().getBooleanExtra("isCanZore", false); // 是否显示“不限”选项 默认不显示
        if (TextUtils.isEmpty(city))
        {
            city = "";
        }

        // initView must run first, because initData notifies the adapter that initView attaches to
        // the list.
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

        // On every scroll, the sidebar highlights the letter of the topmost visible row; for
        // example, scrolling until a B city is first on screen selects B.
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
                    sidebar.setChoose(letter);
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
            // If fromJson or addAll throws, the exception is caught below and nothing is added, so
            // shengList stays empty; the 不限 row is skipped too because it is inside the same try.
            shengList.addAll((Collection) gson.fromJson(json, new TypeToken<ArrayList<CityBean>>()
            {
            }.getType()));
            if (isCanZore)
            {
                // Placed at index 0 with letter #, so map gives # position 0 and every parsed row
                // shifts down by one.
                CityBean cityBean = new CityBean();
                cityBean.setId("0");
                cityBean.setLetter("#");
                cityBean.setName("不限");
                cityBean.setSon_list(new ArrayList<>());
                shengList.add(0, cityBean);
            }
        } catch (Exception e)
        {
        }

        for (int i = 0; i < shengList.size(); i++)
        {
            shengList.get(i).getName();
            // Only the first row whose name equals city sets code; the isEmpty check stops later
            // rows with the same name from overwriting it.
            if (city.equals(shengList.get(i).getName()) && TextUtils.isEmpty(code))
            {
                code = shengList.get(i).getId();
            }
            String letter = shengList.get(i).getLetter();
            // Only the first index per letter is kept: rows lettered A, A, B give A=0 and B=2.
            if (!map.containsKey(letter))
            {
                map.put(letter, i);
            }
        }
        // map is handed to both sidebars only after the loop has filled it.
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
                // Returns code and city as they stand; if no row matched the incoming city and
                // none was tapped, code is empty and city is whatever was passed in.
                setResult(1237, new Intent().putExtra("code", code).putExtra("city", city));
                finish();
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
        Log.i("Cgoose", "map~~~~~~~~~~" + map);
        Log.i("Cgoose", "s~~~~~~~~~~" + s);
        // A letter with no rows gives null, and the list does not scroll.
        Integer integer = map.get(s);
        Log.i("Cgoose", "integer~~~~~~~~~~" + integer);
        if (integer != null)
        {
            // With a LinearLayoutManager the letter's first row is pinned to the top edge (offset
            // 0); other managers only scroll until that row is visible.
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


    /**
     * Single-type adapter over shengList; each row is a text item, and its color marks the current
     * city.
     */
    public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityHolder>
    {

        @Override
        public int getItemViewType(int position)
        {
            return 0;
        }

        @Override
        public CityHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_text, parent, false);
            return new CityHolder(viewType, view);
        }

        @Override
        public int getItemCount()
        {
            return shengList.size();
        }

        @Override
        public void onBindViewHolder(CityHolder holder, int position)
        {
            final CityBean cityBean = shengList.get(position);
            final String name = cityBean.getName();
            final String id = cityBean.getId();
            holder.item_text.setText(name);

            // Binding also writes code, so code follows whichever row is highlighted when that row
            // is bound.
            if (city.equals(name))
            {
                code = id;
                holder.item_text.setTextColor(CsUtil.getColor(R.color.main_button));
            } else
            {
                holder.item_text.setTextColor(CsUtil.getColor(R.color.main_dark));
            }

            holder.item_text.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A tap changes the selection and rebinds every row, which clears the old
                    // highlight and shows the new one.
                    code = id;
                    city = name;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        public class CityHolder extends RecyclerView.ViewHolder
        {
            TextView item_text;

            public CityHolder(int viewType,View itemView)
            {
                super(itemView);
                getholder(viewType,itemView);

            }
            /**
             * Looks up the text view once per holder, so onBindViewHolder only has to set text and
             * color.
             */
            public void getholder(int viewType,View view)
            {
                item_text = (TextView) view.findViewById(R.id.item_text);
                item_text.setGravity(Gravity.CENTER_VERTICAL);
            }

        }
    }

}
