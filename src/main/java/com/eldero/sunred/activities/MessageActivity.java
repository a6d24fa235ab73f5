/*
 * Lists system notices and friend or group requests, loaded page by page through the presenter.
 * Each onResume starts an auto refresh, whose listener resets page to 1. Load-more increments
 * page, and getMessageListSuccess clears the list for page 1 or appends for later pages. It also
 * enables load-more only while the server says more pages exist. The clear button asks the
 * presenter to delete, and deleteSuccess reloads from page 1. The adapter picks each row's look
 * from its type, from whether the current user sent the request, and from the request's status.
 */
package com.eldero.sunred.activities;

import android.content.Context;
import android.content.Intent;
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
import com.eldero.hyphenate.utils.EaseCommonUtils;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.MessageContract;
import com.eldero.sunred.activities.presenter.MessagePresenter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.GlideUtils;
import com.eldero.sunred.utils.InfoUtils;
import com.eldero.sunred.utils.SharedpUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity<MessagePresenter> implements MessageContract.View, View.OnClickListener {

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_clear)
    TextView list_clear;
    @ViewInject(R.id.list_empty)
    TextView list_empty;

    /**
     * Read once in onCreate. Each request's "uid" is compared with it to tell requests the user
     * sent from ones the user received.
     */
    private String userId = "";
    private ArrayList<JSONObject> list = new ArrayList<>();
    /**
     * The page number starts at 1. getMessageListSuccess uses it to decide between replacing and
     * appending.
     */
    private int page = 1;
    OrderAdapter adapter = new OrderAdapter();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ViewUtils.inject(this);

        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        userId = SharedpUtil.getString(KeyBean.id, "");
        initView();
    }

    @Override
    protected void setPresenter() {
        presenter = MessagePresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the refresh animation on every resume, so the list reloads when the user comes
        // back from another screen. The refresh listener does the reload.
        list_smart.autoRefresh();
    }

    private void initView() {
        titlebar_text.setText(getResources().getString(R.string.friend_table1));
        list_clear.setText(getResources().getString(R.string.clear));
        titlebar_left.setOnClickListener(this);
        list_clear.setOnClickListener(this);

        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The indicator is closed before the request is sent, not when the response
                // arrives.
                finishRefresh();
                refresh();
            }
        });
        list_smart.setEnableRefresh(true);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                finishRefresh();
                // The page is incremented before the request. Example: after page 1 has loaded,
                // the first load-more asks for page 2.
                page++;
                presenter.getMessageList(page);
            }
        });
        // Load-more stays off until a response reports that this is not the last page.
        list_smart.setEnableLoadmore(false);
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        list_recycler.setAdapter(adapter);
        // Gets the "admin" conversation, creating it if it is missing, and marks all its messages
        // read when this screen opens.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation("admin", EaseCommonUtils.getConversationType(1), true);
        conversation.markAllMessagesAsRead();
    }

    private void refresh() {
        // Resetting to page 1 makes the next response replace the list instead of extending it.
        page = 1;
        presenter.getMessageList(page);
    }

    @Override
    public void onClick(View view) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.list_clear:
                // No id is passed; deleteSuccess reloads the list afterwards.
                presenter.delete();
                break;
        }
    }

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

    @Override
    public void getMessageListSuccess(JSONObject json) {
        JSONArray array = json.optJSONArray("list");
        // A missing "is_end_page" reads as false, which leaves load-more enabled.
        list_smart.setEnableLoadmore(!json.optBoolean("is_end_page"));
        if (page == 1) {
            list.clear();
        }
        // Entries that are not JSON objects are skipped. A missing "list" adds nothing; on page 1
        // that leaves the list empty.
        for (int a = 0; array != null && a < array.length(); a++) {
            JSONObject object = array.optJSONObject(a);
            if (object != null) {
                list.add(object);
            }
        }
        // The clear button and the empty text are shown one at a time, depending on whether any
        // entries are loaded.
        if (list.size() > 0) {
            list_clear.setVisibility(View.VISIBLE);
            list_empty.setVisibility(View.GONE);
        } else {
            list_clear.setVisibility(View.GONE);
            list_empty.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void deleteSuccess() {
        refresh();
    }

    public class OrderAdapter extends RecyclerView.Adapter<MyRecycleHolder> {
        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_list, parent, false);
            return new MyRecycleHolder(viewType, view);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            // Every field is read with optString, so a missing key gives "" and falls through to
            // the default branches below.
            JSONObject object = list.get(position);
            final String id = object.optString("id");
            String uuid = object.optString("name");
            String image = object.optString("cover_img");
            final String type = object.optString("type");
            final String content = object.optString("content");
            // Holders are recycled, so time and choose are hidden first, and each branch turns
            // back on what it needs.
            holder.time.setVisibility(View.GONE);
            holder.choose.setVisibility(View.GONE);
            // type "0" is a system notice, others are friend/group requests
            if ("0".equals(type)) {
                holder.title.setText(content);
                holder.des.setVisibility(View.GONE);
                GlideUtils.setRadius(R.mipmap.friend_messag, holder.image);
                // A notice opens the detail screen with the notice content passed as "msg".
                holder.itemClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MessageActivity.this, NoticeDetialsActivity.class);
                        intent.putExtra("msg", content);
                        startActivity(intent);
                    }
                });
            } else {
                holder.des.setVisibility(View.VISIBLE);
                holder.des.setText(content);
                String uid = object.optString("uid");
                String revuid = object.optString("rev_uid");
                String group = object.optString("group_id");
                String status = object.optString("status");
                // The current user sent this request, so its status is shown. Status "1" and "2"
                // have their own label and color, and any other value shows the waiting label.
                if (userId.equals(uid)) {
                    holder.time.setVisibility(View.VISIBLE);
                    if ("1".equals(status)) {
                        holder.time.setText("已同意");
                        holder.time.setTextColor(CsUtil.getColor(R.color.main_grad));

                    } else if ("2".equals(status)) {
                        holder.time.setText("已拒绝");
                        holder.time.setTextColor(CsUtil.getColor(R.color.main_gray));

                    } else {
                        holder.time.setText("等待验证");
                        holder.time.setTextColor(CsUtil.getColor(R.color.main_button));

                    }
                    // For a type "1" request, the row shows the receiver's info from rev_uid; for
                    // any other type it shows the group's info from group_id.
                    if ("1".equals(type)) {
                        InfoUtils.setUserInfo(MessageActivity.this, revuid, holder.image, holder.title, true);
                    } else {
                        InfoUtils.setGroupInfo(MessageActivity.this, group, holder.image, holder.title, true);
                    }
                } else {
                    // The request was sent to the current user, so the row shows the sender's info
                    // from uid.
                    InfoUtils.setUserInfo(MessageActivity.this, uid, holder.image, holder.title, true);
                    holder.time.setVisibility(View.VISIBLE);
                    if ("1".equals(status)) {
                        holder.time.setText("已同意");
                        holder.time.setTextColor(CsUtil.getColor(R.color.main_grad));

                    } else if ("2".equals(status)) {
                        holder.time.setText("已拒绝");
                        holder.time.setTextColor(CsUtil.getColor(R.color.main_gray));

                    } else {
                        // A pending received request shows the choose button, which calls
                        // presenter.agree with the entry's id, and the status text is hidden.
                        holder.choose.setVisibility(View.VISIBLE);
                        holder.choose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                presenter.agree(id);
                            }
                        });
                        holder.time.setVisibility(View.GONE);
                        holder.time.setTextColor(CsUtil.getColor(R.color.main_grad));

                    }
                }
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * There is one view type; row differences come from data fields in onBindViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

    }


    /**
     * 定义底层View对象
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        ImageView image;
        TextView title;
        TextView des;
        TextView time;
        TextView choose;

        public MyRecycleHolder(int viewType, View itemView) {
            super(itemView);
            getholder(viewType, itemView);
        }

        /**
         * 绑定holder
         */
        public void getholder(int viewType, View view) {
            itemClick = view.findViewById(R.id.itemClick);
            image = view.findViewById(R.id.list_image);
            title = view.findViewById(R.id.list_title);
            des = view.findViewById(R.id.list_des);
            time = view.findViewById(R.id.list_time);
            choose = view.findViewById(R.id.list_choose);
            // The image is made visible once per holder, and each bind then sets its picture.
            image.setVisibility(View.VISIBLE);
        }
    }
}
