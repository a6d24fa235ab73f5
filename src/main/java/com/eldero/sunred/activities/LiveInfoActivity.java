/*
 * Shows one rental listing's detail screen. onCreate reads the listing id and name from the Intent
 * and closes the screen when the id is empty, and onResume asks the presenter for the listing
 * every time the screen comes back. getInfoSuccess keeps the returned JSON in bean, decides
 * whether the signed-in user owns the listing and whether its publisher is already a friend, then
 * builds or rebinds a two-row RecyclerView adapter that reads bean while binding. Clicks branch on
 * isMy, isFriend and login state to edit, delete, chat, add a friend or open login, and presenter
 * callbacks or result code 1236 fetch the listing again. A scroll listener fades the title bar
 * from transparent to solid as the list moves.
 */
package com.eldero.sunred.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.eldero.sunred.activities.contract.DetailContract;
import com.eldero.sunred.activities.presenter.DetailPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.beans.ViewBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.DateTimeUtil;
import com.eldero.sunred.utils.InfoUtils;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.ImageBanner;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租房信息详情
 */
public class LiveInfoActivity extends BaseActivity<DetailPresenter> implements DetailContract.View, View.OnClickListener {

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.titlebar_ll)
    LinearLayout titlebar_ll;

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @ViewInject(R.id.titlebar_line)
    TextView titlebar_line;

    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.titlebar_righti)
    ImageView titlebar_righti;

    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;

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
     * Listing JSON from the latest getInfoSuccess; it stays null until the first response arrives,
     * which is why the click and bind paths check it first.
     */
    private JSONObject bean;

    /**
     * Both come from the launching Intent; an empty id closes the screen in onCreate, while name
     * only presets the title text until the listing's own title is bound.
     */
    private String id, name;

    /**
     * Filled on a background thread by initInfo from the JSON array stored under
     * KeyBean.use_person.
     */
    private ArrayList<JSONObject> use_person = new ArrayList<>();

    // title透明变色
    // 默认透明色
    private int red = 0xFFED151F;
    /**
     * Same RGB as red and white but with alpha 0, so fading between each pair changes only the
     * alpha byte.
     */
    private int tranR = 0x00ED151F;
    private int white = 0XFFFFFFFF;
    private int tranW = 0x00FFFFFF;

    /**
     * Current title bar background and text colors; the scroll listener rewrites them and applies
     * both after every scroll event.
     */
    private int colorR = tranR;
    private int colorW = tranW;

    // 变色距离
    public int bigHeight;

    // 变透明距离
    public int halfHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewUtils.inject so the annotated ids can be resolved
        // against it.
        setContentView(R.layout.activity_userinfo);
        ViewUtils.inject(this);
        // 状态栏
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        // 变色距离
        bigHeight = (int) CsUtil.getDimension(R.dimen.main_viewpager2);
        halfHeight = (int) CsUtil.getDimension(R.dimen.main_height);
        // 获取数据
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        // Without an id there is nothing to request, so the screen closes before any view is
        // wired; finishing inside onCreate skips onResume, so refresh never runs with an empty id.
        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }
        initInfo();
        initView();
    }

    @Override
    protected void setPresenter() {
        presenter = DetailPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the edit, chat or login screen reloads the
        // listing.
        refresh();
    }

    public void initInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing or malformed stored value throws JSONException, which is swallowed
                    // and leaves use_person holding whatever was parsed so far.
                    JSONArray array = new JSONArray(SharedpUtil.getString(KeyBean.use_person, ""));
                    for (int i = 0; i < array.length(); i++) {
                        // optJSONObject yields null for entries that are not objects, and those
                        // nulls are still added.
                        use_person.add(array.optJSONObject(i));
                    }
                } catch (JSONException e) {
                    // 解析失败时忽略
                }
            }
        }).start();
    }

    private void initView() {
        if (!TextUtils.isEmpty(name)) {
            titlebar_text.setText(name);
        }
        titlebar_left.setOnClickListener(this);
        list_talk.setOnClickListener(this);
        list_mark.setOnClickListener(this);
        // Pull-to-refresh and load-more are both off, so the listeners below fire only if these
        // flags are turned back on; reloads come from onResume and the presenter callbacks
        // instead.
        list_smart.setEnableRefresh(false);
        list_smart.setEnableLoadmore(false);
        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
            }
        });
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        // 变色背景与字体
        titlebar_ll.setBackgroundColor(colorR);
        titlebar_text.setTextColor(colorW);
        // 隐藏
        titlebar_text.setVisibility(View.GONE);
        titlebar_line.setVisibility(View.GONE);
        list_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running total of dy since the list was last at its top, used as the scroll distance
            // for the fade.
            private int hight;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is false only at the very top; resetting there keeps the
                // summed dy from drifting after fast flings.
                if (!recyclerView.canScrollVertically(-1)) {
                    hight = 0;
                    colorR = tranR;
                    colorW = tranW;
                } else {
                    hight += dy;
                }
                // Three bands: below halfHeight the bar is transparent and its title and line
                // hidden; at or past bigHeight it is fully opaque; in between the title shows and
                // alpha grows with distance; the title's visibility is left as it was in the
                // opaque band.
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
                    // The ramp uses the full bigHeight.
                    int alpha = (int) (hight * 255f / bigHeight);
                    colorR = Color.argb(alpha, 0xED, 0x15, 0x1F);
                    colorW = Color.argb(alpha, 0xFF, 0xFF, 0xFF);
                }
                titlebar_ll.setBackgroundColor(colorR);
                titlebar_text.setTextColor(colorW);
            }
        });
    }

    private void refresh() {
        // The result returns through getInfoSuccess, which redraws the buttons and rows.
        presenter.getInfo("https://api.example-service.example/api/love_rent/index/rent_detail", id);
    }

    @Override
    public void onClick(View v) {
        // 隐藏键盘
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:// 退出
                finish();
                break;

            case R.id.titlebar_right:
                // titlebar_right gets this listener only when getInfoSuccess found the listing to
                // be the user's own, so bean is already set whenever this branch runs.
                if (isMy) {
                    // 我的信息编辑
                    startActivity(new Intent(this, LiveCreateActivity.class).putExtra("bean", bean.toString()));
                }
                break;

            case R.id.list_talk:
                if (KeyBean.getLoginState()) {
                    // For the owner list_talk is labelled as delete in getInfoSuccess; for
                    // everyone else it opens a chat.
                    if (isMy) {
                        // 删除
                        showYesNo("温馨提示", "您确定要删除该信息吗？", "确定", new OnDialogClickListener() {
                            @Override
                            public void onDialogClick(boolean isDefine) {
                                if (isDefine) {
                                    presenter.deleteThis("https://api.example-service.example/api/love_rent/index/del_rent", id);
                                }
                            }
                        });

                    } else if (bean != null && checkRealName(new RealNameClickListener(this))) {
                        // 跳转聊天界面
                        String friendUid = bean.optString("uid");
                        String friendName = bean.optString("user_nickname");
                        Intent talk = new Intent(this, TalkActivity.class);
                        talk.putExtra("chatType", 1);
                        talk.putExtra("userId", friendUid);
                        talk.putExtra("userName", friendName);
                        // Request code 0; onActivityResult ignores request codes and reloads only
                        // when the result code is 1236.
                        startActivityForResult(talk, 0);
                    }
                } else {
                    // A signed-out user is sent to login with request code 1234; a 1236 result
                    // from there also triggers refresh.
                    startActivityForResult(new Intent(this, LoginActivity.class), 1234);
                }
                break;

            case R.id.list_mark:
                if (KeyBean.getLoginState()) {
                    if (bean != null) {
                        String friendUid = bean.optString("uid");
                        // isFriend comes from friend_type in getInfoSuccess: a non-friend gets a
                        // friend request, a friend opens UserSetActivity with the publisher's uid.
                        if (!isFriend) {
                            // 添加好友
                            presenter.add(friendUid);
                        } else {
                            // 备注#删除
                            Intent mark = new Intent(this, UserSetActivity.class);
                            mark.putExtra("id", friendUid);
                            startActivityForResult(mark, 0);
                        }
                    }
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1234);
                }
                break;
        }
    }

    /**
     * Stops any running refresh or load-more animation; the null check covers calls made before
     * injection.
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
    public void getInfoSuccess(JSONObject bean) {
        this.bean = bean;
        // An empty object leaves the buttons and adapter as they were, although bean now holds
        // that empty object.
        if (this.bean.length() > 0) {
            // Ownership is decided by comparing the listing's uid with the user id saved in
            // SharedpUtil.
            if (this.bean.optString("uid").equals(SharedpUtil.getString(KeyBean.id, ""))) {
                isMy = true;
            } else {
                isMy = false;
            }
            // 展示
            list_buttons.setVisibility(View.VISIBLE);
            if (isMy) {
                titlebar_righti.setImageResource(R.mipmap.icon_edit);
                titlebar_righti.setVisibility(View.VISIBLE);
                // The edit button is wired only here, for the owner; for others it is hidden and
                // keeps no new listener.
                titlebar_right.setOnClickListener(this::onClick);
                titlebar_right.setVisibility(View.VISIBLE);
                // 我的信息
                list_mark.setVisibility(View.GONE);
                list_talk.setText(CsUtil.getString(R.string.delete));
            } else {
                titlebar_right.setVisibility(View.GONE);
                list_mark.setVisibility(View.VISIBLE);
                list_talk.setText(CsUtil.getString(R.string.userinfo_talk));
                // Only the exact string "0" means not a friend; any other value, including a
                // missing key that optString turns into an empty string, counts as a friend.
                if ("0".equals(this.bean.optString("friend_type"))) {
                    isFriend = false;
                    list_mark.setText(CsUtil.getString(R.string.userinfo_single));
                } else {
                    isFriend = true;
                    list_mark.setText(CsUtil.getString(R.string.userinfo_mark));
                }
            }
            // The adapter is created on the first response so its rows can bind bean; later
            // responses just rebind the same two rows.
            if (adapter == null) {
                adapter = new LiveInfoAdapter();
                list_recycler.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void addSuccess() {
        // 添加好友成功,刷新
        refresh();
    }

    @Override
    public void deleteThisSuccess() {
        // 删除信息成功,退出
        finish();
    }

    LiveInfoAdapter adapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any child screen that returns 1236 reloads the
        // listing, whatever request code started it.
        if (resultCode == 1236) {
            refresh();
        }
    }

    /**
     * Both are set in getInfoSuccess; until the first response they are false, so early clicks
     * take the non-owner, non-friend paths.
     */
    boolean isMy = false;
    boolean isFriend = false;

    /****
     *
     * 工具区
     *
     ***/
    // TextView赋值
    public void setText(LinearLayout parent, TextView child, String text) {
        // An empty value hides the whole row, label included, instead of showing a blank line.
        if (TextUtils.isEmpty(text)) {
            parent.setVisibility(View.GONE);
        } else {
            parent.setVisibility(View.VISIBLE);
            child.setText(text);
        }
    }

    /**
     * A fixed two-row adapter: position 0 is the header with banner, price and tags, position 1
     * the publisher and rent details.
     */
    public class LiveInfoAdapter extends RecyclerView.Adapter<MyRecycleHolder> {
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup viewGroupTop, int viewType) {
            // viewType comes from getItemViewType and decides both the layout and which holder
            // fields getholder looks up.
            if (viewType == 0) {
                View view = LayoutInflater.from(viewGroupTop.getContext()).inflate(R.layout.live_top, viewGroupTop, false);
                return new MyRecycleHolder(viewType, view);
            } else {
                View view = LayoutInflater.from(viewGroupTop.getContext()).inflate(R.layout.live_bottom, viewGroupTop, false);
                return new MyRecycleHolder(viewType, view);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            // Always two rows, even before bean loads; the header then binds a placeholder image
            // and the detail row stays unfilled.
            return 2;
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder myRecycleHolder, int position) {
            if (position == 0) {
                if (bean != null) {
                    // banner图片
                    JSONArray array = bean.optJSONArray("environment_pics");
                    if (array == null) {
                        array = new JSONArray();
                    }
                    ArrayList<String> banners = new ArrayList<>();
                    ArrayList<String> texts = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        banners.add(array.optString(i));
                        // Counter labels per picture: three pictures give "1/3", "2/3" and "3/3",
                        // shown in live_count as the banner pages.
                        texts.add(banners.size() + "/" + array.length());
                    }
                    myRecycleHolder.live_banner.setPoinstPosition(0);
                    myRecycleHolder.live_banner.setOnItemClickListener(new ImageBanner.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Opens the image viewer over the full URL list, starting at the
                            // tapped index.
                            ClickImage.openForImage(LiveInfoActivity.this, banners, position, true);
                        }
                    });
                    if (banners.size() > 0) {
                        myRecycleHolder.live_count.setText(texts.get(0));
                        myRecycleHolder.live_banner.setImagesUrl(banners);
                        myRecycleHolder.live_banner.setTexts(myRecycleHolder.live_count, texts);
                    } else {
                        ArrayList<Integer> images = new ArrayList<>();
                        images.add(R.drawable.shape_sanjiao5);
                        myRecycleHolder.live_banner.setImages(images);
                    }
                    // 标题
                    titlebar_text.setText(bean.optString("title"));
                    myRecycleHolder.live_name.setText(bean.optString("title"));
                    myRecycleHolder.live_address.setText(bean.optString("city_text"));
                    // optDouble returns NaN for a missing or non-numeric field, and that NaN
                    // carries into the arithmetic below.
                    double rent_money = bean.optDouble("rent_money");
                    // 工作时长
                    double work_per_day_hour = bean.optDouble("work_per_day_hour");
                    // 工资
                    double hourly_pay = bean.optDouble("hourly_pay");
                    String room_text = bean.optString("room_text");
                    String hall_text = bean.optString("hall_text");
                    String toilet_text = bean.optString("toilet_text");
                    String room_area = bean.optString("room_area");
                    String price = bean.optString("real_money");
                    // 差价
                    double diff = new Double(rent_money - work_per_day_hour * hourly_pay * 30).intValue();
                    myRecycleHolder.live_price.setText(price + "元/月");
                    myRecycleHolder.live_type.setText(room_text + hall_text + toilet_text);
                    myRecycleHolder.live_area.setText(room_area + "m²");
                    // 设置标签
                    String rent_type_text = bean.optString("rent_type_text");
                    String room_type_text = bean.optString("room_type_text");
                    String sex_preference_text = bean.optString("sex_preference_text");
                    // Tags are reset on every bind before the non-empty ones are shown; tag3 uses
                    // INVISIBLE so it keeps its space in the row.
                    myRecycleHolder.live_tag1.setVisibility(View.GONE);
                    myRecycleHolder.live_tag2.setVisibility(View.GONE);
                    myRecycleHolder.live_tag3.setVisibility(View.INVISIBLE);
                    if (!TextUtils.isEmpty(rent_type_text)) {
                        myRecycleHolder.live_tag1.setText(rent_type_text);
                        myRecycleHolder.live_tag1.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(room_type_text)) {
                        myRecycleHolder.live_tag2.setText(room_type_text);
                        myRecycleHolder.live_tag2.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(sex_preference_text)) {
                        myRecycleHolder.live_tag3.setText(sex_preference_text);
                        myRecycleHolder.live_tag3.setVisibility(View.VISIBLE);
                    }
                } else {
                    // banner
                    ArrayList<Integer> images = new ArrayList<>();
                    images.add(R.drawable.shape_sanjiao5);
                    myRecycleHolder.live_banner.setImages(images);
                }
            } else if (position == getItemCount() - 1) {
                if (bean != null) {
                    String uid = bean.optString("uid");
                    bean.optString("user_nickname");
                    // 租房人信息
                    InfoUtils.setUserInfo(LiveInfoActivity.this, uid, myRecycleHolder.users_avatar, myRecycleHolder.users_name, false);
                    // The sex badge is in its selected state for every value except "1", and its
                    // text is the age.
                    myRecycleHolder.users_sex.setSelected(!"1".equals(bean.optString("sex")));
                    myRecycleHolder.users_sex.setText(bean.optString("age"));
                    // 入住时间
                    String checkin_time = bean.optString("checkin_time");
                    // 工作时长
                    double work_per_day_hour = bean.optDouble("work_per_day_hour", 0);
                    // 工资
                    int hourly_pay = bean.optInt("hourly_pay");
                    // 最多承担租金
                    String rent_money = bean.optString("rent_money");
                    // page1
                    String description = bean.optString("description");
                    // page2
                    String remark = bean.optString("remark");
                    // 上班时间
                    JSONArray arrayTime = bean.optJSONArray("work_time_text");
                    String string = "";
                    // Joins the work times with commas, for example two entries "a" and "b" become
                    // "a,b"; a null array leaves the string empty.
                    for (int i = 0; arrayTime != null && i < arrayTime.length(); i++) {
                        if (TextUtils.isEmpty(string)) {
                            string += arrayTime.optString(i);
                        } else {
                            string += "," + arrayTime.optString(i);
                        }
                    }
                    if (myRecycleHolder.toUserInFor != null) {
                        myRecycleHolder.toUserInFor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 跳转用户详情
                                if (uid.equals(SharedpUtil.getString(KeyBean.id, ""))) {
                                    // 我的
                                    startActivity(new Intent(LiveInfoActivity.this, MyInfoActivity.class));
                                } else {
                                    startActivity(new Intent(LiveInfoActivity.this, UserInfoActivity.class).putExtra("id", uid).putExtra("name", bean.optString("name")));
                                }
                            }
                        });
                    }
                    /***赋值***/
                    String rent_money1 = new String(rent_money);
                    if (rent_money1.contains(".00")) {
                        rent_money1 = rent_money1.split("\\.00")[0];
                    }
                    // 入住时间
                    setText(myRecycleHolder.live_timell, myRecycleHolder.live_time, DateTimeUtil.timedate(checkin_time));
                    // 工资
                    setText(myRecycleHolder.live_payll, myRecycleHolder.live_pay, hourly_pay + "元/小时");
                    // 上班时间
                    setText(myRecycleHolder.live_workingll, myRecycleHolder.live_working, string);
                    // 工作时长
                    setText(myRecycleHolder.live_longll, myRecycleHolder.live_long, work_per_day_hour + "小时/天");
                    // 另付租金
                    BigDecimal bigDecimal_work_per_day_hour = new BigDecimal(work_per_day_hour);
                    BigDecimal bigDecimal_hourly_pay = new BigDecimal(hourly_pay);
                    BigDecimal bigDecimal_day = new BigDecimal(30);
                    String money_other = bigDecimal_work_per_day_hour.multiply(bigDecimal_hourly_pay).multiply(bigDecimal_day)
                            .setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                    if (money_other.contains(".00")) {
                        money_other = money_other.split("\\.00")[0];
                    }
                    setText(myRecycleHolder.live_otherpayll, myRecycleHolder.live_otherpay, money_other + "元/月");
                    // 最多承担租金
                    setText(myRecycleHolder.live_marketll, myRecycleHolder.live_market, rent_money1 + "元/月");
                    /**工资构成的描述**/
                    ViewBean.setMoreText(LiveInfoActivity.this, description, myRecycleHolder.live_content, myRecycleHolder.live_more1);
                    // 备注
                    ViewBean.setMoreText(LiveInfoActivity.this, remark, myRecycleHolder.live_owner, myRecycleHolder.live_more2);
                }
            }
        }
    }

    // 自定义ViewHolder
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        /**
         * The view type decides which group of fields getholder fills; the fields of the other
         * type stay null.
         */
        public MyRecycleHolder(int type, View itemView) {
            super(itemView);
            getholder(type, itemView);
        }

        // top
        ImageBanner live_banner;
        TextView live_count;

        TextView live_name, live_tag1, live_tag2, live_tag3, live_price;
        TextView live_type, live_area, live_address;

        // bottom
        LinearLayout live_miss;

        ImageView users_avatar;
        TextView users_name, users_sex, users_type;
        LinearLayout live_timell;
        TextView live_time;
        LinearLayout live_payll;
        TextView live_pay;
        LinearLayout live_workingll;
        TextView live_working;
        LinearLayout live_longll;
        TextView live_long;
        LinearLayout live_otherpayll;
        TextView live_otherpay;
        LinearLayout live_marketll;
        TextView live_market;
        LinearLayout live_contentll;
        TextView live_content, live_more1;
        LinearLayout live_ownerll;
        TextView live_owner, live_more2;

        View toUserInFor;

        /**
         * Type 0 looks up the header views and type 1 the detail views, matching the layouts
         * chosen in onCreateViewHolder.
         */
        public void getholder(int type, View itemView) {
            if (type == 0) {
                // 外层header
                live_banner = itemView.findViewById(R.id.live_banner);
                live_count = itemView.findViewById(R.id.live_count);
                live_name = itemView.findViewById(R.id.live_name);
                live_tag1 = itemView.findViewById(R.id.live_tag1);
                live_tag2 = itemView.findViewById(R.id.live_tag2);
                live_tag3 = itemView.findViewById(R.id.live_tag3);
                live_price = itemView.findViewById(R.id.live_price);
                live_type = itemView.findViewById(R.id.live_type);
                live_area = itemView.findViewById(R.id.live_area);
                live_address = itemView.findViewById(R.id.live_address);
            } else if (type == 1) {
                live_miss = itemView.findViewById(R.id.live_miss);
                // 发布人信息
                users_avatar = itemView.findViewById(R.id.users_avatar);
                users_name = itemView.findViewById(R.id.users_name);
                users_sex = itemView.findViewById(R.id.users_sex);
                users_type = itemView.findViewById(R.id.users_type);
                // The user type badge is hidden for every detail row.
                users_type.setVisibility(View.GONE);
                // 入住时间
                live_timell = itemView.findViewById(R.id.live_timell);
                live_time = itemView.findViewById(R.id.live_time);
                // 工资
                live_payll = itemView.findViewById(R.id.live_payll);
                live_pay = itemView.findViewById(R.id.live_pay);
                // 工作时间
                live_workingll = itemView.findViewById(R.id.live_workingll);
                live_working = itemView.findViewById(R.id.live_working);
                // 工作时长
                live_longll = itemView.findViewById(R.id.live_longll);
                live_long = itemView.findViewById(R.id.live_long);
                // 另需支付
                live_otherpayll = itemView.findViewById(R.id.live_otherpayll);
                live_otherpay = itemView.findViewById(R.id.live_otherpay);
                // 最多承担租金
                live_marketll = itemView.findViewById(R.id.live_marketll);
                live_market = itemView.findViewById(R.id.live_market);
                // 薪资描述
                live_contentll = itemView.findViewById(R.id.live_contentll);
                live_content = itemView.findViewById(R.id.live_content);
                live_more1 = itemView.findViewById(R.id.live_more1);
                // 备注
                live_ownerll = itemView.findViewById(R.id.live_ownerll);
                live_owner = itemView.findViewById(R.id.live_owner);
                live_more2 = itemView.findViewById(R.id.live_more2);
                // 其他
                toUserInFor = itemView.findViewById(R.id.to_userinfor);
            }
        }
    }
}
