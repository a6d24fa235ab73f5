/*
 * Shows another user's profile page, with two tabs in a single RecyclerView: a profile tab and a
 * paged list of that user's posts. onCreate reads the user id and name from the Intent, builds the
 * views and asks the presenter for data, and the presenter answers through getUserInfoSuccess,
 * getUserQuanSuccess and addSuccess. Those callbacks store the profile JSON in bean and the posts
 * in list, and UserInfoAdapter renders them as one header row, zero or more post rows and one
 * footer row. The isLeft flag picks the tab and is shared by the adapter, refresh/load and the
 * pull-to-refresh settings, and a scroll listener fades the title bar in as the header scrolls
 * away.
 */
package com.eldero.sunred.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.eldero.sunred.activities.contract.UserInfoContract;
import com.eldero.sunred.activities.presenter.UserInfoPresenter;
import com.eldero.sunred.adapters.ImageAdapter;
import com.eldero.sunred.adapters.QuanImageAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.ImageBean;
import com.eldero.sunred.beans.ImagesBean;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.beans.OccuPationBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.DateTimeUtil;
import com.eldero.sunred.utils.FileUtils;
import com.eldero.sunred.utils.InfoUtils;
import com.eldero.sunred.utils.MediaUtils;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.FlowLayout;
import com.eldero.sunred.views.ImageBanner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity<UserInfoPresenter> implements UserInfoContract.View, View.OnClickListener {

    /**
     * Fields marked with ViewInject are filled by ViewUtils.inject in onCreate, so they are null
     * until that call has run.
     */
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_ll)
    LinearLayout titlebar_ll;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_righti)
    ImageView titlebar_righti;
    @ViewInject(R.id.titlebar_line)
    TextView titlebar_line;

    //下拉刷新
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    /**
     * Holds every row of both tabs; its layout manager and scroll listener are set in initView.
     */
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;

    /**
     * Created lazily by whichever success callback arrives first, so it stays null until the first
     * profile or post response.
     */
    UserInfoAdapter adapter;

    /**
     * Bottom bar holding the chat and friend buttons; it is made visible only once a non-empty
     * profile has arrived.
     */
    @ViewInject(R.id.list_buttons)
    LinearLayout list_buttons;
    @ViewInject(R.id.list_mark)
    TextView list_mark;
    @ViewInject(R.id.list_talk)
    TextView list_talk;

    /**
     * Opens the viewer's own profile screen instead when id equals the id stored under KeyBean.id;
     * otherwise it passes id and name as the "id" and "name" extras that onCreate reads back.
     */
    public static void open(Activity activity, String id, String name) {
        if (id.equals(SharedpUtil.getString(KeyBean.id, ""))) {
            activity.startActivity(new Intent(activity, MyInfoActivity.class));
        } else
            activity.startActivity(new Intent(activity, UserInfoActivity.class).putExtra("id", id).putExtra("name", name));
    }

    /**
     * Filled on a background thread by initInfo from the stored use_person JSON array.
     */
    private ArrayList<JSONObject> use_person = new ArrayList<>();
    /**
     * Posts of the second tab in display order; adapter position p (from 1 to list.size()) shows
     * list.get(p - 1).
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    /**
     * Page number of the last post request: refresh resets it to 1 and load increments it, and
     * getUserQuanSuccess checks it to decide between replacing and appending.
     */
    private int page = 1;
    /**
     * True while the profile tab is shown and false on the posts tab; it changes the row count,
     * what refresh/load request and whether the footer's detail block is visible.
     */
    public boolean isLeft = true;
    private String userId;
    private String name;
    /**
     * Opaque red; its channels 0xed, 0x15, 0x1f are the same 237, 21, 31 that the scroll listener
     * passes to Color.argb, so the faded and full colours share one hue.
     */
    private int red = 0xffed151f;
    /**
     * Same red with alpha 0, used while the header is near the top of the list.
     */
    private int tranR = 0x00ed151f;
    private int white = 0xffffffff;
    private int tranW = 0x00ffffff;
    /**
     * Current title-bar background and title text colours; both start fully transparent and are
     * rewritten on every scroll event.
     */
    private int colorR = 0x00ed151f;
    private int colorW = 0x00ffffff;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        // Must run before any injected view is touched, including main_statuTop on the next line.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        // Both scroll thresholds are read here, before initView installs the listener that
        // compares against them.
        bigHeight = (int) CsUtil.getDimension(R.dimen.main_viewpager2);
        halfHeight = (int) CsUtil.getDimension(R.dimen.main_height);
        userId = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        // A profile cannot be fetched without an id, so the screen closes at once and none of the
        // setup below runs.
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        // Order matters: initView configures list_smart and the list before refresh starts a
        // request whose callbacks use them.
        initInfo();
        initView();
        refresh();
    }

    @Override
    protected void setPresenter() {
        presenter = UserInfoPresenter.getPresenter();
    }

    /**
     * Only result code 1236 triggers a reload, of whichever tab is current; other results,
     * including those from the login screen opened with request code 1234, change nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1236) {
            refresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Parses the stored use_person array off the main thread and appends each element to
     * use_person; an empty or malformed stored string leaves the list unchanged, because the
     * exception is swallowed.
     */
    public void initInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jsonArray = new JSONArray(SharedpUtil.getString(KeyBean.use_person, ""));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        use_person.add(jsonArray.optJSONObject(i));
                    }
                } catch (JSONException e) {
                }
            }
        }).start();
    }

    /**
     * Flattens the stored occupation tree into beans, so the footer can map a profile's
     * profession_id to a name, then wires clicks, pull-to-refresh and the title-bar fade.
     */
    private void initView() {
        String use_work = SharedpUtil.getString(KeyBean.use_work, "");
        beans = new ArrayList<>();
        // A blank stored string makes Gson return null, which the loop condition below treats as
        // no occupations.
        List<OccuPationBean> occuPationBeans = gson.fromJson(use_work, new TypeToken<List<OccuPationBean>>() {
        }.getType());
        for (int i = 0; occuPationBeans != null && i < occuPationBeans.size(); i++) {
            List<OccuPationBean.SonListBean> son_list = occuPationBeans.get(i).getSon_list();
            beans.addAll(son_list);
        }
        if (!TextUtils.isEmpty(name)) {
            titlebar_text.setText(name);
        }
        titlebar_left.setOnClickListener(this);
        titlebar_righti.setImageResource(R.mipmap.icon_more);
        titlebar_righti.setVisibility(View.VISIBLE);
        titlebar_right.setOnClickListener(this);
        list_talk.setOnClickListener(this);
        list_mark.setOnClickListener(this);

        // Both gestures start disabled because the profile tab is shown first; the posts tab turns
        // them on when selected.
        list_smart.setEnableLoadmore(false);
        list_smart.setEnableRefresh(false);
        // Keeps the list from moving down with the refresh header.
        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Closes the spinner before the request is sent; deletePos is cleared so the reply
                // rebinds the whole list rather than one row.
                finishRefresh();
                deletePos = 0;
                refresh();
            }
        });
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                finishRefresh();
                // load() advances the page itself
                deletePos = 0;
                load();
            }
        });
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        titlebar_ll.setBackgroundColor(colorR);
        titlebar_text.setTextColor(colorW);
        titlebar_text.setVisibility(View.GONE);
        titlebar_line.setVisibility(View.GONE);
        list_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running total of vertical scroll in pixels, reset whenever the list cannot scroll
            // further up.
            private int hight;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is false only at the very top, which resyncs the running
                // total that would otherwise drift after data changes.
                if (!recyclerView.canScrollVertically(-1)) {
                    hight = 0;
                    colorR = tranR;
                    colorW = tranW;
                } else {
                    hight += dy;
                }
                // Three bands: below halfHeight the bar is transparent and its title hidden; from
                // bigHeight up it is solid; between them alpha grows linearly with hight over
                // bigHeight, so with bigHeight 600 and hight 300, a = 127.5, alpha becomes 127 and
                // the bar is about half opaque.
                if (hight < halfHeight) {
                    colorR = tranR;
                    colorW = tranW;
                    titlebar_text.setVisibility(View.GONE);
                    titlebar_line.setVisibility(View.GONE);
                } else if (hight >= bigHeight) {
                    colorR = red;
                    colorW = white;
                } else {
                    titlebar_text.setVisibility(View.VISIBLE);

                    int ban = bigHeight / 2;
                    float a = 255f * hight / (float) bigHeight;
                    int alpha = (int) a;
                    colorR = Color.argb(alpha, 237, 21, 31);
                    colorW = Color.argb(alpha, 255, 255, 255);

                }
                // Applied on every scroll event, whichever band was chosen above.
                titlebar_ll.setBackgroundColor(colorR);
                titlebar_text.setTextColor(colorW);
            }
        });
    }

    /**
     * On the profile tab this re-requests the profile; on the posts tab it restarts paging at page
     * 1, so getUserQuanSuccess replaces the list instead of appending.
     */
    private void refresh() {
        if (isLeft) {
            presenter.getUserInfo(userId);
        } else {
            page = 1;
            presenter.getUserQuan(page, userId);
        }
    }

    /**
     * The profile has no pages, so on that tab load simply fetches it again.
     */
    private void load() {
        if (isLeft) {
            presenter.getUserInfo(userId);
        } else {
            page++;
            presenter.getUserQuan(page, userId);
        }
    }

    /**
     * Every click first hides the soft keyboard, using the status-bar view's window token.
     */
    @Override
    public void onClick(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                // Request code 0; if that screen returns result 1236, onActivityResult reloads.
                startActivityForResult(new Intent(this, UserSetActivity.class).putExtra("id", userId), 0);
                break;
            case R.id.list_talk:
                // A logged-out viewer is sent to the login screen instead; a logged-in viewer can
                // start a chat only after the profile has arrived, because the chat needs the
                // nickname from bean.
                if (KeyBean.getLoginState()) {
                    if (bean!=null) {
                        String userName = bean.optString("user_nickname");
                        Intent intent = new Intent(this, TalkActivity.class);
                        intent.putExtra("chatType", 1);
                        intent.putExtra("userId", userId);
                        intent.putExtra("userName", userName);
                        startActivityForResult(intent, 0);
                    }
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1234);
                }
                break;
            case R.id.list_mark:
                if (KeyBean.getLoginState()) {
                    // Without a loaded profile the click does nothing; otherwise a non-friend
                    // triggers presenter.add, whose addSuccess reloads, and a friend opens the
                    // settings screen as the title-bar button does.
                    if (bean!=null)
                    if (!isFriend) {
                        presenter.add(userId);
                    } else {
                        startActivityForResult(new Intent(this, UserSetActivity.class).putExtra("id", userId), 0);
                    }
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1234);
                }
                break;
        }
    }

    /**
     * Ends whichever animation is running, since the pull-to-refresh and load-more listeners both
     * call it before sending a request.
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
     * Header sizes in pixels from main_viewpager2 and main_height; the title bar is solid past
     * bigHeight and transparent below halfHeight.
     */
    public int bigHeight;
    public int halfHeight;

    /**
     * Latest profile JSON from getUserInfoSuccess; the header and footer rows and the chat/friend
     * clicks read it, and it stays null until the first response.
     */
    private JSONObject bean;
    /**
     * Flattened child occupations built in initView, searched by id when the footer is bound.
     */
    private ArrayList<OccuPationBean.SonListBean> beans;

    @Override
    public void getUserInfoSuccess(JSONObject bean) {
        // Stored even when empty, but the cache and button updates below run only when the object
        // has at least one key.
        this.bean = bean;
        if (bean.length() > 0) {
            // Avatar and nickname are cached under keys prefixed with this user's id, so other
            // screens can show them without a new request.
            SharedpUtil.putString(userId + KeyBean.user_avatar, bean.optString("avatar"));
            SharedpUtil.putString(userId + KeyBean.user_name, bean.optString("user_nickname"));
            list_buttons.setVisibility(View.VISIBLE);
            titlebar_right.setVisibility(View.GONE);
            list_mark.setVisibility(View.VISIBLE);
            list_talk.setText(CsUtil.getString(R.string.userinfo_talk));
            // Only a friend_type of exactly "0" counts as not a friend; any other value, including
            // a missing key (optString returns ""), sets isFriend and shows the settings button.
            if ("0".equals(this.bean.optString("friend_type"))) {
                isFriend = false;
                list_mark.setText(CsUtil.getString(R.string.userinfo_single));
            } else {
                isFriend = true;
                list_mark.setText(CsUtil.getString(R.string.userinfo_mark));
                titlebar_right.setVisibility(View.VISIBLE);
            }
            // The adapter is shared by both tabs, so this callback and getUserQuanSuccess each
            // create it if it does not exist yet.
            if (adapter == null) {
                adapter = new UserInfoAdapter();
                list_recycler.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Chooses between sending a friend request and opening user settings when the friend button is
     * clicked.
     */
    boolean isFriend = false;
    /**
     * Adapter position of the post last praised or opened for comments; while it is non-zero, the
     * next post response refreshes only that row, and 0 means the whole list.
     */
    int deletePos = 0;

    @Override
    public void getUserQuanSuccess(JSONObject jsonObject) {
        JSONArray data = jsonObject.optJSONArray("list");
        // When the server reports the last page, load-more is switched off so no request is sent
        // past the end.
        boolean is_end_page = jsonObject.optBoolean("is_end_page");
        if (is_end_page) {
            list_smart.setEnableLoadmore(false);
        } else {
            list_smart.setEnableLoadmore(true);
        }
        // The first page replaces the list and later pages are appended to it.
        if (page == 1) {
            list.clear();
        }
        // A missing "list" array adds nothing, so a first-page reply without it leaves the post
        // list empty.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject bean = data.optJSONObject(i);
            list.add(bean);
        }
        if (adapter == null) {
            adapter = new UserInfoAdapter();
            list_recycler.setAdapter(adapter);
        }
        // After one row is notified, deletePos is reset so the following response redraws
        // everything.
        if (deletePos != 0) {
            adapter.notifyItemChanged(deletePos);
        } else {
            adapter.notifyDataSetChanged();
        }
        deletePos = 0;

    }

    /**
     * Reloads after a friend request so friend_type, the button text and the settings button
     * reflect the new state.
     */
    @Override
    public void addSuccess() {
        refresh();
    }

    /**
     * One holder class for all three row types: the constructor looks up only the views of its own
     * type, and the fields of the other two types stay null.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {

        public MyRecycleHolder(int viewType, View itemView) {
            super(itemView);
            getholder(viewType, itemView);
        }

        ImageBanner userinfo_banner;//第1个
        TextView userinfo_count;
        TextView userinfo_name;
        TextView userinfo_sex;
        TextView userinfo_distance;
        TextView userinfo_title1;
        TextView userinfo_line1;
        TextView userinfo_title2;
        TextView userinfo_line2;

        LinearLayout userinfo_miss;//第3个
        LinearLayout userinfo_datall;
        TextView userinfo_data;
        LinearLayout userinfo_starll;
        TextView userinfo_star;
        LinearLayout userinfo_zodiacll;
        TextView userinfo_zodiac;
        LinearLayout userinfo_studyll;
        TextView userinfo_study;
        LinearLayout userinfo_workll;
        TextView userinfo_work;
        LinearLayout userinfo_cityll;
        TextView userinfo_city;
        LinearLayout userinfo_homell;
        TextView userinfo_home;
        LinearLayout userinfo_songll;
        TextView userinfo_song;
        LinearLayout userinfo_musicll;
        TextView userinfo_music;
        LinearLayout userinfo_drawll;
        TextView userinfo_draw;
        LinearLayout userinfo_bookll;
        TextView userinfo_book;
        LinearLayout userinfo_countryll;
        TextView userinfo_country;
        LinearLayout userinfo_contentll;
        TextView userinfo_content;
        TextView userinfo_gift;
        RecyclerView userinfo_gifts;
        TextView userinfo_relation;
        FlowLayout userinfo_relations;
        TextView userinfo_label;
        FlowLayout userinfo_labels;

        LinearLayout itemClick;//第2个
        ImageView quan_image;
        TextView quan_name;
        TextView quan_sex;
        TextView quan_time;
        TextView quan_content;
        RecyclerView quan_images;
        LinearLayout quan_voicell;
        ImageView quan_anima;
        TextView quan_voice;
        TextView quan_zan;
        TextView quan_comment;
        LinearLayout quan_deletell;
        TextView quan_delete;
        TextView quan_deleteline;
        TextView quan_share;

        /**
         * viewType follows getItemViewType: 0 for the header (photo banner and tabs), 1 for the
         * profile details footer, any other value for a post row.
         */
        public void getholder(int viewType, View itemView) {
            if (viewType == 0) {
                userinfo_banner = itemView.findViewById(R.id.userinfo_banner);
                userinfo_count = itemView.findViewById(R.id.userinfo_count);
                userinfo_name = itemView.findViewById(R.id.userinfo_name);
                userinfo_sex = itemView.findViewById(R.id.userinfo_sex);
                userinfo_distance = itemView.findViewById(R.id.userinfo_distance);
                userinfo_title1 = itemView.findViewById(R.id.userinfo_title1);
                userinfo_line1 = itemView.findViewById(R.id.userinfo_line1);
                userinfo_title2 = itemView.findViewById(R.id.userinfo_title2);
                userinfo_line2 = itemView.findViewById(R.id.userinfo_line2);
            } else if (viewType == 1) {
                userinfo_miss = itemView.findViewById(R.id.userinfo_miss);
                userinfo_datall = itemView.findViewById(R.id.userinfo_datall);
                userinfo_data = itemView.findViewById(R.id.userinfo_data);
                userinfo_starll = itemView.findViewById(R.id.userinfo_starll);
                userinfo_star = itemView.findViewById(R.id.userinfo_star);
                userinfo_zodiacll = itemView.findViewById(R.id.userinfo_zodiacll);
                userinfo_zodiac = itemView.findViewById(R.id.userinfo_zodiac);
                userinfo_studyll = itemView.findViewById(R.id.userinfo_studyll);
                userinfo_study = itemView.findViewById(R.id.userinfo_study);
                userinfo_workll = itemView.findViewById(R.id.userinfo_workll);
                userinfo_work = itemView.findViewById(R.id.userinfo_work);
                userinfo_cityll = itemView.findViewById(R.id.userinfo_cityll);
                userinfo_city = itemView.findViewById(R.id.userinfo_city);
                userinfo_homell = itemView.findViewById(R.id.userinfo_homell);
                userinfo_home = itemView.findViewById(R.id.userinfo_home);
                userinfo_songll = itemView.findViewById(R.id.userinfo_songll);
                userinfo_song = itemView.findViewById(R.id.userinfo_song);
                userinfo_musicll = itemView.findViewById(R.id.userinfo_musicll);
                userinfo_music = itemView.findViewById(R.id.userinfo_music);
                userinfo_drawll = itemView.findViewById(R.id.userinfo_drawll);
                userinfo_draw = itemView.findViewById(R.id.userinfo_draw);
                userinfo_bookll = itemView.findViewById(R.id.userinfo_bookll);
                userinfo_book = itemView.findViewById(R.id.userinfo_book);
                userinfo_countryll = itemView.findViewById(R.id.userinfo_countryll);
                userinfo_country = itemView.findViewById(R.id.userinfo_country);
                userinfo_contentll = itemView.findViewById(R.id.userinfo_contentll);
                userinfo_content = itemView.findViewById(R.id.userinfo_content);
                userinfo_gift = itemView.findViewById(R.id.userinfo_gift);
                userinfo_gifts = itemView.findViewById(R.id.userinfo_gifts);
                userinfo_relation = itemView.findViewById(R.id.userinfo_relation);
                userinfo_relations = itemView.findViewById(R.id.userinfo_relations);
                userinfo_label = itemView.findViewById(R.id.userinfo_label);
                userinfo_labels = itemView.findViewById(R.id.userinfo_labels);
            } else {
                itemClick = itemView.findViewById(R.id.itemClick);//第2个
                quan_image = itemView.findViewById(R.id.quan_image);
                quan_name = itemView.findViewById(R.id.quan_name);
                quan_sex = itemView.findViewById(R.id.quan_sex);
                quan_time = itemView.findViewById(R.id.quan_time);
                quan_content = itemView.findViewById(R.id.quan_content);
                quan_images = itemView.findViewById(R.id.quan_images);
                quan_voicell = itemView.findViewById(R.id.quan_voicell);
                quan_anima = itemView.findViewById(R.id.quan_anima);
                quan_voice = itemView.findViewById(R.id.quan_voice);
                quan_zan = itemView.findViewById(R.id.quan_zan);
                quan_comment = itemView.findViewById(R.id.quan_comment);
                quan_deletell = itemView.findViewById(R.id.quan_deletell);
                quan_delete = itemView.findViewById(R.id.quan_delete);
                quan_deleteline = itemView.findViewById(R.id.quan_deleteline);
                quan_share = itemView.findViewById(R.id.quan_share);
            }
        }
    }

    /**
     * Renders the header, the posts and the footer from bean and list, and re-reads isLeft on
     * every call, so a tab switch needs only notifyDataSetChanged.
     */
    public class UserInfoAdapter extends RecyclerView.Adapter<MyRecycleHolder> {

        /**
         * Each view type inflates its own layout, userinfo_top, userinfo_bottom or userinfo_quan,
         * before building the holder.
         */
        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_top, parent, false);
                MyRecycleHolder myRecycleHolder = new MyRecycleHolder(viewType, inflate);
                return myRecycleHolder;
            } else if (viewType == 1) {
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_bottom, parent, false);
                MyRecycleHolder myRecycleHolder = new MyRecycleHolder(viewType, inflate);
                return myRecycleHolder;
            } else {
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_quan, parent, false);
                MyRecycleHolder myRecycleHolder = new MyRecycleHolder(viewType, inflate);
                return myRecycleHolder;
            }
        }

        /**
         * The profile tab always has two rows, header and footer; the posts tab inserts one row
         * per post between them, so three posts give 5 rows.
         */
        @Override
        public int getItemCount() {
            if (isLeft)
                return 2;
            else
                return 2 + list.size();
        }

        /**
         * Footer detection uses the current count, so with 3 posts position 4 is the footer and
         * positions 1 to 3 are posts.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else if (position == getItemCount() - 1) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public void onBindViewHolder(final MyRecycleHolder holder, final int position) {
            // Header row: fills the photo banner, name, age, distance and post count from bean,
            // and wires the two tab titles.
            if (position == 0) {
                if (bean != null) {
                    // "phtots" is the key this code reads for the photo list; a missing array is
                    // treated as empty.
                    JSONArray phtots = bean.optJSONArray("phtots");
                    if (phtots == null)
                        phtots = new JSONArray();
                    final ArrayList<String> imageUrl = new ArrayList<>();
                    ArrayList<String> texts = new ArrayList<>();
                    for (int i = 0; i < phtots.length(); i++) {
                        JSONObject jsonObject = phtots.optJSONObject(i);
                        if (jsonObject != null) {
                            ImagesBean<String> stringImagesBean = new ImagesBean<>();
                            stringImagesBean.setImageUrl(jsonObject.optString("pic"));
                            imageUrl.add(jsonObject.optString("pic"));
                            // The counter text uses the raw index, so three photos give "1/3",
                            // "2/3" and "3/3", and the banner switches among them via setTexts.
                            texts.add(i + 1 + "/" + phtots.length());
                        }
                    }
                    // Resets the banner to its first position on every bind, so a rebind starts
                    // the gallery again from photo 1.
                    holder.userinfo_banner.setPoinstPosition(0);
                    if (imageUrl.size() > 0) {
                        holder.userinfo_count.setText(texts.get(0));
                        holder.userinfo_banner.setImagesUrl(imageUrl);
                        holder.userinfo_banner.setTexts(holder.userinfo_count, texts);
                    } else {
                        // Without photos, a single local drawable fills the banner so it is never
                        // empty.
                        ArrayList<Integer> girlUrl = new ArrayList<>();
                        girlUrl.add(R.drawable.shape_sanjiao5);
                        holder.userinfo_banner.setImages(girlUrl);
                    }
                    titlebar_text.setText(bean.optString("user_nickname"));
                    holder.userinfo_name.setText(bean.optString("user_nickname"));
                    // The sex view is selected for any sex value other than "1", so its selected
                    // style marks that case.
                    holder.userinfo_sex.setSelected(!"1".equals(bean.optString("sex")));
                    holder.userinfo_sex.setText(bean.optString("age"));
                    String jl = bean.optString("distance");
                    // A distance of "0" is shown as "0.00km" directly; any other value is parsed
                    // as a double and formatted by FileUtils.formetDistance with 2 as its second
                    // argument.
                    if ("0".equals(jl)) {
                        jl = "0.00km";
                    } else {
                        jl = FileUtils.formetDistance(Double.parseDouble(jl), 2);
                    }
                    holder.userinfo_distance.setText(jl);
                    holder.userinfo_banner.setOnItemClickListener(new ImageBanner.OnItemClickListener() {
                        @Override
                        public void onItemClick(int positions) {
                            // Opens the full-screen viewer on the tapped index over the same URL
                            // list the banner shows.
                            ClickImage.openForImage(UserInfoActivity.this, imageUrl, positions, true);
                        }
                    });
                    String dynamic_num = bean.optString("dynamic_num");
                    // Once posts are loaded, the tab shows how many have been loaded.
                    // Before that it shows the server's dynamic_num.
                    if (list.size() > 0) {
                        holder.userinfo_title2.setText(CsUtil.getString(R.string.quan) + " " + list.size());
                    } else {
                        holder.userinfo_title2.setText(CsUtil.getString(R.string.quan) + " " + dynamic_num);
                    }
                } else {
                    ArrayList<Integer> girlUrl = new ArrayList<>();
                    girlUrl.add(R.drawable.shape_sanjiao5);
                    holder.userinfo_banner.setImages(girlUrl);
                }
                // Switching back to the profile tab turns off both gestures, swaps the title sizes
                // and underline, and rebinds so the post rows disappear and the footer details
                // return.
                holder.userinfo_title1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isLeft) {
                            isLeft = true;
                            list_smart.setEnableLoadmore(false);
                            list_smart.setEnableRefresh(false);
                            // The inactive title takes item_bigsize and the active one
                            // item_moresize, each converted from pixels to sp before setTextSize.
                            holder.userinfo_title2.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_bigsize)));
                            holder.userinfo_line2.setVisibility(View.INVISIBLE);
                            holder.userinfo_title1.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_moresize)));
                            holder.userinfo_line1.setVisibility(View.VISIBLE);
                            notifyDataSetChanged();
                        }
                    }
                });
                holder.userinfo_title2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On the first switch to posts, with nothing loaded yet, refresh fetches
                        // page 1; later switches reuse the loaded list and only rebind.
                        if (isLeft) {
                            isLeft = false;
                            list_smart.setEnableLoadmore(true);
                            list_smart.setEnableRefresh(true);
                            holder.userinfo_title1.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_bigsize)));
                            holder.userinfo_line1.setVisibility(View.INVISIBLE);
                            holder.userinfo_title2.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_moresize)));
                            holder.userinfo_line2.setVisibility(View.VISIBLE);
                            if (list.size() < 1)
                                refresh();
                            else
                                notifyDataSetChanged();
                        }
                    }
                });
            } else if (position == getItemCount() - 1) {
                // The footer row exists on both tabs, but its detail block is shown only on the
                // profile tab, so on the posts tab the last row is effectively empty.
                if (isLeft) {
                    holder.userinfo_miss.setVisibility(View.VISIBLE);
                } else {
                    holder.userinfo_miss.setVisibility(View.GONE);
                }
                if (bean != null) {
                    String create_time = bean.optString("create_time");//注册时间
                    String constellation = bean.optString("constellation_text");//星座
                    String chinese_zodiac = bean.optString("chinese_zodiac_text");//属相
                    String highest_education = bean.optString("highest_education_text");//学历
                    String city = bean.optString("cz_city_text");//城市
                    String home_city = bean.optString("home_city_text");//故乡
                    String like_song = bean.optString("like_song");//歌曲
                    String like_music = bean.optString("like_music");//音乐
                    String like_pic = bean.optString("like_pic");//画家
                    String like_book = bean.optString("like_book");//书籍
                    String like_travel_country = bean.optString("like_travel_country");//旅游国家
                    String signature = bean.optString("signature");//个人介绍
                    String friend_type = bean.optString("friend_type");
                    String tags_text = bean.optString("tags_text");
                    String profession_id = bean.optString("profession_id");
                    // Linear search by id in the flattened occupations; when nothing matches,
                    // setText is not called and the work row keeps whatever visibility it had.
                    for (int i = 0; i < beans.size(); i++) {
                        if (beans.get(i).getId().equals(profession_id)) {
                            setText(holder.userinfo_workll, holder.userinfo_work, beans.get(i).getName());
                            break;
                        }
                    }
                    // Appending "000" multiplies the stored number by 1000 as text, e.g.
                    // "1500000000" becomes "1500000000000", before DateTimeUtil formats it; post
                    // times are passed without this.
                    holder.userinfo_data.setText(DateTimeUtil.parseToString(create_time + "000", "yyyy-MM-dd"));
                    // Each setText call hides its whole row when the value is empty, so only
                    // filled fields take up space.
                    setText(holder.userinfo_starll, holder.userinfo_star, constellation);
                    setText(holder.userinfo_zodiacll, holder.userinfo_zodiac, chinese_zodiac);
                    setText(holder.userinfo_studyll, holder.userinfo_study, highest_education);
                    setText(holder.userinfo_cityll, holder.userinfo_city, city);
                    setText(holder.userinfo_homell, holder.userinfo_home, home_city);
                    setText(holder.userinfo_songll, holder.userinfo_song, like_song);
                    setText(holder.userinfo_musicll, holder.userinfo_music, like_music);
                    setText(holder.userinfo_drawll, holder.userinfo_draw, like_pic);
                    setText(holder.userinfo_bookll, holder.userinfo_book, like_book);
                    setText(holder.userinfo_countryll, holder.userinfo_country, like_travel_country);
                    setText(holder.userinfo_contentll, holder.userinfo_content, signature);
                    // The relation chip has three fixed texts: the default when friend_type is
                    // neither "1" nor "2", one for "1" and one for "2".
                    String type = "陌生人";
                    if ("1".equals(friend_type)) {
                        type = "单向好友";
                    } else if ("2".equals(friend_type)) {
                        type = "双向好友";
                    }
                    // Rows are recycled, so both flow layouts are emptied before new chips are
                    // added, or old chips would pile up.
                    holder.userinfo_relations.removeAllViews();
                    setFlow(holder.userinfo_relations, type);
                    holder.userinfo_labels.removeAllViews();
                    // Empty pieces are skipped and not counted, so "a,,b" gives two chips and a
                    // count of 2.
                    String[] split = tags_text.split(",");
                    int labelCount = 0;
                    for (int i = 0; i < split.length; i++) {
                        if (!TextUtils.isEmpty(split[i])) {
                            labelCount++;
                            setFlow(holder.userinfo_labels, split[i]);
                        }
                    }
                    holder.userinfo_label.setText("标签 " + labelCount);

                    JSONArray gift_list = bean.optJSONArray("gift_list");
                    ArrayList<ImageBean> imageBeans = new ArrayList<>();
                    int count = 0;
                    // Each gift adds its total_num to a running count and becomes a cell labelled
                    // with "×" and that number, shown over its cover image.
                    for (int i = 0; i < gift_list.length(); i++) {
                        JSONObject jsonObject = gift_list.optJSONObject(i);
                        if (jsonObject != null) {
                            ImageBean imageBean = new ImageBean();
                            int total_num = jsonObject.optInt("total_num");
                            count = count + total_num;
                            imageBean.name = "×" + total_num;
                            imageBean.photo = jsonObject.optString("cover_img");
                            imageBeans.add(imageBean);
                        }
                    }
                    // The heading shows the exact total up to 30; above that it is capped, so 12 +
                    // 25 = 37 shows as "30+".
                    if (count > 30) {
                        holder.userinfo_gift.setText("TA的礼物 " + "30+");
                    } else {
                        holder.userinfo_gift.setText("TA的礼物 " + count);
                    }
                    // A new three-column grid and adapter are attached on every bind, replacing
                    // the ones a recycled row held.
                    holder.userinfo_gifts.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                    ImageAdapter imageAdapter = new ImageAdapter(imageBeans);
                    holder.userinfo_gifts.setAdapter(imageAdapter);
                }
            } else {
                // Post row: position 0 is the header, so post i sits at position i + 1.
                JSONObject jsonObject = list.get(position - 1);
                final String id = jsonObject.optString("id");
                String sex = jsonObject.optString("sex");
                String age = jsonObject.optString("age");
                final String content = jsonObject.optString("content");
                String comment_num = jsonObject.optString("comment_num");
                String praise_num = jsonObject.optString("praise_num");
                String add_time = jsonObject.optString("add_time");
                JSONArray attachment = jsonObject.optJSONArray("attachment");
                if (attachment == null) {
                    attachment = new JSONArray();
                }
                final String attachment_type = jsonObject.optString("attachment_type");
                final String ext = jsonObject.optString("ext");
                String is_praise = jsonObject.optString("is_praise");

                holder.quan_zan.setSelected("1".equals(is_praise));
                // Avatar and name come from the page's userId rather than from the post, since
                // every post here belongs to this user.
                InfoUtils.setUserInfo(UserInfoActivity.this, userId, holder.quan_image, holder.quan_name, false);
                holder.quan_sex.setSelected(!"1".equals(sex));
                holder.quan_sex.setText(age);
                holder.quan_time.setText(DateTimeUtil.parseToString(add_time, "yyyy-MM-dd"));
                holder.quan_zan.setText(praise_num);
                holder.quan_comment.setText(comment_num);

                if (!TextUtils.isEmpty(content)) {
                    holder.quan_content.setText(content);
                    holder.quan_content.setVisibility(View.VISIBLE);
                } else {
                    holder.quan_content.setVisibility(View.GONE);
                }
                // Both media views are hidden first, because a recycled row may still show media
                // from another post, and only the matching branch turns one back on.
                holder.quan_images.setVisibility(View.GONE);
                holder.quan_voicell.setVisibility(View.GONE);
                if (attachment.length() > 0) {
                    // Attachment type "1" shows only the first attachment, labelled with ext when
                    // present, in a two-column grid; "2" is a voice clip; anything else shows
                    // every attachment in a three-column grid.
                    if ("1".endsWith(attachment_type)) {
                        ArrayList<ImageBean> images = new ArrayList<>();
                        ImageBean imageBean = new ImageBean();
                        imageBean.photo = attachment.optString(0);
                        if (!TextUtils.isEmpty(ext))
                            imageBean.name = ext;
                        images.add(imageBean);
                        holder.quan_images.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                        QuanImageAdapter myAdapter = new QuanImageAdapter(images);
                        holder.quan_images.setAdapter(myAdapter);
                        holder.quan_images.setVisibility(View.VISIBLE);
                    } else if ("2".endsWith(attachment_type)) {
                        if (!TextUtils.isEmpty(ext))
                            holder.quan_voice.setText(ext + "″");
                        final JSONArray finalAttachment = attachment;
                        holder.quan_voicell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Playback state is the global MediaUtils.isPlay flag, so a tap on
                                // any voice row stops whatever is playing rather than starting
                                // this clip.
                                if (MediaUtils.isPlay) {
                                    MediaUtils.stopMusic(holder.quan_anima);
                                } else {
                                    String path = finalAttachment.optString(0);
                                    MediaUtils.startMusic(holder.quan_anima, path);
                                }
                            }
                        });
                        holder.quan_voicell.setVisibility(View.VISIBLE);
                    } else {
                        ArrayList<ImageBean> images = new ArrayList<>();
                        for (int i = 0; i < attachment.length(); i++) {
                            ImageBean imageBean = new ImageBean();
                            imageBean.photo = attachment.optString(i);
                            images.add(imageBean);
                        }
                        holder.quan_images.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                        QuanImageAdapter myAdapter = new QuanImageAdapter(images);
                        holder.quan_images.setAdapter(myAdapter);
                        holder.quan_images.setVisibility(View.VISIBLE);
                    }
                }
                holder.itemClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        QuanDetailActivity.open(UserInfoActivity.this, id, false, false, "用户详情页面");
                    }
                });
                holder.quan_zan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the tapped row before the praise request so the next post
                        // response can refresh just that row.
                        deletePos = position;
                        presenter.zan(id);
                    }
                });
                holder.quan_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Remembers the row, then opens the post detail screen; the fourth
                        // argument is true here and false for the plain row click above.
                        deletePos = position;
                        QuanDetailActivity.open(UserInfoActivity.this, id, false, true, "用户详情页面");
                    }
                });
                // Delete controls stay hidden on this screen for every post.
                holder.quan_deletell.setVisibility(View.GONE);
                holder.quan_deleteline.setVisibility(View.GONE);
                holder.quan_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When a post has no text, a fixed description based on the attachment
                        // type is shared instead, using the same type order as the media branches
                        // above.
                        String shareContent = content;
                        if (TextUtils.isEmpty(shareContent)) {
                            if ("1".endsWith(attachment_type)) {
                                shareContent = "这是一条视频动态";
                            } else if ("2".endsWith(attachment_type)) {
                                shareContent = "这是一条语音动态";
                            } else {
                                shareContent = "这是一条图片动态";
                            }
                        }
                        startActivity(new Intent(UserInfoActivity.this, QuanShareActivity.class).putExtra("id", id).putExtra("content", shareContent).putExtra("from", userId));
                    }
                });
            }
        }

        /**
         * Returns the position as the item id, so ids follow positions and change when rows move.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Adds one chip with the given text to the flow layout; text that is empty after trimming adds
     * nothing.
     */
    public void setFlow(FlowLayout flowLayout, String text) {
        if (TextUtils.isEmpty(text.trim()))
            return;
        View inflate = View.inflate(this, R.layout.item_flow, null);
        TextView textView = inflate.findViewById(R.id.textView);
        textView.setText(text);
        textView.setSelected(false);
        textView.setTextColor(CsUtil.getColor(R.color.main_dark));
        flowLayout.addView(inflate);
    }

    /**
     * Shows the row with the text when it is non-empty, and hides the whole row when text is null
     * or empty.
     */
    public void setText(LinearLayout linearLayout, TextView textView, String text) {
        if (TextUtils.isEmpty(text))
            linearLayout.setVisibility(View.GONE);
        else {
            linearLayout.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }
}
