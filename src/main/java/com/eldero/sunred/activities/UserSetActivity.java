/*
 * Drives the chat-settings screen for one other user, whose id arrives as the "id" extra. Each
 * onResume calls refresh, which asks the presenter for the relationship data and rebuilds two
 * comma-separated preference lists, muted users and pinned users, to set the mute and pin toggles.
 * getUserSetSuccess fills the avatar and name, switches between the add button and the
 * delete/remark buttons, and reads the blacklist from the chat SDK for the block toggle. Clicks
 * toggle those lists, change blacklist membership or open other screens. A successful delete
 * reports result code 1236 to the caller and closes the screen.
 */
package com.eldero.sunred.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.UserSetContract;
import com.eldero.sunred.activities.presenter.UserSetPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.InfoUtils;
import com.eldero.sunred.utils.SharedpUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天设置
 */
public class UserSetActivity extends BaseActivity<UserSetPresenter> implements UserSetContract.View, View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.set_avatar)
    ImageView set_avatar;
    @ViewInject(R.id.set_name)
    TextView set_name;

    @ViewInject(R.id.set_type)
    TextView set_type;
    @ViewInject(R.id.set_mark)
    TextView set_mark;
    @ViewInject(R.id.set_delete)
    TextView set_delete;

    @ViewInject(R.id.set_noring)
    ImageView set_noring;
    @ViewInject(R.id.set_top)
    ImageView set_top;

    @ViewInject(R.id.set_black)
    ImageView set_black;
    @ViewInject(R.id.set_report)
    TextView set_report;

    /**
     * Required: onCreate closes the screen when it is empty, so later code can assume a non-empty
     * id. This also means it can never match the empty entries the lists below may hold.
     */
    private String userId;
    private String mark = "";
    /**
     * In-memory copies of the muted-user list and the pinned-user list. refresh reloads them, and
     * each toggle in onClick writes the whole list back. onResume runs refresh before any click
     * can reach onClick.
     */
    ArrayList<String> rings = new ArrayList<>();
    ArrayList<String> tops = new ArrayList<>();

    @Override
    protected void setPresenter() {
        presenter = UserSetPresenter.getPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userset);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        userId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Splitting an empty preference string yields one empty element, so both lists can hold a ""
     * entry. That entry never equals userId, and it is absorbed again when the list is joined in
     * onClick.
     */
    public void refresh() {
        presenter.getUserSet(userId);

        rings.clear();
        String s = SharedpUtil.getString(KeyBean.user_noring, "");
        String[] split = s.split(",");
        for (int i = 0; i < split.length; i++) rings.add(split[i]);
        set_noring.setSelected(rings.contains(userId));

        tops.clear();
        // The pin list key is prefixed with the logged-in account id, so each account keeps its
        // own pins, while the mute list uses a single key for every account.
        s = SharedpUtil.getString(KeyBean.id, "") + KeyBean.user_top;
        String top = SharedpUtil.getString(s, "");
        String[] split2 = top.split(",");
        for (int i = 0; i < split2.length; i++) tops.add(split2[i]);
        set_top.setSelected(tops.contains(userId));
    }

    private void initView() {
        titlebar_text.setText("聊天详情");
        titlebar_left.setOnClickListener(this);
        set_avatar.setOnClickListener(this);
        set_type.setOnClickListener(this);
        set_noring.setOnClickListener(this);
        set_top.setOnClickListener(this);
        set_delete.setOnClickListener(this);

        set_black.setOnClickListener(this);
        set_report.setOnClickListener(this);
        set_mark.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String s = "";
        switch (view.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.set_avatar:
                UserInfoActivity.open(this, userId, "");
                break;
            case R.id.set_type:
                // The add_friend endpoint is sent through the presenter's delete method. This
                // button is only visible when friend_rel is "0".
                presenter.delete("https://api.app.example/api/friends/index/add_friend", userId);
                break;
            case R.id.set_mark://备注
                // Opens the remark editor with request code 1234; onActivityResult refreshes the
                // screen only if it returns result 1236.
                startActivityForResult(new Intent(this, EditActivity.class).putExtra("id", userId)
                        .putExtra("title", CsUtil.getString(R.string.userinfo_mark))
                        .putExtra("hang", 3).putExtra("count", 200), 1234);
                break;
            case R.id.set_delete:
                presenter.delete("https://api.app.example/api/friends/index/del_friend", userId);
                break;
            case R.id.set_noring:
                // Toggling flips userId's membership, and then the whole list is joined back with
                // commas. Because s starts empty, leading empty entries drop out. Example: a
                // stored "" gives ["", "u1"] after a tap; the loop makes s "" and then "u1", and
                // "u1" is saved.
                if (rings.contains(userId)) rings.remove(userId);
                else rings.add(userId);
                set_noring.setSelected(rings.contains(userId));

                for (int i = 0; i < rings.size(); i++) {
                    if (TextUtils.isEmpty(s)) s = rings.get(i);
                    else s = s + "," + rings.get(i);
                }
                SharedpUtil.putString(KeyBean.user_noring, s);
                break;
            case R.id.set_top:
                if (tops.contains(userId)) tops.remove(userId);
                else tops.add(userId);
                set_top.setSelected(tops.contains(userId));

                for (int i = 0; i < tops.size(); i++) {
                    if (TextUtils.isEmpty(s)) s = tops.get(i);
                    else s = s + "," + tops.get(i);
                }
                // Same join as the mute list, but saved under the account-prefixed key that
                // refresh reads.
                SharedpUtil.putString(SharedpUtil.getString(KeyBean.id, "") + KeyBean.user_top, s);
                break;

            case R.id.set_black:
                // The selected state mirrors the server blacklist read in getUserSetSuccess, so
                // selected means remove and unselected means add. On success, refresh requests the
                // data again, which reloads the blacklist and updates this button.
                if (set_black.isSelected()) {
                    EMClient.getInstance().contactManager().aysncRemoveUserFromBlackList(userId, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            runOnUiThread(() -> refresh());
                        }

                        @Override
                        public void onError(int i, String s) {
                            // SDK results are posted through runOnUiThread because they refresh
                            // views or show toasts; the failure toast appends the SDK's error
                            // message.
                            runOnUiThread(() -> showToast("操作失败，" + s));
                        }

                        @Override
                        public void onProgress(int i, String s) {
                        }
                    });
                } else {
                    EMClient.getInstance().contactManager().aysncAddUserToBlackList(userId, true, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            runOnUiThread(() -> refresh());
                        }

                        @Override
                        public void onError(int i, String s) {
                            runOnUiThread(() -> showToast("操作失败，" + s));
                        }

                        @Override
                        public void onProgress(int i, String s) {
                        }
                    });
                }
                break;
            case R.id.set_report:
                startActivity(new Intent(this, ReportCreateActivity.class).putExtra("id", userId));
                break;
        }
    }


    @Override
    public void getUserSetSuccess(JSONObject jo) {
        InfoUtils.setUserInfo(this, userId, set_avatar, set_name, true);
        mark = jo.optString("remark");
        String friend_rel = jo.optString("friend_rel");
        // Only friend_rel "0" shows the add button. Any other value, including a missing key that
        // optString turns into "", is treated as an existing friend and shows delete and remark.
        if ("0".equals(friend_rel)) {
            set_type.setVisibility(View.VISIBLE);
            set_delete.setVisibility(View.GONE);
            set_mark.setVisibility(View.GONE);
        } else {
            set_type.setVisibility(View.GONE);
            set_delete.setVisibility(View.VISIBLE);
            set_mark.setVisibility(View.VISIBLE);
        }

        // The blacklist is fetched from the server on every successful load. Errors are ignored,
        // which leaves the block toggle in its previous state.
        EMClient.getInstance().contactManager().aysncGetBlackListFromServer(new EMValueCallBack<List<String>>() {
            @Override
            public void onSuccess(List<String> strings) {
                runOnUiThread(() -> set_black.setSelected(strings.contains(userId)));
            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 1236 triggers a refresh; the request code is not checked.
        if (resultCode == 1236) {
            refresh();
        }
    }

    @Override
    public void deleteSuccess() {
        // Result 1236 tells the opening screen that the relationship changed. The same code is the
        // one this screen listens for from its editor.
        setResult(1236);
        finish();
    }

    @Override
    public void sendGiftSuccess(String userId, String name, int gold_num, String chatId, JSONObject jo) {
    }
}
