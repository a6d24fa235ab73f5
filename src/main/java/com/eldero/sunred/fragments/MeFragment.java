/*
 * Shows the signed-in user's profile screen and opens other screens from its rows. The layout is
 * inflated once and reused. On each resume, if logged in, refresh() fetches the profile from the
 * server and hands it to LoginActivity.initMyInfo. getMyInfoSuccess then fills the header and
 * counters from SharedpUtil. Tapping the avatar opens CSPhotoActivity for a result, and
 * onActivityResult then drives the avatar chain: upload posts the file, setAvatar saves the
 * returned path, and refresh reloads the screen. setNick follows the same save-then-refresh path.
 */
package com.eldero.sunred.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.CSPhotoActivity;
import com.eldero.sunred.activities.CommentsActivity;
import com.eldero.sunred.activities.ContactsActivity;
import com.eldero.sunred.activities.CreatesActivity;
import com.eldero.sunred.activities.FeedbackActivity;
import com.eldero.sunred.activities.GiftsActivity;
import com.eldero.sunred.activities.LoginActivity;
import com.eldero.sunred.activities.MoneyBoxActivity;
import com.eldero.sunred.activities.MyInfoActivity;
import com.eldero.sunred.activities.OrderActivity;
import com.eldero.sunred.activities.RealNameActivity;
import com.eldero.sunred.activities.SettingActivity;
import com.eldero.sunred.app.BaseFragment;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.GlideUtils;
import com.eldero.sunred.utils.InfoUtils;
import com.eldero.sunred.utils.OkUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Kept across view re-creation so the same bound views are handed back each time onCreateView
     * runs.
     */
    private View layout;
    TextView me_box;
    TextView me_comment;
    TextView me_create;
    TextView me_double;
    LinearLayout me_dx;
    TextView me_gift;
    TextView me_group;
    ImageView me_headpic;
    LinearLayout me_jt;
    TextView me_kefu;
    LinearLayout me_lw;
    TextView me_name;
    LinearLayout me_namell;
    TextView me_order;
    LinearLayout me_qz;
    TextView me_real;
    TextView me_set;
    TextView me_single;
    LinearLayout me_sx;
    TextView me_team;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse the already inflated layout, detaching it from its previous parent
        if (layout == null) {
            // Inflated without a parent so that the fragment container can attach it now and again
            // after any later detach.
            layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_me, null);
        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                // A view can have only one parent; returning it while still attached would make
                // the container's addView throw IllegalStateException.
                parent.removeView(layout);
            }
        }
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, including when the layout is reused; findViewById then
        // returns the same views and the listeners are set again.
        initView();
    }

    /**
     * Binds every field from the cached layout. The five counter TextViews and me_name get no
     * listener and are display-only; the fourteen others route taps to onClick.
     */
    private void initView() {
        this.me_headpic = (ImageView) this.layout.findViewById(R.id.me_headpic);
        this.me_namell = (LinearLayout) this.layout.findViewById(R.id.me_namell);
        this.me_name = (TextView) this.layout.findViewById(R.id.me_name);
        this.me_dx = (LinearLayout) this.layout.findViewById(R.id.me_dx);
        this.me_sx = (LinearLayout) this.layout.findViewById(R.id.me_sx);
        this.me_jt = (LinearLayout) this.layout.findViewById(R.id.me_jt);
        this.me_qz = (LinearLayout) this.layout.findViewById(R.id.me_qz);
        this.me_lw = (LinearLayout) this.layout.findViewById(R.id.me_lw);
        this.me_single = (TextView) this.layout.findViewById(R.id.me_single);
        this.me_double = (TextView) this.layout.findViewById(R.id.me_double);
        this.me_team = (TextView) this.layout.findViewById(R.id.me_team);
        this.me_group = (TextView) this.layout.findViewById(R.id.me_group);
        this.me_gift = (TextView) this.layout.findViewById(R.id.me_gift);
        this.me_create = (TextView) this.layout.findViewById(R.id.me_create);
        this.me_order = (TextView) this.layout.findViewById(R.id.me_order);
        this.me_comment = (TextView) this.layout.findViewById(R.id.me_comment);
        this.me_box = (TextView) this.layout.findViewById(R.id.me_box);
        this.me_real = (TextView) this.layout.findViewById(R.id.me_real);
        this.me_kefu = (TextView) this.layout.findViewById(R.id.me_kefu);
        this.me_set = (TextView) this.layout.findViewById(R.id.me_set);
        this.me_headpic.setOnClickListener(this);
        this.me_dx.setOnClickListener(this);
        this.me_sx.setOnClickListener(this);
        this.me_jt.setOnClickListener(this);
        this.me_qz.setOnClickListener(this);
        this.me_lw.setOnClickListener(this);
        this.me_namell.setOnClickListener(this);
        this.me_create.setOnClickListener(this);
        this.me_order.setOnClickListener(this);
        this.me_comment.setOnClickListener(this);
        this.me_box.setOnClickListener(this);
        this.me_real.setOnClickListener(this);
        this.me_kefu.setOnClickListener(this);
        this.me_set.setOnClickListener(this);
    }

    @Override
    protected void setPresenter() {
    }

    @Override
    public void showToastText(String text) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged out nothing is fetched, so the views keep whatever they last showed.
        if (KeyBean.getLoginState()) {
            refresh();
        }
    }

    public void getMyInfoSuccess() {
        // The profile callback can arrive before initView has bound the views; without this guard
        // the setText calls below would throw.
        if (this.me_headpic != null) {
            SharedpUtil.getString(KeyBean.mobile, "");
            String userId = SharedpUtil.getString(KeyBean.id, "");
            SharedpUtil.getString(userId + KeyBean.user_avatar, "");
            SharedpUtil.getString(userId + KeyBean.user_name, "");
            SharedpUtil.getString(userId + KeyBean.user_sex, "");
            SharedpUtil.getString(userId + KeyBean.user_age, "");
            // Fills the avatar image and name text for the stored user id.
            InfoUtils.setUserInfo(getActivity(), userId, this.me_headpic, this.me_name, false);
            SharedpUtil.getString(KeyBean.dynamic_num, "0");
            // Every counter falls back to "0" when its key is absent and is shown exactly as
            // stored, e.g. friend_num "12" appears in me_single as "12".
            String mutualNum = SharedpUtil.getString(KeyBean.friend_mutual_num, "0");
            String friendNum = SharedpUtil.getString(KeyBean.friend_num, "0");
            String groupNum = SharedpUtil.getString(KeyBean.group_num, "0");
            String giftNum = SharedpUtil.getString(KeyBean.gift_num, "0");
            String agednessGroupNum = SharedpUtil.getString(KeyBean.agedness_group_num, "0");
            this.me_single.setText(friendNum);
            this.me_double.setText(mutualNum);
            this.me_team.setText(agednessGroupNum);
            this.me_group.setText(groupNum);
            this.me_gift.setText(giftNum);
        }
    }

    /**
     * Sends a GET to the profile endpoint with no parameters. onError is empty, so a network
     * failure leaves the screen unchanged. Only code 0 counts as success.
     */
    public void refresh() {
        HashMap<String, String> hashMap = new HashMap<>();
        OkUtil.getAsyn("https://api.backend.example/api/user/profile/userInfo", hashMap, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception exc) {
            }

            @Override
            public void onResponse(String response, int code, String message, String extra, JSONObject data, JSONArray dataArray) {
                if (code == 0) {
                    SharedpUtil.getString(KeyBean.id, "");
                    // The server data is handed to LoginActivity.initMyInfo before
                    // getMyInfoSuccess runs, so getMyInfoSuccess reads its values from SharedpUtil
                    // after this call.
                    LoginActivity.initMyInfo(data);
                    MeFragment.this.getMyInfoSuccess();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only resultCode 3001 is checked, not the request code 1234 sent from onClick. The path
        // comes from CSPhotoActivity's static selectList, and only its first entry is used,
        // matching the "max" of 1.
        if (resultCode == 3001 && CSPhotoActivity.selectList.size() > 0) {
            String path = CSPhotoActivity.selectList.get(0);
            // Shows the local file at once, so the new avatar is visible even before, or without,
            // a successful upload.
            GlideUtils.setAvatar(new File(path), this.me_headpic);
            upload(path);
        }
    }

    /**
     * Shows the loading dialog, then posts the file as a multipart field named "file" with no
     * other parameters. Both callbacks close the dialog before anything else.
     */
    public void upload(String path) {
        showLoading();
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            OkUtil.postAsyn("https://api.backend.example/api/user/upload/one", new OkUtil.ResultCallback() {
                @Override
                public void onError(Request request, Exception exc) {
                    MeFragment.this.closeDialog();
                    MeFragment.this.showToast(CsUtil.getString(R.string.netnone));
                }

                @Override
                public void onResponse(String response, int code, String message, String extra, JSONObject data, JSONArray dataArray) {
                    MeFragment.this.closeDialog();
                    if (code == 0) {
                        // Only a non-empty filePath moves on to setAvatar; an empty one ends the
                        // chain with no message.
                        if (!TextUtils.isEmpty(data.optString("filePath"))) {
                            MeFragment.this.setAvatar(data.optString("filePath"));
                        }
                    } else {
                        MeFragment.this.showToast(message);
                    }
                }
            }, new File(path), "file", hashMap);
        } catch (IOException e) {
            // Reached when postAsyn throws IOException while the request is being set up, not from
            // the asynchronous callbacks.
            showToast(CsUtil.getString(R.string.seviceerror));
        }
    }

    /**
     * Posts the uploaded path under "avatar" to the same profile URL that refresh reads with GET.
     * Any non-empty server message is toasted whatever the code. Code 0 triggers refresh, so the
     * stored profile and header are reloaded from the server.
     */
    public void setAvatar(String avatar) {
        showLoading();
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("avatar", avatar);
        OkUtil.postAsyn("https://api.backend.example/api/user/profile/userInfo", hashMap, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception exc) {
                MeFragment.this.closeDialog();
                MeFragment.this.showToast(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response, int code, String message, String extra, JSONObject data, JSONArray dataArray) {
                MeFragment.this.closeDialog();
                if (!TextUtils.isEmpty(message)) {
                    MeFragment.this.showToast(message);
                }
                if (code == 0) {
                    MeFragment.this.refresh();
                }
            }
        });
    }

    /**
     * Same save-then-refresh pattern as setAvatar, but sends the new nickname under
     * "user_nickname".
     */
    public void setNick(String nick) {
        showLoading();
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("user_nickname", nick);
        OkUtil.postAsyn("https://api.backend.example/api/user/profile/userInfo", hashMap, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception exc) {
                MeFragment.this.closeDialog();
                MeFragment.this.showToast(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response, int code, String message, String extra, JSONObject data, JSONArray dataArray) {
                MeFragment.this.closeDialog();
                if (!TextUtils.isEmpty(message)) {
                    MeFragment.this.showToast(message);
                }
                if (code == 0) {
                    MeFragment.this.refresh();
                }
            }
        });
    }

    /**
     * Checks me_box, me_comment, me_create and me_namell first, then hands the remaining ids to
     * the switch. The four contact rows all open ContactsActivity, differing only in the argument:
     * me_dx 0, me_sx 1, me_jt 2, me_qz 3. An unmatched id returns without doing anything.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.me_box) {
            if (id == R.id.me_comment) {
                startActivity(new Intent(getActivity(), CommentsActivity.class));
            } else if (id == R.id.me_create) {
                CreatesActivity.open(getActivity(), 0);
            } else if (id != R.id.me_namell) {
                switch (id) {
                    case R.id.me_dx:
                        ContactsActivity.open(getActivity(), 0);
                        return;
                    case R.id.me_jt:
                        ContactsActivity.open(getActivity(), 2);
                        return;
                    case R.id.me_headpic:
                        // 换头像：选一张图片，onActivityResult上传它
                        startActivityForResult(new Intent(getActivity(), CSPhotoActivity.class).putExtra("max", 1), 1234);
                        return;
                    case R.id.me_kefu:
                        startActivity(new Intent(getActivity(), FeedbackActivity.class));
                        return;
                    case R.id.me_lw:
                        startActivity(new Intent(getActivity(), GiftsActivity.class));
                        return;
                    case R.id.me_order:
                        startActivity(new Intent(getActivity(), OrderActivity.class));
                        return;
                    case R.id.me_qz:
                        ContactsActivity.open(getActivity(), 3);
                        return;
                    case R.id.me_real:
                        startActivity(new Intent(getActivity(), RealNameActivity.class).putExtra("from", "个人中心"));
                        return;
                    default:
                        switch (id) {
                            case R.id.me_set:
                                startActivity(new Intent(getActivity(), SettingActivity.class));
                                return;
                            case R.id.me_sx:
                                ContactsActivity.open(getActivity(), 1);
                                return;
                            default:
                                return;
                        }
                }
            } else {
                startActivity(new Intent(getActivity(), MyInfoActivity.class));
            }
        } else {
            startActivity(new Intent(getActivity(), MoneyBoxActivity.class));
        }
    }
}
