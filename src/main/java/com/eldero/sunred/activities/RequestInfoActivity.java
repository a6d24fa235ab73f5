/*
 * Shows one application in a single scrolling list: a header row with the application's details,
 * then the applicant's posts. onResume calls refresh, which asks the presenter for the detail;
 * getTeamInfoSuccess stores it in bean, decides from the logged-in id which buttons apply, and
 * only then requests the first page of posts for the applicant's uid. getTeamQuanSuccess replaces
 * or extends list depending on page, and InfoAdapter reads bean and list directly to draw rows.
 * Load-more asks for the next page only after bean is known, so posts are always fetched after the
 * detail they belong to.
 */
package com.eldero.sunred.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import com.eldero.sunred.activities.contract.RequestInfoContract;
import com.eldero.sunred.activities.presenter.RequestInfoPresenter;
import com.eldero.sunred.adapters.QuanImageAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.ImageBean;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.beans.ViewBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.DateTimeUtil;
import com.eldero.sunred.utils.InfoUtils;
import com.eldero.sunred.utils.MediaUtils;
import com.eldero.sunred.utils.SharedpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One application to join a collective (集体申请), keyed by the "id" extra ("name" is the
 * applicant's nickname), followed by the applicant's posts. The applicant edits or deletes it;
 * anyone else chats with the applicant or adds them as a friend.
 */
public class RequestInfoActivity extends BaseActivity<RequestInfoPresenter> implements RequestInfoContract.View, View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_righti)
    ImageView titlebar_righti;
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;
    @ViewInject(R.id.list_buttons)
    LinearLayout list_buttons;
    @ViewInject(R.id.list_mark)
    TextView list_mark;
    @ViewInject(R.id.list_talk)
    TextView list_talk;

    /**
     * The application's detail; the path is given to the presenter by this screen.
     */
    private static final String DETAIL_URL = "https://api.app.example/api/agedness_group/index/apply_detail";

    /**
     * Non-empty once onCreate gets past its check; used for the detail request and for deleting
     * the application.
     */
    private String id;
    /**
     * Null until the first non-empty detail reply. While it is null the adapter reports no rows
     * and the edit, talk and friend taps do nothing.
     */
    private JSONObject bean;
    /**
     * True when the logged-in id stored in shared preferences equals the applicant's uid; it
     * chooses edit and delete over chat and friend.
     */
    private boolean isMy = false;
    /**
     * Set only for a viewer who is not the applicant, from the detail's friend_type; it decides
     * whether the friend button sends a request or opens settings.
     */
    private boolean isFriend = false;
    /**
     * One-based page of posts. refresh resets it to 1 and load-more increments it before
     * requesting, so getTeamQuanSuccess can tell a first page from a later one.
     */
    private int page = 1;
    /**
     * Posts in the order they were loaded; post i is drawn in adapter row i + 1.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    private InfoAdapter adapter = new InfoAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requestinfo);
        // Injection must run before setStatuTop and every later use, because the annotated view
        // fields are null until then.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        // A missing or empty id ends the screen at once, and the return skips initView. Android
        // does not call onResume for an activity finished inside onCreate, so refresh never runs
        // without an id.
        id = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }
        initView();
    }

    @Override
    protected void setPresenter() {
        presenter = RequestInfoPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        // This is also the first load, since onCreate requests nothing itself.
        super.onResume();
        // Reloaded on every resume, so an edit, a new friend or a comment shows on return.
        refresh();
    }

    private void initView() {
        // A provisional title from the caller; getTeamInfoSuccess replaces it with the nickname
        // from the detail.
        titlebar_text.setText(getIntent().getStringExtra("name"));
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        // Hidden until the detail shows that the viewer is the applicant.
        titlebar_right.setVisibility(View.GONE);
        list_mark.setOnClickListener(this);
        list_talk.setOnClickListener(this);
        // The bottom buttons stay hidden until the detail arrives, because their labels and
        // actions depend on who is viewing.
        list_buttons.setVisibility(View.GONE);

        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The indicator is closed at once rather than when data arrives; the list updates
                // later, when the presenter's callbacks land.
                finishRefresh();
                refresh();
            }
        });
        list_smart.setEnableRefresh(true);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                finishRefresh();
                // Without the detail the applicant's uid is unknown, so no page is requested and
                // page is left unchanged.
                if (bean != null) {
                    page++;
                    presenter.getTeamQuan(page, bean.optString("uid"));
                }
            }
        });
        // Load-more stays off until a reply to the posts request says more pages remain.
        list_smart.setEnableLoadmore(false);
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        list_recycler.setAdapter(adapter);
    }

    /**
     * The application first; its posts follow once the applicant's uid is known.
     */
    private void refresh() {
        // Resetting to 1 makes the reply to the posts request that getTeamInfoSuccess sends clear
        // the list instead of appending to it.
        page = 1;
        presenter.getTeamInfo(DETAIL_URL, id);
    }

    /**
     * Closes whichever indicator is active, refresh or load-more. It is called from both
     * listeners.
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

    @Override
    public void onClick(View v) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            // Shown only to the applicant: edits this application.
            case R.id.titlebar_right:
                // The whole detail is passed on as a JSON string for the edit screen to prefill.
                if (bean != null) {
                    startActivity(new Intent(this, RequestCreateActivity.class).putExtra("bean", bean.toString()));
                }
                break;
            // The applicant deletes the application; anyone else chats with the applicant.
            case R.id.list_talk:
                if (!KeyBean.getLoginState()) {
                    // A logged-out user is sent to log in and nothing else happens; onResume
                    // reloads the screen on return.
                    startActivityForResult(new Intent(this, LoginActivity.class), 1234);
                } else if (bean != null) {
                    if (isMy) {
                        // The delete only starts once the dialog is confirmed; deleteThisSuccess
                        // then closes this screen.
                        showYesNo("温馨提示", "您确定要删除该信息吗？", "确定", new OnDialogClickListener() {
                            @Override
                            public void onDialogClick(boolean yes) {
                                if (yes) {
                                    presenter.deleteThis(id);
                                }
                            }
                        });
                    } else {
                        // The chat partner's uid and nickname are taken from the loaded detail.
                        startActivity(new Intent(this, TalkActivity.class).putExtra("chatType", 1)
                                .putExtra("userId", bean.optString("uid")).putExtra("userName", bean.optString("user_nickname")));
                    }
                }
                break;
            // Not yet friends: sends a friend request. Friends: opens the friend's settings.
            case R.id.list_mark:
                if (!KeyBean.getLoginState()) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1234);
                } else if (bean != null) {
                    String uid = bean.optString("uid");
                    if (!isFriend) {
                        // No local state changes here. The friend label updates when addSuccess
                        // reloads the detail and a new friend_type arrives.
                        presenter.add(uid);
                    } else {
                        startActivity(new Intent(this, UserSetActivity.class).putExtra("id", uid));
                    }
                }
                break;
        }
    }

    @Override
    public void getTeamInfoSuccess(JSONObject result) {
        // An empty reply is ignored: bean, the buttons and the list keep what the last good load
        // showed.
        if (result.length() == 0) {
            return;
        }
        bean = result;
        String uid = bean.optString("uid");
        // The viewer's id is read from shared preferences on every reply, so a login made in
        // between is picked up on the next resume.
        isMy = SharedpUtil.getString(KeyBean.id, "").equals(uid);
        titlebar_text.setText(bean.optString("user_nickname"));
        list_buttons.setVisibility(View.VISIBLE);
        if (isMy) {
            titlebar_righti.setImageResource(R.mipmap.icon_edit);
            titlebar_righti.setVisibility(View.VISIBLE);
            titlebar_right.setVisibility(View.VISIBLE);
            // The applicant gets no friend button, and the talk button becomes delete.
            list_mark.setVisibility(View.GONE);
            list_talk.setText(CsUtil.getString(R.string.delete));
        } else {
            titlebar_right.setVisibility(View.GONE);
            list_mark.setVisibility(View.VISIBLE);
            list_talk.setText(CsUtil.getString(R.string.userinfo_talk));
            // Only "0" means not friends yet.
            isFriend = !"0".equals(bean.optString("friend_type"));
            // Friends see the first label and can open settings; others see the second and can
            // send a request.
            list_mark.setText(CsUtil.getString(isFriend ? R.string.userinfo_mark : R.string.userinfo_single));
        }
        // On the first load this takes the item count from 0 to 1, so the header appears before
        // any posts arrive.
        adapter.notifyDataSetChanged();
        // page is 1 here after a refresh, so this reply rebuilds the list from the start.
        presenter.getTeamQuan(page, uid);
    }

    @Override
    public void getTeamQuanSuccess(JSONObject result) {
        // If is_end_page is missing, optBoolean gives false and load-more is enabled.
        list_smart.setEnableLoadmore(!result.optBoolean("is_end_page"));
        // A first page replaces the list; later pages append. For example, 10 posts on page 1 and
        // 10 on page 2 give 20 posts and 21 rows.
        if (page == 1) {
            list.clear();
        }
        JSONArray array = result.optJSONArray("list");
        if (array != null) {
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so list only ever holds objects.
                if (object != null) {
                    list.add(object);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A friend request, a like or a deleted post: everything is reloaded.
     */
    @Override
    public void addSuccess() {
        refresh();
    }

    @Override
    public void deleteThisSuccess() {
        setResult(1236);
        finish();
    }

    /**
     * Row 0 is the application header and rows 1 and up are posts. With 3 posts loaded there are 4
     * rows, and row 2 draws list.get(1).
     */
    public class InfoAdapter extends RecyclerView.Adapter<InfoHolder> {
        @Override
        public InfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.requestinfo_top, parent, false);
                return new InfoHolder(viewType, view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_quan, parent, false);
                return new InfoHolder(viewType, view);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The view type chooses both the inflated layout and which group of holder fields
            // InfoHolder fills.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            // Until the detail arrives nothing is drawn, not even the header.
            if (bean == null) {
                return 0;
            }
            return list.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(InfoHolder holder, int position) {
            if (position == 0) {
                bindTop(holder);
            } else {
                bindQuan(holder, list.get(position - 1));
            }
        }
    }

    /**
     * Called only for row 0, which exists only once bean is set, so bean is non-null here.
     */
    private void bindTop(InfoHolder holder) {
        final String uid = bean.optString("uid");
        InfoUtils.setUserInfo(this, uid, holder.request_avatar, holder.request_name, false);
        // A sex of "1" leaves the badge unselected; any other value, including a missing one,
        // selects it.
        holder.request_sex.setSelected(!"1".equals(bean.optString("sex")));
        holder.request_sex.setText(bean.optString("age"));
        // Only the date part of add_time is shown.
        holder.request_time.setText(DateTimeUtil.parseToString(bean.optString("add_time"), "yyyy-MM-dd"));
        holder.request_city.setText(bean.optString("city_text"));
        holder.request_scale.setText(bean.optString("scale_text"));
        holder.request_sexpref.setText(bean.optString("sex_preference_text"));
        // texts turns each tag array into strings; a missing array gives an empty list.
        ViewBean.setFlowView(this, holder.request_live, texts(bean.optJSONArray("residence_tags_text")));
        ViewBean.setFlowView(this, holder.request_tags, texts(bean.optJSONArray("tags_text")));
        holder.request_content.setText(bean.optString("description"));
        ArrayList<ImageBean> images = new ArrayList<>();
        for (String pic : texts(bean.optJSONArray("pics"))) {
            ImageBean imageBean = new ImageBean();
            imageBean.photo = pic;
            images.add(imageBean);
        }
        // A fresh layout manager and adapter are set on every bind, replacing whatever a recycled
        // holder had.
        holder.request_images.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        holder.request_images.setAdapter(new QuanImageAdapter(images));
        holder.request_images.setVisibility(images.size() > 0 ? View.VISIBLE : View.GONE);
        // The count is the number of posts loaded so far, so it grows as more pages are loaded.
        holder.request_quan.setText(CsUtil.getString(R.string.quan) + " " + list.size());
        holder.request_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar-and-name area opens the applicant's profile.
                UserInfoActivity.open(RequestInfoActivity.this, uid, bean.optString("user_nickname"));
            }
        });
    }

    /**
     * Collects optString of each index in order; a null array gives an empty list instead of
     * failing.
     */
    private ArrayList<String> texts(JSONArray array) {
        ArrayList<String> strings = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                strings.add(array.optString(i));
            }
        }
        return strings;
    }

    /**
     * Holders are recycled, so every view touched here is set on each bind, including the parts a
     * post does not use.
     */
    private void bindQuan(final InfoHolder holder, JSONObject object) {
        final String uid = object.optString("uid");
        // Compares the poster with the logged-in id; this decides whether delete is shown and
        // whether liking is allowed.
        final boolean isOwner = SharedpUtil.getString(KeyBean.id, "").equals(uid);
        final String quanId = object.optString("id");
        final String content = object.optString("content");
        final String attachment_type = object.optString("attachment_type");
        String ext = object.optString("ext");
        JSONArray array = object.optJSONArray("attachment");
        // A post with no attachment array is treated as having none, so the attachment section
        // stays hidden.
        if (array == null) {
            array = new JSONArray();
        }
        InfoUtils.setUserInfo(this, uid, holder.quan_image, holder.quan_name, false);
        holder.quan_sex.setSelected(!"1".equals(object.optString("sex")));
        holder.quan_sex.setText(object.optString("age"));
        holder.quan_time.setText(DateTimeUtil.parseToString(object.optString("add_time"), "yyyy-MM-dd"));
        holder.quan_zan.setText(object.optString("praise_num"));
        holder.quan_zan.setSelected("1".equals(object.optString("is_praise")));
        holder.quan_comment.setText(object.optString("comment_num"));
        if (!TextUtils.isEmpty(content)) {
            holder.quan_content.setText(content);
            holder.quan_content.setVisibility(View.VISIBLE);
        } else {
            holder.quan_content.setVisibility(View.GONE);
        }
        // Both attachment views are hidden first, so a row reused from a voice or image post does
        // not keep the old one.
        holder.quan_images.setVisibility(View.GONE);
        holder.quan_voicell.setVisibility(View.GONE);
        if (array.length() > 0) {
            // Only the first attachment is shown, in a two-column grid, with ext as its name when
            // present.
            if ("1".equals(attachment_type)) {//单个附件（视频）
                ArrayList<ImageBean> images = new ArrayList<>();
                ImageBean imageBean = new ImageBean();
                imageBean.photo = array.optString(0);
                if (!TextUtils.isEmpty(ext)) {
                    imageBean.name = ext;
                }
                images.add(imageBean);
                holder.quan_images.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                holder.quan_images.setAdapter(new QuanImageAdapter(images));
                holder.quan_images.setVisibility(View.VISIBLE);
            } else if ("2".equals(attachment_type)) {//语音
                if (!TextUtils.isEmpty(ext)) {
                    holder.quan_voice.setText(ext + "″");
                }
                final String voice = array.optString(0);
                holder.quan_voicell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // MediaUtils.isPlay is shared, so tapping any voice post while something
                        // plays stops playback instead of starting this clip.
                        if (MediaUtils.isPlay) {
                            MediaUtils.stopMusic(holder.quan_anima);
                        } else {
                            MediaUtils.startMusic(holder.quan_anima, voice);
                        }
                    }
                });
                holder.quan_voicell.setVisibility(View.VISIBLE);
            } else {//图片
                ArrayList<ImageBean> images = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    ImageBean imageBean = new ImageBean();
                    imageBean.photo = array.optString(i);
                    images.add(imageBean);
                }
                holder.quan_images.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                holder.quan_images.setAdapter(new QuanImageAdapter(images));
                holder.quan_images.setVisibility(View.VISIBLE);
            }
        }
        // Tapping the row opens the post; the comment button makes the same call with the second
        // boolean set to true.
        holder.itemClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuanDetailActivity.open(RequestInfoActivity.this, quanId, false, false, "集体申请人页面");
            }
        });
        holder.quan_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuanDetailActivity.open(RequestInfoActivity.this, quanId, false, true, "集体申请人页面");
            }
        });
        holder.quan_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Liking needs a login and is refused for the viewer's own post; otherwise the
                // presenter sends it.
                if (!KeyBean.getLoginState()) {
                    startActivityForResult(new Intent(RequestInfoActivity.this, LoginActivity.class), 1234);
                } else if (isOwner) {
                    showToast("自己不能给自己点赞");
                } else {
                    presenter.zan(quanId);
                }
            }
        });
        // Delete is shown only on the viewer's own posts, and hidden otherwise so recycled rows do
        // not keep it.
        if (isOwner) {
            holder.quan_delete.setVisibility(View.VISIBLE);
            holder.quan_deleteline.setVisibility(View.VISIBLE);
            holder.quan_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showYesNo("温馨提示", "您确定要删除该信息吗？", "确定", new OnDialogClickListener() {
                        @Override
                        public void onDialogClick(boolean yes) {
                            if (yes) {
                                presenter.delete(quanId);
                            }
                        }
                    });
                }
            });
        } else {
            holder.quan_delete.setVisibility(View.GONE);
            holder.quan_deleteline.setVisibility(View.GONE);
        }
        holder.quan_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text is replaced by a fallback chosen from attachment_type with the same
                // mapping as the display: "1", "2", then anything else.
                String conTxt = content;
                if (TextUtils.isEmpty(conTxt)) {
                    if ("1".equals(attachment_type)) {
                        conTxt = "这是一条视频动态";
                    } else if ("2".equals(attachment_type)) {
                        conTxt = "这是一条语音动态";
                    } else {
                        conTxt = "这是一条图片动态";
                    }
                }
                // The poster's uid goes along as "from" with the post id and the text.
                startActivity(new Intent(RequestInfoActivity.this, QuanShareActivity.class).putExtra("id", quanId).putExtra("content", conTxt).putExtra("from", uid));
            }
        });
    }

    /**
     * Each holder fills only the fields for its view type and leaves the rest null. This works
     * because getItemViewType and onBindViewHolder both treat position 0 alone as the header, so
     * bindTop gets only type-0 holders and bindQuan only type-1.
     */
    public class InfoHolder extends RecyclerView.ViewHolder {
        //申请
        View request_user;
        ImageView request_avatar;
        TextView request_name, request_sex, request_time, request_city, request_scale, request_sexpref, request_content, request_quan;
        LinearLayout request_live, request_tags;
        RecyclerView request_images;
        //动态
        LinearLayout itemClick, quan_voicell;
        ImageView quan_image, quan_anima;
        TextView quan_name, quan_sex, quan_time, quan_content, quan_voice, quan_zan, quan_comment, quan_delete, quan_deleteline, quan_share;
        RecyclerView quan_images;

        /**
         * The type comes from onCreateViewHolder and matches the layout inflated there.
         */
        public InfoHolder(int type, View view) {
            super(view);
            if (type == 0) {
                request_user = view.findViewById(R.id.request_user);
                request_avatar = (ImageView) view.findViewById(R.id.request_avatar);
                request_name = (TextView) view.findViewById(R.id.request_name);
                request_sex = (TextView) view.findViewById(R.id.request_sex);
                request_time = (TextView) view.findViewById(R.id.request_time);
                request_city = (TextView) view.findViewById(R.id.request_city);
                request_scale = (TextView) view.findViewById(R.id.request_scale);
                request_sexpref = (TextView) view.findViewById(R.id.request_sexpref);
                request_live = (LinearLayout) view.findViewById(R.id.request_live);
                request_tags = (LinearLayout) view.findViewById(R.id.request_tags);
                request_content = (TextView) view.findViewById(R.id.request_content);
                request_images = (RecyclerView) view.findViewById(R.id.request_images);
                request_quan = (TextView) view.findViewById(R.id.request_quan);
            } else {
                itemClick = (LinearLayout) view.findViewById(R.id.itemClick);
                quan_image = (ImageView) view.findViewById(R.id.quan_image);
                quan_name = (TextView) view.findViewById(R.id.quan_name);
                quan_sex = (TextView) view.findViewById(R.id.quan_sex);
                quan_time = (TextView) view.findViewById(R.id.quan_time);
                quan_content = (TextView) view.findViewById(R.id.quan_content);
                quan_images = (RecyclerView) view.findViewById(R.id.quan_images);
                quan_voicell = (LinearLayout) view.findViewById(R.id.quan_voicell);
                quan_anima = (ImageView) view.findViewById(R.id.quan_anima);
                quan_voice = (TextView) view.findViewById(R.id.quan_voice);
                quan_zan = (TextView) view.findViewById(R.id.quan_zan);
                quan_comment = (TextView) view.findViewById(R.id.quan_comment);
                quan_delete = (TextView) view.findViewById(R.id.quan_delete);
                quan_deleteline = (TextView) view.findViewById(R.id.quan_deleteline);
                quan_share = (TextView) view.findViewById(R.id.quan_share);
            }
        }
    }
}
