/*
 * Shows the signed-in user's own profile in one RecyclerView. The first row is a photo banner with
 * name, sex/age, distance and two tabs, the last row lists profile details and received gifts, and
 * the rows between are the user's posts, shown only when the second tab is active. refresh asks
 * the presenter for the profile and page 1 of posts, and load asks for the next page; the replies
 * arrive in getMyInfoSuccess and getMyQuanSuccess, which fill bean and list and notify the shared
 * adapter. The isLeft flag sets the row count and whether pull-to-refresh and load-more are
 * enabled, and a scroll listener fades the title bar from transparent to solid red.
 */
package com.eldero.sunred.activities;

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
import android.view.View.OnClickListener;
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
import com.eldero.sunred.activities.contract.MyInfoContract;
import com.eldero.sunred.activities.presenter.MyInfoPresenter;
import com.eldero.sunred.adapters.ImageAdapter;
import com.eldero.sunred.adapters.QuanImageAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.ImageBean;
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

/**
 * 个人资料界面
 */
public class MyInfoActivity extends BaseActivity<MyInfoPresenter> implements MyInfoContract.View, OnClickListener {
    /**
     * Views bound by ViewUtils.inject in onCreate; as plain fields they stay null until that call,
     * so nothing may touch them earlier.
     */
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_ll)
    LinearLayout titlebar_ll;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_righti)
    ImageView titlebar_righti;

    @ViewInject(R.id.titlebar_line)
    TextView titlebar_line;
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
     * Read once in onCreate from SharedpUtil and sent with every post-page request.
     */
    private String myId;//我的ID

    /**
     * Filled on a background thread by initInfo, so it may still be empty or only partly filled
     * while the screen is first drawn.
     */
    private ArrayList<JSONObject> use_person = new ArrayList<>();
    /**
     * Holds the loaded pages; getMyQuanSuccess clears it when page 1 arrives and appends later
     * pages.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();//动态list
    /**
     * Latest profile object from getMyInfoSuccess; null until the first reply with code 0, which
     * keeps the header on its placeholder image and makes the edit button do nothing.
     */
    private JSONObject bean;//个人资料
    /**
     * Post page last requested: refresh sets it to 1, load increments it, and getMyQuanSuccess
     * reads it to decide whether to clear list before adding.
     */
    private int page = 1;//页数

    /**
     * True while the first (profile) tab is shown: the adapter then has only the header and footer
     * rows and pull and load-more are turned off; false puts the post rows between them.
     */
    public boolean isLeft = true;

    /**
     * Scroll distance, in pixels read from dimension resources in onCreate, at which the title bar
     * becomes fully opaque; halfHeight is the distance below which it stays fully transparent.
     */
    public int bigHeight;
    public int halfHeight;

    /**
     * Fully opaque ARGB colours used once the list has scrolled at least bigHeight.
     */
    private int red = 0xffed151f;//红色标签
    /**
     * Same RGB as red and white but with a zero alpha byte: 15537439 is 0x00ED151F and 16777215 is
     * 0x00FFFFFF, so the bar starts invisible.
     */
    private int tranR = 15537439;//透明红
    private int white = 0xffffffff;//白色标签
    private int tranW = 16777215;//透明白

    /**
     * Current title bar background and text colours, rewritten by the scroll listener on every
     * scroll event.
     */
    private int colorR = tranR;//背景颜色
    private int colorW = tranW;//文字颜色

    /**
     * Stored JSON list of occupation groups; initView flattens their child entries into beans so
     * the footer can map profession_id to a display name.
     */
    private String use_work = "";
    private ArrayList<OccuPationBean.SonListBean> beans;//职业list
    private Gson gson = new Gson();

    /**
     * Binds views, reads the two scroll thresholds and the user id, loads stored data and then
     * requests the profile and posts. myId must be set before refresh because refresh passes it to
     * getMyQuan, and onResume runs right after this and calls refresh as well.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        bigHeight = (int) CsUtil.getDimension(R.dimen.main_viewpager2);
        halfHeight = (int) CsUtil.getDimension(R.dimen.main_height);

        // Empty when no id is stored; it is then sent as is to getMyQuan and compared against post
        // uids.
        myId = SharedpUtil.getString(KeyBean.id, "");

        initInfo();//读取本地配置信息
        initView();//界面初始化
        refresh();
    }

    /**
     * Supplies the presenter that refresh, load and the row click handlers call; it is taken from
     * MyInfoPresenter.getPresenter rather than built here.
     */
    @Override
    protected void setPresenter() {
        presenter = MyInfoPresenter.getPresenter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1236 triggers a reload; the request code is not checked, so both the
        // edit screen and the new-post screen, each started with 1234, can cause it.
        if (resultCode == 1236) {
            refresh();
        }
    }

    /**
     * Reloads the profile and page 1 of posts each time the screen comes to the foreground,
     * including after any launched screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * 初始化信息
     */
    public void initInfo() {
        // Parses on a new thread and adds to use_person from there; a parse failure is swallowed,
        // leaving the list with whatever entries were added before it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Text that is not a valid JSON array throws here, so the loop never runs and
                    // use_person stays as it was.
                    JSONArray array = new JSONArray(SharedpUtil.getString(KeyBean.use_person, ""));
                    for (int i = 0; i < array.length(); i++) {
                        use_person.add(array.optJSONObject(i));
                    }
                } catch (JSONException e) {

                }
            }
        }).start();
    }

    /**
     * 视图初始化
     */
    private void initView() {
        use_work = SharedpUtil.getString(KeyBean.use_work, "");
        beans = new ArrayList<>();
        // An empty stored string makes Gson return null here, which is treated as an empty list.
        List<OccuPationBean> listType = gson.fromJson(use_work, new TypeToken<List<OccuPationBean>>() {
        }.getType());
        if (listType == null) {
            listType = new ArrayList<>();
        }

        // Flattens every group's son_list into one list, so the footer can search by id without
        // knowing the group.
        for (int i = 0; i < listType.size(); i++) {
            List<OccuPationBean.SonListBean> sonList = listType.get(i).getSon_list();
            beans.addAll(sonList);
        }

        titlebar_text.setText("个人资料");
        titlebar_left.setOnClickListener(this);
        titlebar_righti.setImageResource(R.mipmap.icon_edit);
        titlebar_righti.setVisibility(View.VISIBLE);
        titlebar_right.setOnClickListener(this);

        list_talk.setText("发布动态");
        list_buttons.setVisibility(View.VISIBLE);
        list_talk.setVisibility(View.VISIBLE);
        list_mark.setVisibility(View.GONE);
        list_talk.setOnClickListener(this);

        // Pull-to-refresh and load-more start off because the screen opens on the profile tab; the
        // second tab's click handler turns them on.
        list_smart.setEnableLoadmore(false);
        list_smart.setEnableRefresh(false);
        list_smart.setEnableHeaderTranslationContent(false);
        // Both handlers stop the refresh or load indicator at once through finishRefresh and then
        // send the request; the list changes later, when the presenter replies.
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                finishRefresh();
                refresh();
            }
        });
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                finishRefresh();
                load();
            }
        });
        list_recycler.setLayoutManager(new LinearLayoutManager(this));

        // Starts with the transparent colours and hidden title text and divider, so the bar is
        // invisible over the banner until the user scrolls.
        titlebar_ll.setBackgroundColor(colorR);
        titlebar_text.setTextColor(colorW);
        titlebar_text.setVisibility(View.GONE);
        titlebar_line.setVisibility(View.GONE);
        list_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running total of dy since the list last sat at its top; it is reset whenever the
            // list cannot scroll further up.
            private int hight;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is false only at the very top, so the total is reset
                // there and any drift from summing deltas is cleared.
                if (!recyclerView.canScrollVertically(-1)) {
                    hight = 0;
                    colorR = tranR;
                    colorW = tranW;
                } else {
                    hight += dy;//累加y值
                }
                // Three bands: below halfHeight the bar is fully transparent with title and
                // divider hidden, at or above bigHeight it is solid red with white text, and in
                // between the alpha grows with the distance and the title is shown.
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
                    // Alpha is the share of bigHeight scrolled, scaled to 0..255; for example with
                    // bigHeight 400 and hight 300, 300 * 255 / 400 = 191.25, truncated to 191.
                    int alpha = (int) (hight * 255.0F / bigHeight);//变化的透明度
                    colorR = Color.argb(alpha, 237, 21, 31);
                    colorW = Color.argb(alpha, 255, 255, 255);
                }
                // Applied on every scroll event, whichever band was chosen.
                titlebar_ll.setBackgroundColor(colorR);
                titlebar_text.setTextColor(colorW);
            }
        });

    }

    /**
     * 刷新
     */
    private void refresh() {
        // The profile and first post page are requested together; page is reset before the post
        // request so getMyQuanSuccess clears list when page 1 arrives.
        presenter.getMyInfo();
        page = 1;
        presenter.getMyQuan(page, myId);
    }

    /**
     * 加载
     */
    private void load() {
        // Asks for the next page; getMyQuanSuccess appends the reply because page is then above 1.
        page++;
        presenter.getMyQuan(page, myId);
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before handling any click, using the window token of the status
        // bar spacer view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                // The edit screen opens only once bean has arrived through getMyInfoSuccess; it
                // is passed to the edit screen as a JSON string.
                if (bean == null) {
                    break;
                }
                startActivityForResult(new Intent(this, MyInfoEditActivity.class).putExtra("bean", bean.toString()), 1234);
                break;
            case R.id.list_talk:
                // Opens the new-post screen with the same request code as the edit screen;
                // onActivityResult reloads when it comes back with result 1236.
                startActivityForResult(new Intent(this, CreateActivity.class), 1234);
                break;
        }
    }

    /**
     * 刷新状态重置
     */
    public void finishRefresh() {
        // Stops whichever indicator is running; if list_smart is null nothing happens.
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
    public void getMyInfoSuccess(int code, JSONObject bean) {
        // Code 0 stores the profile even when it is an empty object, but only a non-empty one
        // redraws the list. Code 10002 opens MyInfoSetActivity instead, and any other code is
        // ignored.
        if (code == 0) {
            this.bean = bean;
            if (bean.length() > 0) {
                // The adapter is created by whichever reply comes first, this one or
                // getMyQuanSuccess, and then reused by both.
                if (adapter == null) {
                    adapter = new UserInfoAdapter();
                    list_recycler.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
        } else if (code == 10002) {
            startActivity(new Intent(this, MyInfoSetActivity.class));
        }
    }

    @Override
    public void getMyQuanSuccess(JSONObject bean) {
        // A missing list key leaves array null, which the loop below treats as zero new posts.
        JSONArray array = bean.optJSONArray("list");
        // Load-more follows the is_end_page flag on either tab: true disables it, false or a
        // missing flag enables it.
        if (bean.optBoolean("is_end_page")) {
            list_smart.setEnableLoadmore(false);
        } else {
            list_smart.setEnableLoadmore(true);
        }
        // Page 1 replaces the list and later pages append to it, so a refresh drops every page
        // loaded before it.
        if (page == 1) {
            list.clear();
        }
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject joBean = array.optJSONObject(i);
            list.add(joBean);
        }
        if (adapter == null) {
            adapter = new UserInfoAdapter();
            list_recycler.setAdapter(adapter);
        }
        // deletePos, set by the like and comment handlers, limits the redraw to that one row; 0,
        // the header position, means no row was marked and the whole list is redrawn.
        if (deletePos != 0) {
            adapter.notifyItemChanged(deletePos);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Cleared after every reply so the next one redraws everything unless a row is marked
        // again.
        deletePos = 0;
    }

    /**
     * Shared by both presenter callbacks and created by whichever runs first.
     */
    UserInfoAdapter adapter;

    /**
     * Row layout: position 0 is the header, the last position is the footer, and each position
     * between maps to list.get(position - 1). With isLeft true there are only the two fixed rows.
     */
    public class UserInfoAdapter extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // viewType 0, 1 and 2 select the header, footer and post layouts; MyRecycleHolder gets
            // the same number to choose which child views to look up.
            if (viewType == 0) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.userinfo_top, viewGroup, false);
                return new MyRecycleHolder(viewType, view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.userinfo_bottom, viewGroup, false);
                return new MyRecycleHolder(viewType, view);
            } else {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.userinfo_quan, viewGroup, false);
                return new MyRecycleHolder(viewType, view);
            }
        }

        @Override
        public int getItemCount() {
            // On the second tab with 3 loaded posts the count is 5: header at 0, posts at 1 to 3,
            // footer at 4.
            if (isLeft) {
                return 2;
            } else {
                return list.size() + 2;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Index of the footer row; with 2 rows it is 1, so the footer takes type 1 even when
            // there are no posts.
            int itemCount = getItemCount() - 1;
            if (position == 0) return 0;
            if (position == itemCount) return 1;
            return 2;
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            if (position == 0) {//第一条

                // Without a profile only the placeholder image is set, but the tab listeners below
                // are still attached.
                if (bean != null) {
                    // The photos key is read as spelled; a missing array becomes empty and the
                    // placeholder image is used.
                    JSONArray photos = bean.optJSONArray("phtots");//照片墙图片列表
                    if (photos == null) {
                        photos = new JSONArray();
                    }
                    final ArrayList<String> banners = new ArrayList<>();
                    final ArrayList<String> texts = new ArrayList<>();
                    // Null entries get no image, but each caption uses the full array length, so 3
                    // photos give 1/3, 2/3 and 3/3.
                    for (int i = 0; i < photos.length(); i++) {
                        JSONObject imgBean = photos.optJSONObject(i);
                        if (imgBean != null) {
                            banners.add(imgBean.optString("pic"));
                            texts.add((i + 1) + "/" + photos.length());
                        }
                    }

                    // Resets the banner indicator to the first image on each bind.
                    holder.userinfo_banner.setPoinstPosition(0);
                    holder.userinfo_banner.setOnItemClickListener(new ImageBanner.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {//轮播图点击事件
                            ClickImage.openForImage(MyInfoActivity.this, banners, position, true);
                        }
                    });
                    // With at least one photo the counter starts on the first caption and the
                    // banner gets the captions to update it as it pages; otherwise a one-item
                    // placeholder stands in.
                    if (banners.size() > 0) {
                        holder.userinfo_count.setText(texts.get(0));
                        holder.userinfo_banner.setImagesUrl(banners);//添加图片
                        holder.userinfo_banner.setTexts(holder.userinfo_count, texts);//添加文字
                    } else {
                        // This local list shadows the posts field only inside the block.
                        ArrayList<Integer> list = new ArrayList<>();
                        list.add(R.drawable.shape_sanjiao5);
                        holder.userinfo_banner.setImages(list);
                    }
                    holder.userinfo_name.setText(bean.optString("user_nickname"));//姓名
                    // Sex 1 leaves the badge unselected; any other value, including a missing one,
                    // selects it. The badge text is the age.
                    holder.userinfo_sex.setSelected(!"1".equals(bean.optString("sex")));//性别
                    holder.userinfo_sex.setText(bean.optString("age"));//年龄

                    // A distance of 0 is shown as 0.00km; any other value is parsed and passed to
                    // FileUtils.formetDistance with 2 as the second argument, and a value that
                    // fails to parse is shown unchanged.
                    String distance = bean.optString("distance");
                    if ("0".equals(distance)) {
                        distance = "0.00km";
                    } else {
                        try {
                            distance = FileUtils.formetDistance(Double.parseDouble(distance), 2);
                        } catch (Exception e) {
                        }
                    }
                    holder.userinfo_distance.setText(distance);//距离
                    // The post tab label counts the posts loaded so far in list, so it grows as
                    // more pages are appended.
                    holder.userinfo_title2.setText(CsUtil.getString(R.string.quan) + " " + list.size());
                } else {
                    ArrayList<Integer> list = new ArrayList<>();
                    list.add(R.drawable.shape_sanjiao5);
                    holder.userinfo_banner.setImages(list);
                }

                // Tab handlers are reattached on every header bind and act only when the tab
                // changes. Choosing the first tab shrinks the second title, moves the underline,
                // turns off pull and load-more, and reloads.
                holder.userinfo_title1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isLeft) {
                            isLeft = true;
                            list_smart.setEnableLoadmore(false);
                            list_smart.setEnableRefresh(false);
                            holder.userinfo_title2.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_bigsize)));
                            holder.userinfo_line2.setVisibility(View.INVISIBLE);
                            holder.userinfo_title1.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_moresize)));
                            holder.userinfo_line1.setVisibility(View.VISIBLE);
                            refresh();
                        }
                    }
                });
                // Choosing the second tab turns on pull and load-more and restyles the titles; it
                // fetches posts only if none are loaded, otherwise it redraws so the row count
                // grows to include them.
                holder.userinfo_title2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isLeft) {
                            isLeft = false;
                            list_smart.setEnableLoadmore(true);
                            list_smart.setEnableRefresh(true);
                            holder.userinfo_title1.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_bigsize)));
                            holder.userinfo_line1.setVisibility(View.INVISIBLE);
                            holder.userinfo_title2.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_moresize)));
                            holder.userinfo_line2.setVisibility(View.VISIBLE);
                            if (list.size() < 1) {
                                refresh();//个人念头列表
                            } else {
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            } else if (position == getItemCount() - 1) {//最后一条
                // The userinfo_miss block shows only on the first tab; the second tab hides it and
                // shows the bottom button bar.
                if (isLeft) {//左侧
                    holder.userinfo_miss.setVisibility(View.VISIBLE);
                } else {//右侧

                    holder.userinfo_miss.setVisibility(View.GONE);
                    list_buttons.setVisibility(View.VISIBLE);
                }

                // Each string is empty when its key is missing, and setText below then hides that
                // row.
                if (bean != null) {
                    String account_id = bean.optString("account_id");
                    String invite_code = bean.optString("invite_code");
                    String birthday = bean.optString("create_time");
                    String constellation_text = bean.optString("constellation_text");
                    String chinese_zodiac_text = bean.optString("chinese_zodiac_text");
                    String highest_education_text = bean.optString("highest_education_text");
                    String cz_city_text = bean.optString("cz_city_text");
                    String home_city_text = bean.optString("home_city_text");
                    String like_song = bean.optString("like_song");
                    String like_music = bean.optString("like_music");
                    String like_pic = bean.optString("like_pic");
                    String like_book = bean.optString("like_book");
                    String like_travel_country = bean.optString("like_travel_country");
                    String signature = bean.optString("signature");
                    String friend_type = bean.optString("friend_type");
                    String tags_text = bean.optString("tags_text");


                    String profession_id = bean.optString("profession_id");

                    // The date row shows create_time formatted as yyyy-MM-dd; its row container is
                    // not hidden here, even when the value is empty.
                    holder.userinfo_data.setText(DateTimeUtil.parseToString(birthday,"yyyy-MM-dd"));
                    // Linear search of the flattened occupation list for profession_id; with no
                    // match the occupation row keeps its earlier visibility and text.
                    for (int i = 0; i < beans.size(); i++) {
                        if (beans.get(i).getId().equals(profession_id)) {
                            setText(holder.userinfo_workll, holder.userinfo_work, beans.get(i).getName());
                            break;
                        }
                    }
                    setText(holder.userinfo_idll, holder.userinfo_id, account_id);//账号ID
                    setText(holder.userinfo_invitell, holder.userinfo_invite, invite_code);//邀请码
                    setText(holder.userinfo_starll, holder.userinfo_star, constellation_text);//星座
                    setText(holder.userinfo_zodiacll, holder.userinfo_zodiac, chinese_zodiac_text);//生肖
                    setText(holder.userinfo_studyll, holder.userinfo_study, highest_education_text);//学历
                    setText(holder.userinfo_cityll, holder.userinfo_city, cz_city_text);//城市
                    setText(holder.userinfo_homell, holder.userinfo_home, home_city_text);//家乡
                    setText(holder.userinfo_songll, holder.userinfo_song, like_song);//喜欢的明星
                    setText(holder.userinfo_musicll, holder.userinfo_music, like_music);//喜欢的音乐
                    setText(holder.userinfo_drawll, holder.userinfo_draw, like_pic);//喜欢的图片
                    setText(holder.userinfo_bookll, holder.userinfo_book, like_book);//喜欢的书籍
                    setText(holder.userinfo_countryll, holder.userinfo_country, like_travel_country);//喜欢的国家
                    setText(holder.userinfo_contentll, holder.userinfo_content, signature);//简介
                    // The relation title and list are always hidden on this screen.
                    holder.userinfo_relation.setVisibility(View.GONE);
                    holder.userinfo_relations.setVisibility(View.GONE);//关系
                    // Chips are rebuilt only when tags_text is non-empty; empty text leaves the
                    // previous chips and count in place.
                    if (!TextUtils.isEmpty(tags_text)) {

                        holder.userinfo_labels.removeAllViews();
                        // Tags are comma separated, and empty pieces are skipped and not counted,
                        // so a,,b gives two chips and the label 标签 2.
                        String[] split = tags_text.split(",");
                        int count = 0;
                        for (int i = 0; i < split.length; i++) {
                            if (!TextUtils.isEmpty(split[i])) {
                                count++;
                                setFlow(holder.userinfo_labels, split[i]);//标签
                            }
                        }
                        holder.userinfo_label.setText("标签 " + count);
                    }


                    // Each gift object becomes one grid cell captioned ×total_num with its cover
                    // image, and the title sums the quantities: entries with 2 and 5 give 我的礼物 7.
                    JSONArray gift_list = bean.optJSONArray("gift_list");
                    if (gift_list == null) {
                        gift_list = new JSONArray();
                    }
                    ArrayList<ImageBean> list=new ArrayList<>();
                    int count=0;
                    for (int i = 0; i < gift_list.length(); i++) {
                        JSONObject child = gift_list.optJSONObject(i);
                        if(null!=child){
                            ImageBean imageBean=new ImageBean();
                            // A missing total_num reads as 0, adding nothing to the sum and giving
                            // the caption ×0.
                            int num=child.optInt("total_num");
                            count+=num;
                            imageBean.name="×"+num;
                            imageBean.photo=child.optString("cover_img");
                            list.add(imageBean);
                        }
                    }
                    holder.userinfo_gift.setText("我的礼物 "+count);
                    // A new three-column layout manager and adapter are set on every footer bind.
                    holder.userinfo_gifts.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                    holder.userinfo_gifts.setAdapter(new ImageAdapter(list));
                }

            } else {
                // Post rows are offset by one for the header; the local bean shadows the profile
                // field and refers to this post.
                final JSONObject bean = list.get(position - 1);

                String uid = bean.optString("uid");//用户编号
                // Compares the stored user id with the post's uid; the result decides whether
                // liking is refused and whether the delete control is shown.
                final boolean finalIsOwner = SharedpUtil.getString(KeyBean.id, "").equals(uid);
                String id = bean.optString("id");//动态编号
                String sex = bean.optString("sex");//性别
                String age = bean.optString("age");//年龄
                final String content = bean.optString("content");//内容
                String comment_num = bean.optString("comment_num");//评论数量
                String praise_num = bean.optString("praise_num");//点赞数量
                String add_time = bean.optString("add_time");//添加时间
                JSONArray array = bean.optJSONArray("attachment");//附件列表
                if (array == null) {
                    array = new JSONArray();
                }
                final String attachment_type = bean.optString("attachment_type");//附件类型
                final String ext = bean.optString("ext");//录音时长/图片名称
                final String quanId = id;//动态编号
                String is_praise = bean.optString("is_praise");//是否点赞(1 已点赞)

                // is_praise 1 marks the like button selected; any other value clears it on a
                // reused holder.
                holder.quan_zan.setSelected("1".equals(is_praise));

                // Avatar and name are filled by InfoUtils from the uid, not from this post object.
                InfoUtils.setUserInfo(MyInfoActivity.this, uid, holder.quan_image, holder.quan_name, false);
                holder.quan_sex.setSelected(!"1".equals(sex));
                holder.quan_sex.setText(age);
                holder.quan_time.setText(DateTimeUtil.parseToString(add_time,"yyyy-MM-dd"));
                holder.quan_zan.setText(praise_num);
                holder.quan_comment.setText(comment_num);
                // Empty content hides the text view; holders are reused, so both branches must set
                // visibility.
                if (!TextUtils.isEmpty(content)) {
                    holder.quan_content.setText(content);
                    holder.quan_content.setVisibility(View.VISIBLE);
                } else {
                    holder.quan_content.setVisibility(View.GONE);
                }

                // Both attachment views are hidden first because the holder may have shown another
                // post's attachments; only the branch that matches turns its view back on.
                holder.quan_images.setVisibility(View.GONE);
                holder.quan_voicell.setVisibility(View.GONE);
                if (array.length() > 0) {
                    // attachment_type 1 shows only the first attachment in a two-column grid,
                    // captioned with ext when present; 2 is voice; any other type shows every
                    // attachment in a three-column grid.
                    if ("1".endsWith(attachment_type)) {//单个附件
                        ArrayList<ImageBean> list = new ArrayList<>();
                        ImageBean imageBean=new ImageBean();
                        imageBean.photo=array.optString(0);
                        if(!TextUtils.isEmpty(ext)){
                            imageBean.name=ext;
                        }
                        list.add(imageBean);
                        holder.quan_images.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                        holder.quan_images.setAdapter(new QuanImageAdapter(list));
                        holder.quan_images.setVisibility(View.VISIBLE);
                    } else if ("2".endsWith(attachment_type)) {//语音
                        // The duration text is ext followed by a double-prime mark; with empty ext
                        // the old text stays.
                        if(!TextUtils.isEmpty(ext)){
                            holder.quan_voice.setText(ext + "″");
                        }
                        final JSONArray finalArray = array;
                        // Each click checks the global MediaUtils.isPlay flag: if something is
                        // playing it stops, otherwise it plays the first attachment and animates
                        // quan_anima.
                        holder.quan_voicell.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (MediaUtils.isPlay) {
                                    MediaUtils.stopMusic(holder.quan_anima);
                                } else {
                                    MediaUtils.startMusic(holder.quan_anima, finalArray.optString(0));
                                }
                            }
                        });
                        holder.quan_voicell.setVisibility(View.VISIBLE);
                    } else {//其他
                        // Every attachment string becomes one image cell, in attachment order.
                        ArrayList<ImageBean> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            ImageBean imageBean=new ImageBean();
                            imageBean.photo=array.optString(i);
                            list.add(imageBean);
                        }
                        holder.quan_images.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                        holder.quan_images.setAdapter(new QuanImageAdapter(list));
                        holder.quan_images.setVisibility(View.VISIBLE);
                    }
                }

                // Tapping the row opens the post detail; the comment button opens the same screen
                // with the third flag set to true.
                holder.itemClick.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        QuanDetailActivity.open(MyInfoActivity.this, quanId, false, false,"我的详情页面");
                    }
                });
                holder.quan_zan.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A user cannot like their own post. Otherwise the row position goes into
                        // deletePos so the next getMyQuanSuccess redraws just this row, and the
                        // presenter sends the like.
                        if (finalIsOwner) {
                            showToast("自己不能给自己点赞");
                            return;
                        }
                        deletePos = position;
                        presenter.zan(quanId);
                    }
                });
                holder.quan_comment.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Marks the row the same way as liking, so the next post reply redraws
                        // only this row.
                        deletePos = position;
                        QuanDetailActivity.open(MyInfoActivity.this, quanId, false, true,"我的详情页面");
                    }
                });
                // Only the owner sees the delete control; a confirmed delete calls
                // presenter.delete, and deleteSuccess then reloads from page 1.
                if (finalIsOwner) {
                    holder.quan_delete.setVisibility(View.VISIBLE);
                    holder.quan_deleteline.setVisibility(View.VISIBLE);
                    holder.quan_delete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showYesNo("温馨提示", "您确定要删除该信息吗？", "确定", new OnDialogClickListener() {
                                @Override
                                public void onDialogClick(boolean isClick) {
                                    if (isClick) {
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
                // Sharing passes the post id, its text and the poster's uid; a post with no text
                // gets a fallback description by attachment type, 1 as video, 2 as voice and
                // anything else as images.
                holder.quan_share.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String conTxt = content;
                        if (TextUtils.isEmpty(conTxt)) {
                            if ("1".endsWith(attachment_type)) {
                                conTxt = "这是一条视频动态";
                            } else if ("2".endsWith(attachment_type)) {
                                conTxt = "这是一条语音动态";
                            } else {
                                conTxt = "这是一条图片动态";
                            }
                        }
                        startActivity(new Intent(MyInfoActivity.this, QuanShareActivity.class).putExtra("id", quanId).putExtra("content", conTxt).putExtra("from", uid));
                    }
                });
            }
        }

        /**
         * Ids are the adapter positions themselves.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    // 我的空间单条信息
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        //标题
        TextView userinfo_title1, userinfo_title2;
        TextView userinfo_line1, userinfo_line2;

        //第一大条
        ImageBanner userinfo_banner;//图片
        TextView userinfo_count;//数量
        TextView userinfo_name;//姓名

        TextView userinfo_sex, userinfo_distance;
        /**
         * Row containers that setText hides when their value is empty.
         */
        LinearLayout userinfo_datall, userinfo_invitell, userinfo_starll, userinfo_zodiacll, userinfo_studyll,
                userinfo_workll, userinfo_cityll, userinfo_homell, userinfo_songll, userinfo_musicll,
                userinfo_drawll, userinfo_bookll, userinfo_countryll, userinfo_contentll, userinfo_idll;
        TextView userinfo_invite, userinfo_data;

        TextView userinfo_star;//星座
        TextView userinfo_zodiac;//生肖
        TextView userinfo_study;//学历
        TextView userinfo_work;//职业
        TextView userinfo_city;//现居
        TextView userinfo_id;//用户ID
        TextView userinfo_home;//家乡
        TextView userinfo_music;//音乐
        TextView userinfo_draw;//图画
        TextView userinfo_book;//书籍
        TextView userinfo_country;//国家
        TextView userinfo_content;//介绍


        /**
         * Block shown only on the first tab.
         */
        LinearLayout userinfo_miss;
        TextView userinfo_label;//标签
        FlowLayout userinfo_labels;//标签列表

        TextView userinfo_relation;
        FlowLayout userinfo_relations;//关系列表

        TextView userinfo_song;//明星

        //动态
        LinearLayout itemClick;
        ImageView quan_image;//头像
        TextView quan_name;//名称
        TextView quan_sex;//性别
        TextView quan_time;//时间
        TextView quan_content;//内容

        RecyclerView quan_images;//图片

        LinearLayout quan_voicell;//语音
        ImageView quan_anima;//动画
        TextView quan_voice;//语音时长

        TextView quan_zan;//点赞
        TextView quan_comment;//评论
        LinearLayout quan_deletell;//删除
        TextView quan_delete;//删除
        TextView quan_deleteline;//删除
        TextView quan_share;//分享
        TextView userinfo_gift;
        RecyclerView userinfo_gifts;

        /**
         * The position argument is the view type chosen in onCreateViewHolder; only the fields of
         * that layout are looked up and the rest stay null.
         */
        public MyRecycleHolder(int position, View view) {
            super(view);
            getholder(position, view);
        }

        public void getholder(int position, View view) {
            // Header views, including the two tab titles and their underlines that the tab
            // handlers restyle.
            if (position == 0) {//头部
                userinfo_banner = (ImageBanner) view.findViewById(R.id.userinfo_banner);
                userinfo_count = (TextView) view.findViewById(R.id.userinfo_count);
                userinfo_name = (TextView) view.findViewById(R.id.userinfo_name);
                userinfo_sex = (TextView) view.findViewById(R.id.userinfo_sex);
                userinfo_distance = (TextView) view.findViewById(R.id.userinfo_distance);

                userinfo_title1 = (TextView) view.findViewById(R.id.userinfo_title1);
                userinfo_line1 = (TextView) view.findViewById(R.id.userinfo_line1);
                userinfo_title2 = (TextView) view.findViewById(R.id.userinfo_title2);
                userinfo_line2 = (TextView) view.findViewById(R.id.userinfo_line2);

            } else if (position == 1) {//尾部

                // Footer views: one container and one value view for each optional profile field,
                // plus gifts, relations and tags.
                userinfo_miss = (LinearLayout) view.findViewById(R.id.userinfo_miss);

                userinfo_idll = (LinearLayout) view.findViewById(R.id.userinfo_idll);
                userinfo_id = (TextView) view.findViewById(R.id.userinfo_id);
                userinfo_invitell = (LinearLayout) view.findViewById(R.id.userinfo_invitell);
                userinfo_invite = (TextView) view.findViewById(R.id.userinfo_invite);
                userinfo_datall = (LinearLayout) view.findViewById(R.id.userinfo_datall);
                userinfo_data = (TextView) view.findViewById(R.id.userinfo_data);
                userinfo_starll = (LinearLayout) view.findViewById(R.id.userinfo_starll);
                userinfo_star = (TextView) view.findViewById(R.id.userinfo_star);
                userinfo_zodiacll = (LinearLayout) view.findViewById(R.id.userinfo_zodiacll);
                userinfo_zodiac = (TextView) view.findViewById(R.id.userinfo_zodiac);
                userinfo_studyll = (LinearLayout) view.findViewById(R.id.userinfo_studyll);
                userinfo_study = (TextView) view.findViewById(R.id.userinfo_study);
                userinfo_workll = (LinearLayout) view.findViewById(R.id.userinfo_workll);
                userinfo_work = (TextView) view.findViewById(R.id.userinfo_work);
                userinfo_cityll = (LinearLayout) view.findViewById(R.id.userinfo_cityll);
                userinfo_city = (TextView) view.findViewById(R.id.userinfo_city);
                userinfo_homell = (LinearLayout) view.findViewById(R.id.userinfo_homell);
                userinfo_home = (TextView) view.findViewById(R.id.userinfo_home);
                userinfo_songll = (LinearLayout) view.findViewById(R.id.userinfo_songll);
                userinfo_song = (TextView) view.findViewById(R.id.userinfo_song);
                userinfo_musicll = (LinearLayout) view.findViewById(R.id.userinfo_musicll);
                userinfo_music = (TextView) view.findViewById(R.id.userinfo_music);
                userinfo_drawll = (LinearLayout) view.findViewById(R.id.userinfo_drawll);
                userinfo_draw = (TextView) view.findViewById(R.id.userinfo_draw);
                userinfo_bookll = (LinearLayout) view.findViewById(R.id.userinfo_bookll);
                userinfo_book = (TextView) view.findViewById(R.id.userinfo_book);
                userinfo_countryll = (LinearLayout) view.findViewById(R.id.userinfo_countryll);
                userinfo_country = (TextView) view.findViewById(R.id.userinfo_country);
                userinfo_contentll = (LinearLayout) view.findViewById(R.id.userinfo_contentll);
                userinfo_content = (TextView) view.findViewById(R.id.userinfo_content);

                userinfo_gift= (TextView) view.findViewById(R.id.userinfo_gift);
                userinfo_gifts= (RecyclerView) view.findViewById(R.id.userinfo_gifts);

                userinfo_relation = (TextView) view.findViewById(R.id.userinfo_relation);
                userinfo_relations = (FlowLayout) view.findViewById(R.id.userinfo_relations);

                userinfo_label = (TextView) view.findViewById(R.id.userinfo_label);
                userinfo_labels = (FlowLayout) view.findViewById(R.id.userinfo_labels);
            } else {//中间念头列表
                // Post views; only these are set for view type 2.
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
                quan_deletell = (LinearLayout) view.findViewById(R.id.quan_deletell);
                quan_delete = (TextView) view.findViewById(R.id.quan_delete);
                quan_deleteline = (TextView) view.findViewById(R.id.quan_deleteline);
                quan_share = (TextView) view.findViewById(R.id.quan_share);
            }
        }
    }

    /**
     * Adds one tag chip to the flow layout; blank or whitespace-only strings add nothing. Chips
     * are unselected and use the main_dark text colour.
     */
    public void setFlow(FlowLayout flowLayout, String string) {
        if (TextUtils.isEmpty(string.trim())) {
            return;
        }
        View view = View.inflate(this, R.layout.item_flow, null);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(string);
        textView.setSelected(false);
        textView.setTextColor(CsUtil.getColor(R.color.main_dark));
        flowLayout.addView(view);
    }

    /**
     * Shows a row with its value, or hides the whole row when the value is null or empty; the
     * footer uses this for every optional profile field.
     */
    public void setText(LinearLayout linearLayout, TextView textView, String string) {
        if (TextUtils.isEmpty(string)) {
            linearLayout.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            textView.setText(string);
        }
    }

    /**
     * Row to redraw on the next post reply; 0 is the header position and also means no row is
     * marked. It is set by the like and comment handlers and reset in getMyQuanSuccess.
     */
    int deletePos = 0;

    /**
     * A completed delete reloads the profile and page 1 of posts, so the removed post disappears
     * from list.
     */
    @Override
    public void deleteSuccess() {
        refresh();
    }
}
