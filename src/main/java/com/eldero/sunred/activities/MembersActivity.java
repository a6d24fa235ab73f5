/*
 * Shows the members of a group or collective as a four-column grid, with the owner always in the
 * first cell. open() passes group_id and isGroup as intent extras. onCreate reads them, then asks
 * the presenter for the member list. The server reply arrives in getListSuccess; if that request
 * fails, getListError loads the same group from the chat SDK server instead. Both paths rebuild
 * list and set isMy, and the adapter reads isMy to decide whether to show delete buttons and a
 * trailing add cell. A delete stores the tapped position in positions before the request, so that
 * deleteSuccess() can remove that row.
 */
package com.eldero.sunred.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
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
import com.eldero.sunred.activities.contract.MembersContract;
import com.eldero.sunred.activities.presenter.MembersPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.GlideUtils;
import com.eldero.sunred.utils.InfoUtils;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.utils.ToastUtil;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembersActivity extends BaseActivity<MembersPresenter> implements MembersContract.View, View.OnClickListener {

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
    @ViewInject(R.id.list_empty)
    TextView list_empty;

    /**
     * Defaults to true, the same default that onCreate uses when the isGroup extra is absent.
     */
    private boolean isGroup = true;
    /**
     * True when the signed-in user's id equals the owner id. Both load paths set it, and the
     * adapter reads it for the item count and the delete buttons.
     */
    private boolean isMy = false;
    private String group_id = "";
    /**
     * Adapter position of the member whose deletion was confirmed. It must be set before
     * presenter.delete is called, because deleteSuccess() removes exactly this index.
     */
    private int positions = 0;
    /**
     * Member ids. After any load, index 0 holds the owner and the remaining entries follow in
     * server order.
     */
    private ArrayList<String> list = new ArrayList<>();
    private MemberAdapter adapter = new MemberAdapter();

    /**
     * The two extras written here are the ones onCreate reads back.
     */
    public static void open(Activity activity, String id, boolean isgroup) {
        activity.startActivity(new Intent(activity, MembersActivity.class).putExtra("group_id", id).putExtra("isGroup", isgroup));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ViewUtils.inject(this);

        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        isGroup = getIntent().getBooleanExtra("isGroup", true);
        group_id = getIntent().getStringExtra("group_id");
        // With no group id there is nothing to load, so the screen closes before initView; no
        // listeners are registered and no request is sent.
        if (TextUtils.isEmpty(group_id)) {
            finish();
        } else {
            initView();
            refresh();
        }
    }

    @Override
    protected void setPresenter() {
        presenter = MembersPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        if (isGroup) {
            titlebar_text.setText("群组成员列表");
        } else {
            titlebar_text.setText("集体成员列表");
        }
        list_empty.setText("成员列表为空，快去邀请人吧~");
        titlebar_left.setOnClickListener(this);

        // Refresh and load-more are both switched off below. Their listeners only close the
        // indicators, and the refresh listener also reloads the list.
        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                finishRefresh();
                refresh();
            }
        });
        list_smart.setEnableRefresh(false);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                finishRefresh();
            }
        });
        list_smart.setEnableLoadmore(false);
        // Four columns laid out vertically, so every fifth member starts a new row.
        list_recycler.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        list_recycler.setAdapter(adapter);
    }

    /**
     * The result comes back through the contract callbacks, getListSuccess or getListError.
     */
    private void refresh() {
        presenter.getList(group_id);
    }


    @Override
    public void getListSuccess(JSONObject json) {
        // The stored user id is compared with the response's "uid" field, which is also taken as
        // the owner. If no id is stored, the "" default is what gets compared.
        String uid = SharedpUtil.getString(KeyBean.id, "");
        String owner = json.optString("uid");
        if (uid.equals(owner)) {
            isMy = true;
        } else {
            isMy = false;
        }
        JSONArray data = json.optJSONArray("members");
        // The list is rebuilt with the owner first, then each member, skipping empty strings and
        // ids already present. Example: owner "7" and members ["7","9","","9"] produce ["7","9"].
        list.clear();
        list.add(owner);
        // When "members" is missing, data is null and only the owner is listed.
        for (int a = 0; data != null && a < data.length(); a++) {
            String member = data.optString(a);
            if (!TextUtils.isEmpty(member)) {
                if (!list.contains(member)) {
                    list.add(member);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getListError() {
        // Fallback path: the chat SDK fetches the group with the same id, and its owner and member
        // list replace the local list.
        EMClient.getInstance().groupManager().asyncGetGroupFromServer(group_id, new EMValueCallBack<EMGroup>() {
            @Override
            public void onSuccess(EMGroup emGroup) {
                if (emGroup != null) {
                    // The list and adapter are changed inside runOnUiThread so that the update
                    // runs on the main thread, where RecyclerView changes must be made.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String uid = SharedpUtil.getString(KeyBean.id, "");
                            String owner = emGroup.getOwner();
                            List<String> membersList = emGroup.getMembers();
                            // The owner is removed from the member list so that it appears only
                            // once, at index 0, after list.add(owner).
                            if (membersList.contains(owner)) {
                                membersList.remove(owner);
                            }
                            if (uid.equals(owner)) {
                                isMy = true;
                            } else {
                                isMy = false;
                            }
                            list.clear();
                            list.add(owner);
                            list.addAll(membersList);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * Removes the row recorded in positions when the delete was confirmed, without reloading from
     * the server.
     */
    @Override
    public void deleteSuccess() {
        list.remove(positions);
        adapter.notifyDataSetChanged();
    }

    /**
     * This overload shows the server's message, then reloads the whole list, which also rebuilds
     * the owner-first order.
     */
    @Override
    public void deleteSuccess(String message) {
        ToastUtil.showToastN(message, MembersActivity.this);
        refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // A result code of 1235 carries an "ids" string, which is passed unchanged to
        // presenter.invite for this group.
        if (resultCode == 1235) {
            String ids = data.getStringExtra("ids");
            if (!TextUtils.isEmpty(ids)) {
                presenter.invite(group_id, ids);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The soft keyboard is hidden before any click is handled.
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }
    }

    /**
     * Closes only the indicator that is running, whether refresh or load-more. The null check
     * covers calls made before injection.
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

    /**
     * Binds list to grid cells. When isMy is true, it adds one cell after the last member that
     * starts an invite.
     */
    public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.ImageHolder> {
        @Override
        public MemberAdapter.ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_members, parent, false);
            return new ImageHolder(viewType, view);
        }

        @Override
        public int getItemCount() {
            // the owner gets an extra "add member" cell at the end
            if (isMy) {
                return list.size() + 1;
            } else {
                return list.size();
            }
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, final int position) {
            // Only reachable when isMy adds the extra cell. Example: 3 members with isMy true give
            // 4 items, and position 3 is the add cell.
            if (position == list.size()) {
                holder.delete.setVisibility(View.GONE);
                holder.jizhu.setVisibility(View.GONE);
                holder.name.setText("");
                GlideUtils.setRadius(R.mipmap.team_add, holder.avatar);
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every current member id, owner included, is sent to the friend picker as
                        // a JSON array string such as ["7","9"].
                        JSONArray array = new JSONArray();
                        for (int a = 0; a < list.size(); a++) {
                            array.put(list.get(a));
                        }
                        ChooseFriendActivity.open(MembersActivity.this, array.toString(), false);
                    }
                });
            } else {
                final String id = list.get(position);
                // Holders are recycled, so the delete button is hidden first. Only non-owner cells
                // shown to the owner turn it back on.
                holder.delete.setVisibility(View.GONE);
                // Index 0 is always the owner, whose badge image depends on isGroup.
                if (position == 0) {
                    if (isGroup) {
                        holder.jizhu.setImageResource(R.mipmap.owner_groupb);
                    } else {
                        holder.jizhu.setImageResource(R.mipmap.owner_teamb);
                    }
                    holder.jizhu.setVisibility(View.VISIBLE);
                } else {
                    holder.jizhu.setVisibility(View.GONE);
                    if (isMy) {
                        holder.delete.setVisibility(View.VISIBLE);
                        holder.delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showYesNo("温馨提示", "是否删除该成员？", "确定", new OnDialogClickListener() {
                                    @Override
                                    public void onDialogClick(boolean ok) {
                                        if (ok) {
                                            // The bound position is saved only after the user
                                            // confirms the dialog, just before the delete request.
                                            positions = position;
                                            presenter.delete(group_id, id);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
                // InfoUtils fills the avatar and name for this id.
                InfoUtils.setUserInfo(MembersActivity.this, id, holder.avatar, holder.name, true);
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The name shown in the cell at the time of the tap is passed along with
                        // the id.
                        UserInfoActivity.open(MembersActivity.this, id, holder.name.getText().toString());
                    }
                });
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * There is one view type; the add cell is told apart by its position in onBindViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * 定义底层View对象
         */
        public class ImageHolder extends RecyclerView.ViewHolder {
            ImageView avatar;
            ImageView jizhu;
            ImageView delete;
            TextView name;

            public ImageHolder(int viewType, View itemView) {
                super(itemView);
                getholder(viewType, itemView);
            }

            /**
             * 绑定holder
             */
            public void getholder(int viewType, View view) {
                avatar = view.findViewById(R.id.member_avatar);
                jizhu = view.findViewById(R.id.member_jizhu);
                delete = view.findViewById(R.id.member_delete);
                name = view.findViewById(R.id.member_name);
            }
        }
    }


}
