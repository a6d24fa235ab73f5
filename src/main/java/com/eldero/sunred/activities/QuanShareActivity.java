/*
 * Lets the user pick one friend as the recipient of a forwarded post, then hands the post to
 * TalkActivity. onCreate reads the post's id, content and from from the intent and asks the
 * presenter for the friend list. getFriendSuccess refills the id lists, and FriendAdapter draws
 * them as two collapsible sections, each under a header row. Tapping a header toggles its section.
 * Tapping a friend opens a confirmation dialog through sendMessage, which opens the chat with the
 * post and closes this screen.
 */
package com.eldero.sunred.activities;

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
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.fragments.contract.ChatContract;
import com.eldero.sunred.fragments.presenter.ChatPresenter;
import com.eldero.sunred.utils.GlideUtils;
import com.eldero.sunred.utils.InfoUtils;
import com.eldero.sunred.utils.SharedpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子分享
 */
public class QuanShareActivity extends BaseActivity<ChatPresenter> implements ChatContract.View, View.OnClickListener {

    /**
     * id and content describe the post being forwarded and are handed unchanged to TalkActivity;
     * from is forwarded too and also prefixes the avatar key read in sendMessage. getStringExtra
     * returns null when the extra is absent.
     */
    private String id = "";
    private String content = "";
    private String from = "";
    private String my_id = "";

    @Override
    protected void setPresenter() {
        presenter = ChatPresenter.getPresenter();
    }


    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    /**
     * The lists hold user ids only; the adapter loads each friend's avatar and name per row
     * through InfoUtils.
     */
    public ArrayList<String> teams = new ArrayList<>();
    public ArrayList<String> groups = new ArrayList<>();
    public ArrayList<String> singles = new ArrayList<>();
    public ArrayList<String> doubles = new ArrayList<>();

    @ViewInject(R.id.list_empty)
    TextView list_empty;

    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;

    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;

    /**
     * The adapter reads the id lists and the isOpen flags directly, so each data change must be
     * followed by notifyDataSetChanged.
     */
    FriendAdapter adapter = new FriendAdapter();

    /**
     * isOpen1 expands the two-way friends section and isOpen2 the one-way section; both start
     * expanded.
     */
    boolean isOpen1 = true;
    boolean isOpen2 = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);

//                获取传递过来的值，并赋值
        id = getIntent().getStringExtra("id");
        content = getIntent().getStringExtra("content");
        from = getIntent().getStringExtra("from");
        my_id = SharedpUtil.getString(KeyBean.id, "");

//                调用初始化控件和刷新的方法
        initView();
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titlebar_text.setText("选择好友");
        list_empty.setText("好友列表为空");
//                调用下拉刷新和上拉加载更多监听
        titlebar_left.setOnClickListener(this);
        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The spinner is stopped at once, before the new request returns, so the pull
                // gesture never waits on the network.
                finishRefresh();
                refresh();
            }
        });
        list_smart.setEnableRefresh(true);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Only stops a pending load, since load-more is switched off just below.
                finishRefresh();
            }
        });
        list_smart.setEnableLoadmore(false);

//                设置recyclerView的布局和设置适配器
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        list_recycler.setAdapter(adapter);
    }

    private void refresh() {
        presenter.getFriend();
    }

    @Override
    public void getFriendSuccess(JSONObject object) {

//                解析返回的数据
        teams.clear();
        // optJSONArray gives null when the key is missing or is not an array; an empty array
        // stands in so the loop runs zero times and the list stays cleared.
        JSONArray teamArray = object.optJSONArray("collectivity");
        if (teamArray == null) {
            teamArray = new JSONArray();
        }
        for (int i = 0; i < teamArray.length(); i++) {
            JSONObject bean = teamArray.optJSONObject(i);
            if (bean != null) {
                // optString yields an empty string for an entry without an id, so such an entry
                // still adds a row.
                teams.add(bean.optString("id"));
            }
        }

        groups.clear();
        JSONArray groupArray = object.optJSONArray("group");
        if (groupArray == null) {
            groupArray = new JSONArray();
        }
        for (int i = 0; i < groupArray.length(); i++) {
            JSONObject bean = groupArray.optJSONObject(i);
            if (bean != null) {
                groups.add(bean.optString("id"));
            }
        }

        doubles.clear();
//                    双向好友
        JSONArray friendArray = object.optJSONArray("both_friends");
        if (friendArray == null) {
            friendArray = new JSONArray();
        }
//                    添加双向好友
        for (int i = 0; i < friendArray.length(); i++) {
            JSONObject bean = friendArray.optJSONObject(i);
            if (bean != null) {
                doubles.add(bean.optString("id"));
            }
        }

        singles.clear();
//                    单向好友
        JSONArray logArray = object.optJSONArray("single_friends");
        if (logArray == null) {
            logArray = new JSONArray();
        }
//                    添加单向好友
        for (int i = 0; i < logArray.length(); i++) {
            JSONObject bean = logArray.optJSONObject(i);
            if (bean != null) {
                singles.add(bean.optString("id"));
            }
        }
//                  如果双向好友和单向好友都为空，则显示列表为空文本，否则隐藏文本
        if (doubles.size() + singles.size() > 0) {
            list_empty.setVisibility(View.GONE);
        } else {
            list_empty.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * On confirm, any open TalkActivity is closed first, then a new one is opened with type "4"
     * and the post fields, and this picker finishes. Cancelling leaves everything as it was.
     */
    public void sendMessage(String user_id,String user_name) {
        showYesNo("温馨提示", "确定转发此动态给" + user_name, "确定", new OnDialogClickListener() {
            @Override
            public void onDialogClick(boolean isSucc) {
                if (isSucc) {
                    try{
                        // An exception here, for example when no chat screen is open, is swallowed
                        // so the forward still goes ahead.
                        TalkActivity.activityInstance.finish();
                    }catch (Exception e){

                    }
                    // The key joins from with KeyBean.user_avatar; if nothing is stored, an empty
                    // string is passed on.
                    String from_avatar = SharedpUtil.getString(from+KeyBean.user_avatar, "");
//                    跳转到TalkActivity分享动态
                    TalkActivity.openToSendQuan(QuanShareActivity.this, user_id, user_name, from_avatar, "4",id,content,from);
                    finish();
                }
            }
        });
    }

    public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendHolder> {

        @Override
        public FriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row, header or friend, uses the same layout; onBindViewHolder decides what it
            // shows.
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_title, parent, false);
            FriendHolder holder = new FriendHolder(viewType, inflate);
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // The base call returns 0 for every position, so all rows share one view type and any
            // holder may be reused for a header or a friend.
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // Two header rows plus the members of each expanded section. With 3 two-way and 2
            // one-way friends, both open, the count is 2+3+2=7; with the first section closed it
            // is 2+2=4.
            int count = 0;
            count += 2;
            if (isOpen1) {
                count += doubles.size();
            }
            if (isOpen2) {
                count += singles.size();
            }
            return count;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(FriendHolder holder, final int position) {

            // Holders are recycled between headers and friends, so the header-only views are
            // hidden before each bind and shown again only for header rows.
            holder.friend_miss.setVisibility(View.GONE);
            holder.friend_choose.setVisibility(View.GONE);
            holder.friend_check.setVisibility(View.GONE);
            // Counts only the two-way rows currently visible, which shifts where the second header
            // falls.
            final int doubleCount = isOpen1 ? doubles.size() : 0;
            // Row order is: header at 0, two-way friends at 1..doubleCount, one-way header at
            // doubleCount+1, then one-way friends. With 3 open two-way friends, positions 1–3 read
            // doubles[0..2], position 4 gives sub 1 (header) and position 5 gives sub 2, which
            // reads singles[0].
            if (position == 0) {
                GlideUtils.setRadius(R.mipmap.friend_double, holder.friend_icon);
                holder.friend_title.setText(R.string.friend_table4);
                holder.friend_choose.setSelected(isOpen1);
                holder.friend_choose.setVisibility(View.VISIBLE);
            } else if (isOpen1 && doubleCount > position - 1) {
                String userId = doubles.get(position - 1);
                // Fills the row's icon and title from the user id.
                InfoUtils.setUserInfo(QuanShareActivity.this, userId, holder.friend_icon, holder.friend_title, true);
            } else {
                // With the first section closed, doubleCount is 0, so position 1 becomes the
                // one-way header.
                int sub = position - doubleCount;
                if (sub == 1) {
                    GlideUtils.setRadius(R.mipmap.friend_single, holder.friend_icon);
                    holder.friend_title.setText(R.string.friend_table5);
                    holder.friend_choose.setSelected(isOpen2);
                    holder.friend_choose.setVisibility(View.VISIBLE);
                } else {
                    String userId = singles.get(sub - 2);
                    InfoUtils.setUserInfo(QuanShareActivity.this, userId, holder.friend_icon, holder.friend_title, true);
                }
            }
            // The listener captures position and doubleCount as they were at bind time; it stays
            // correct because every click ends in notifyDataSetChanged, which rebinds all rows
            // with fresh values.
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        isOpen1 = !isOpen1;
                    } else if (isOpen1 && doubleCount > position - 1) {
                        String userId = doubles.get(position - 1);
                        // The name sent is whatever InfoUtils has put in the title by the time of
                        // the click.
                        String userName = holder.friend_title.getText().toString();
                        sendMessage(userId,userName);
                    } else {
                        int sub = position - doubleCount;
                        if (sub == 1) {
                            isOpen2 = !isOpen2;
                        } else {
                            String userId = singles.get(sub - 2);
                            String userName = holder.friend_title.getText().toString();
                            sendMessage(userId,userName);
                        }
                    }
                    // Rebuilds the list after a header toggle, so getItemCount and the row mapping
                    // reflect the new isOpen values.
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Looks up the row's views once when the holder is made; onBindViewHolder then only sets
         * their content and visibility.
         */
        public class FriendHolder extends RecyclerView.ViewHolder {
            LinearLayout itemClick;
            ImageView friend_miss;
            ImageView friend_icon;
            TextView friend_point;
            TextView friend_title;
            TextView friend_choose;
            ImageView friend_check;

            public FriendHolder(int viewType, View itemView) {
                super(itemView);
                getholder(viewType, itemView);
            }

            public void getholder(int viewType, View view) {
                itemClick = (LinearLayout) view.findViewById(R.id.itemClick);
                friend_miss = (ImageView) view.findViewById(R.id.friend_miss);
                friend_icon = (ImageView) view.findViewById(R.id.friend_icon);
                friend_point = (TextView) view.findViewById(R.id.friend_point);
                friend_title = (TextView) view.findViewById(R.id.friend_title);
                friend_choose = (TextView) view.findViewById(R.id.friend_choose);
                friend_check = (ImageView) view.findViewById(R.id.friend_check);

            }
        }

    }

    /**
     * A holder for rows built from the travel_ views. At construction it hides the button and
     * shows the top label.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {

        LinearLayout itemClick;
        ImageView avatar;
        TextView button;
        TextView name;
        TextView price;
        TextView top;
        TextView delete;
        TextView pay;
        LinearLayout bottom;

        public MyRecycleHolder(int viewType, View itemView) {
            super(itemView);
            getholder(viewType, itemView);
        }

        public void getholder(int viewType, View view) {
            itemClick = (LinearLayout) view.findViewById(R.id.itemClick);
            avatar = (ImageView) view.findViewById(R.id.travel_avatar);
            button = (TextView) view.findViewById(R.id.travel_button);
            name = (TextView) view.findViewById(R.id.travel_name);
            price = (TextView) view.findViewById(R.id.travel_price);
            top = (TextView) view.findViewById(R.id.travel_top);
            bottom = (LinearLayout) view.findViewById(R.id.travel_bottom);
            delete = (TextView) view.findViewById(R.id.travel_delete);
            pay = (TextView) view.findViewById(R.id.travel_pay);
            button.setVisibility(View.GONE);
            top.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the soft keyboard on every click and closes the screen when the title bar's back area
     * is tapped.
     */
    @Override
    public void onClick(View v) {

//        隐藏输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        // This local id is the clicked view's id and shadows the post id field.
        int id = v.getId();
        if( id == R.id.titlebar_left) {
//        关闭当前界面
            finish();
        }
    }

//        结束刷新或加载更多
    public void finishRefresh(){
            // Stops only the states that are active, and does nothing when the layout is not yet
            // bound.
            if(list_smart!=null) {
                if (list_smart.isRefreshing()) {
                    list_smart.finishRefresh();
                }
                if(list_smart.isLoading()) {
                    list_smart.finishLoadmore();
                }
            }

    }
}
