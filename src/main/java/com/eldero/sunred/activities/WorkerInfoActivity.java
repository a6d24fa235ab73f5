/*
 * Shows the detail page of one volunteer worker record. The intent supplies an "id" and an
 * optional "name"; an empty id closes the page, otherwise the presenter is asked for the record on
 * every resume. The presenter answers through getInfoSuccess, which keeps the JSON object in bean
 * and sets isMy and isFriend, which decide what the buttons offer. A fixed two-row RecyclerView
 * draws the record's top and bottom sections. Scrolling the list fades the title bar from
 * transparent to solid red, and a resultCode of 1236 from a started screen triggers a reload.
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
import com.eldero.sunred.utils.InfoUtils;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.ImageBanner;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the view half of the detail contract and as the click listener for the title-bar and
 * bottom buttons. The presenter callbacks getInfoSuccess, addSuccess and deleteThisSuccess drive
 * every change after the first layout.
 */
public class WorkerInfoActivity extends BaseActivity<DetailPresenter> implements DetailContract.View, View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_ll)
    LinearLayout titlebar_ll;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_line)
    TextView titlebar_line;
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
     * Record id taken from the intent and sent with both the detail and the delete request; when
     * it is empty the activity ends before any view is set up.
     */
    private String id;
    /**
     * Last record delivered by getInfoSuccess; it stays null until the first answer, so the click
     * handlers and the adapter test it before reading fields.
     */
    private JSONObject bean;
    LiveInfoAdapter adapter;

    /**
     * Scroll thresholds in pixels: below halfHeight the bar is fully transparent, and at bigHeight
     * or more it is fully opaque. The cast from the dimension value drops any fractional pixel.
     */
    public int bigHeight;
    public int halfHeight;
    /**
     * Optional title shown before data arrives; once the top row binds, the record's user_nickname
     * replaces it.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        //注解框架初始化
        ViewUtils.inject(this);
        //设置状态栏占位的高度
        setStatuTop(main_statuTop);
        //根据背景色设置状态栏文字颜色
        setStatuDark(this, false);
        // 设置标题伸缩的高度
        bigHeight = (int) CsUtil.getDimension(R.dimen.main_viewpager2);
        halfHeight = (int) CsUtil.getDimension(R.dimen.main_height);
        //获取数据
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        // Calling finish inside onCreate means onStart and onResume never run, so refresh never
        // sends a request with an empty id.
        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }

        // initInfo only starts a background thread and returns at once; initView does not wait for
        // it.
        initInfo();
        //控件的初始化
        initView();

    }

    @Override
    protected void setPresenter() {
        presenter = DetailPresenter.getPresenter();
    }


    @Override
    protected void onResume() {
        // Reloads on every return to this page, including the first display, so changes made on
        // the edit screen appear when it closes.
        super.onResume();
        refresh();
    }

    /**
     * Parses the JSON array stored in preferences under KeyBean.use_person into use_person on a
     * worker thread. The default "" is not a valid array, so the JSONArray constructor throws and
     * the swallowed exception leaves the list empty. optJSONObject yields null for entries that
     * are not objects, so such entries are added as nulls.
     */
    public void initInfo() {
        //解析JsonArray放到ArrayList
        //开启线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //json字符串转成Jsonarray对象
                    JSONArray contents = new JSONArray(SharedpUtil.getString(KeyBean.use_person, ""));
                    //取出jsonarray中的JsonObject对象,装入ArrayList
                    for (int i = 0; i < contents.length(); i++) {
                        use_person.add(contents.optJSONObject(i));
                    }
                } catch (JSONException e) {
                }
            }
        }).start();
    }

    private int red = -1239777;// 0xFFED151F
    /**
     * Same RGB values as red and white but with alpha zero; the scroll listener switches to these
     * near the top so the bar is invisible over the banner.
     */
    private int tranR = 0x00ed151f;
    private int white = -1;
    private int tranW = 0x00ffffff;
    /**
     * Current bar background and title text colours; initView applies their transparent start
     * values, and the scroll listener rewrites and reapplies them on every scroll event.
     */
    private int colorR = 0x00ed151f;
    private int colorW = 0x00ffffff;
    private ArrayList<JSONObject> use_person = new ArrayList<>();

    private void initView() {
        // The name extra may be missing, in which case the layout's own title text stays until the
        // top row binds.
        if (!TextUtils.isEmpty(name)) {
            titlebar_text.setText(name);
        }
        titlebar_left.setOnClickListener(this);
        //设置数聊按钮监听
        list_talk.setOnClickListener(this);
        list_mark.setOnClickListener(this);
        //刷新控件的监听
        list_smart.setEnableRefresh(false);
        list_smart.setEnableLoadmore(false);
        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
            }
        });

        // 列表的监听
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        // Start in the fully transparent state with the title and divider hidden, matching a list
        // that sits at its top.
        titlebar_ll.setBackgroundColor(colorR);
        titlebar_text.setTextColor(colorW);
        titlebar_text.setVisibility(View.GONE);
        titlebar_line.setVisibility(View.GONE);
        // hight adds up the dy values since the list was last at its top. For example, with
        // halfHeight 100 and bigHeight 400, hight 50 keeps the bar transparent and hides the
        // title, hight 250 gives alpha 159, and hight 450 gives solid red with white text.
        list_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int hight;

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is false only at the very top. Resetting the sum there
                // stops small errors in the added-up dy values from leaving the bar tinted at
                // rest.
                if (!recyclerView.canScrollVertically(-1)) {
                    hight = 0;
                    //回到顶部
                    colorR = tranR;
                    colorW = tranW;
                } else {
                    hight += dy;
                }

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
                    // Alpha is proportional to hight over bigHeight, not to the band between the
                    // two heights. For example, with bigHeight 400 and hight 300, alpha is
                    // 300*255/400 = 191.
                    int alpha = (int) (hight * 255.0F / bigHeight);
                    colorR = Color.argb(alpha, 0xED, 0x15, 0x1F);
                    colorW = Color.argb(alpha, 0xFF, 0xFF, 0xFF);
                }
                // Colours are reapplied after every event, even when they did not change.
                titlebar_ll.setBackgroundColor(colorR);
                titlebar_text.setTextColor(colorW);

            }
        });

    }

    /**
     * Sends the detail request for id; the answer comes back through getInfoSuccess. Callers are
     * onResume, the refresh listener, addSuccess and a 1236 result.
     */
    private void refresh() {
        //请求后台的数据
        presenter.getInfo("https://api.app.example/api/love_rent/index/detail_volunteer", id);
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before handling any tap; the token of any view in this window
        // works, and the status placeholder view is used here.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//获取输入法管理器对象
        imm.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0); // 隐藏键盘
        switch (v.getId()) {
            case R.id.titlebar_left://返回键
                finish();
                break;
            // titlebar_right gets this listener only in getInfoSuccess when the record is the
            // user's own, so this case runs only for the owner.
            case R.id.titlebar_right://编辑按钮
                if (bean != null) {
                    // The whole record goes to the edit screen as a JSON string.
                    startActivity(new Intent(this, WorkerCreateActivity.class).putExtra("bean", bean.toString()));
                }
                break;
            // The same button deletes the record when it is the user's own and opens a chat
            // otherwise; both paths require login first.
            case R.id.list_talk://数聊按钮
                //判断是否登入
                if (KeyBean.getLoginState()) {
                    //登入过了, 判断是不是自己
                    if (isMy) {
                        //删除按钮
                        showYesNo("温馨提示", "您确定要删除该信息吗？", "确定", new OnDialogClickListener() {
                            @Override
                            public void onDialogClick(boolean isYes) {
                                if (isYes) {
                                    // On success the presenter calls deleteThisSuccess, which
                                    // closes this page.
                                    presenter.deleteThis("https://api.app.example/api/love_rent/index/del_volunteer", id);
                                }
                            }
                        });
                    } else {
                        //数聊按钮
                        if (bean != null && checkRealName(new RealNameDialogListener(this))) {
                            //数聊需要id和name
                            String uid = bean.optString("uid");
                            String uname = bean.optString("user_nickname");
                            startActivityForResult(new Intent(this, TalkActivity.class).putExtra("chatType", 1).putExtra("userId", uid).putExtra("userName", uname), 0);
                        }
                    }
                } else {
                    // onActivityResult ignores this request code and reloads only on resultCode
                    // 1236.
                    startActivityForResult(new Intent(this, LoginActivity.class), 1234);
                }
                break;

            // Before the user follows this person, tapping sends an add request; once isFriend is
            // set, tapping opens the settings screen for that uid instead.
            case R.id.list_mark://关注按钮
                if (KeyBean.getLoginState()) {
                    if (bean != null) {
                        String uid = bean.optString("uid");
                        if (!isFriend) {
                            // addSuccess reloads the record, so the button label is set again from
                            // the new friend_type.
                            presenter.add(uid);
                        } else {
                            startActivityForResult(new Intent(this, UserSetActivity.class).putExtra("id", uid), 0);
                        }
                    }
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1234);
                }
                break;
        }

    }

    /**
     * Both flags are set only in getInfoSuccess and stay false until the first non-empty record
     * arrives.
     */
    boolean isMy = false;
    boolean isFriend = false;

    /**
     * Ends whichever refresh or load-more animation is running; the null check covers calls made
     * before the views are injected.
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
        //自己id和信息中的id对比
        if (bean.length() > 0) {
            //Sp中的id
            String spId = SharedpUtil.getString(KeyBean.id, "");
            //信息中的id
            String serverId = this.bean.optString("uid");

            // For example, stored id "12" and uid "12" show the edit icon, relabel list_talk as
            // delete and hide the follow button. When the stored id falls back to "" and the
            // record has no uid, optString also returns "", so the two ids match.
            if (spId.equals(serverId)) {
                //如果是自己的,显示右上方编辑按钮,编辑按钮跳转页面
                isMy = true;
            } else {
                isMy = false;
            }
            list_buttons.setVisibility(View.VISIBLE);
            if (isMy) {
                titlebar_righti.setImageResource(R.mipmap.icon_edit);
                titlebar_righti.setVisibility(View.VISIBLE);
                titlebar_right.setOnClickListener(this::onClick);
                titlebar_right.setVisibility(View.VISIBLE);
                list_mark.setVisibility(View.GONE);
                list_talk.setText(CsUtil.getString(R.string.delete));
            } else {
                titlebar_right.setVisibility(View.GONE);
                list_mark.setVisibility(View.VISIBLE);
                list_talk.setText(CsUtil.getString(R.string.userinfo_talk));
                String friend_type = this.bean.optString("friend_type");
                if ("0".equals(friend_type)) {
                    isFriend = false;
                    list_mark.setText(CsUtil.getString(R.string.userinfo_single));
                } else {
                    isFriend = true;
                    list_mark.setText(CsUtil.getString(R.string.userinfo_mark));
                }
            }
            // The first non-empty result creates and attaches the adapter; later results just
            // rebind both rows, which read the new bean.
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
        refresh();
    }

    @Override
    public void deleteThisSuccess() {
        finish();
    }

    //请求后台之后的数据解析
    public class LiveInfoAdapter extends RecyclerView.Adapter<MyRecycleHolder> {
        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (i == 0) {
                //上半部分的控件
                //布局的inflate
                View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.worker_top, viewGroup, false);
                //控件的绑定
                return new MyRecycleHolder(i, inflate);
            } else {
                //下半部分的控件
                //布局的inflate
                View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.worker_bottom, viewGroup, false);
                //控件的绑定
                return new MyRecycleHolder(i, inflate);
            }
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder bannerViewHoled, int i) {
            // Here i is the adapter position; the else-if below catches the last row, which is
            // position 1.
            if (i == 0) {
                //设置banner的数据
                //设置标题
                //设置标签
                //设置性别年龄
                //设置照片
                if (bean != null) {
                    // A missing pics array becomes empty, which falls through to the single
                    // placeholder drawable below.
                    JSONArray contents = bean.optJSONArray("pics");
                    if (contents == null) {
                        contents = new JSONArray();
                    }
                    //banner的url链接转为Arraylist
                    ArrayList<String> banners = new ArrayList<>();
                    //banner页数的记录
                    ArrayList<String> texts = new ArrayList<>();
                    for (int j = 0; j < contents.length(); j++) {
                        //banners是String类型的list
                        banners.add(contents.optString(j));
                        // Page labels built while adding; with three pictures they read "1/3",
                        // "2/3" and "3/3", because banners.size() equals j+1 after each add.
                        texts.add(banners.size() + "/" + contents.length());
                    }
                    //显示第几页
                    bannerViewHoled.worker_banner.setPoinstPosition(0);
                    //监听
                    bannerViewHoled.worker_banner.setOnItemClickListener(new ImageBanner.OnItemClickListener() {
                        public void onItemClick(int index) {
                            ClickImage.openForImage(WorkerInfoActivity.this, banners, index, true);
                        }
                    });
                    //banner的设置图片
                    if (banners.size() > 0) {
                        bannerViewHoled.worker_count.setText(texts.get(0));
                        bannerViewHoled.worker_banner.setImagesUrl(banners);
                        bannerViewHoled.worker_banner.setTexts(bannerViewHoled.worker_count, texts);
                    } else {
                        //没有图片,放置一张图片
                        ArrayList<Integer> images = new ArrayList<>();
                        images.add(R.drawable.shape_sanjiao5);
                        bannerViewHoled.worker_banner.setImages(images);
                    }

                    //设置标题
                    titlebar_text.setText(bean.optString("user_nickname"));

                    //设置用户名
                    bannerViewHoled.users_name.setText(bean.optString("user_nickname"));
                    //设置头像
                    //信息工具设置头像
                    String uid = bean.optString("uid");
                    //显示头像展示
                    InfoUtils.setUserInfo(WorkerInfoActivity.this, uid, bannerViewHoled.users_avatar, bannerViewHoled.users_name, true);
                    //显示用户性别
                    String sex = bean.optString("sex");
                    // A sex value of "1" clears the selected state; any other value, including a
                    // missing one, sets it. The age text shares the same view.
                    boolean sexb = !"1".equals(sex);
                    bannerViewHoled.users_sex.setSelected(sexb);
                    //用户年龄显示
                    bannerViewHoled.users_sex.setText(bean.optString("age"));

                    //标签展示
                    ArrayList<String> tags = new ArrayList<>();
                    //解析标签数组
                    JSONArray ids = bean.optJSONArray("work_item_ids_text");
                    if (ids == null) {
                        ids = new JSONArray();
                    }
                    for (int j = 0; j < ids.length(); j++) {
                        tags.add(ids.optString(j));
                    }
                    //标签放入
                    ViewBean.setFlowView(WorkerInfoActivity.this, bannerViewHoled.worker_tags, tags);

                    //房型展示
                    //解析房型数组
                    JSONArray room_type_text = bean.optJSONArray("room_type_ids_text");
                    if (room_type_text == null) {
                        room_type_text = new JSONArray();
                    }
                    ArrayList<String> room_type_texts = new ArrayList<>();
                    for (int j = 0; j < room_type_text.length(); j++) {
                        room_type_texts.add(room_type_text.optString(j));
                    }

                    //房型放入
                    ViewBean.setFlowView(WorkerInfoActivity.this, bannerViewHoled.worker_type, room_type_texts);
                    //地址设置
                    String city_text = bean.optString("city_text");
                    bannerViewHoled.worker_city.setText(city_text);
                } else {
                    ArrayList<Integer> images = new ArrayList<>();
                    images.add(R.drawable.shape_sanjiao5);
                    bannerViewHoled.worker_banner.setImages(images);
                }

                if (bannerViewHoled.toUserInFor != null) {
                    // Opens the user's own profile screen when the record's uid equals the stored
                    // id; otherwise opens UserInfoActivity with that uid and the record's "name"
                    // field. The local id shadows the activity's id field.
                    bannerViewHoled.toUserInFor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String id = bean.optString("uid");
                            if (id.equals(SharedpUtil.getString(KeyBean.id, ""))) {
                                startActivity(new Intent(WorkerInfoActivity.this, MyInfoActivity.class));
                            } else {
                                startActivity(new Intent(WorkerInfoActivity.this, UserInfoActivity.class).putExtra("id", id).putExtra("name", bean.optString("name")));
                            }
                        }
                    });
                }
            } else if (i == getItemCount() - 1) {
                if (bean != null) {
                    //请求后的数据展示, 文本
                    //活动时间
                    ArrayList<String> strings = new ArrayList<>();
                    JSONArray action_time = bean.optJSONArray("work_time_ids_text");
                    if (action_time == null) {
                        action_time = new JSONArray();
                    }
                    //遍历list 显示选中的标签
                    for (int j = 0; j < action_time.length(); j++) {
                        //遍历数组,取出对象,转成String
                        strings.add(action_time.optString(j));
                    }
                    //活动时间显示,
                    ViewBean.setFlowView(WorkerInfoActivity.this, bannerViewHoled.worker_time, strings);
                    //每天几小时
                    String a = bean.optString("work_per_day_hour");
                    //收费
                    double b = bean.optDouble("salary_per_hour");
                    // Cuts the pay to one decimal. For example, 25.67 gives b10 256.7, the
                    // remainder 6.7 is positive, (int)256.7 is 256, and the result is 25.6. For 30
                    // the else branch keeps 30, but b is a double, so the text reads "30.0元/小时".
                    double b10 = b * 10;
                    if (b10 % 10 > 0) {
                        b = (int) b10 / 10.0;
                    } else {
                        b = (int) b;
                    }
                    //性别偏好
                    String c = bean.optString("sex_preference");
                    // setText hides a row only when its text is empty. The unit suffix is appended
                    // first, so these two rows always show; missing hours give just "小时/天".
                    setText(bannerViewHoled.worker_longll, bannerViewHoled.worker_long, a + "小时/天");
                    setText(bannerViewHoled.worker_payll, bannerViewHoled.worker_pay, b + "元/小时");

                    //提供服务
                    //解析标签数组
                    JSONArray rent_type_text = bean.optJSONArray("rent_type_text");
                    if (rent_type_text == null) {
                        rent_type_text = new JSONArray();
                    }
                    ArrayList<String> rent_type_texts = new ArrayList<>();
                    for (int j = 0; j < rent_type_text.length(); j++) {
                        rent_type_texts.add(rent_type_text.optString(j));
                    }
                    //标签放入
                    ViewBean.setFlowView(WorkerInfoActivity.this, bannerViewHoled.worker_live, rent_type_texts);
                    //性别偏好显示
                    if ("1".equals(c)) {
                        bannerViewHoled.worker_sex.setText("男");
                    } else if ("2".equals(c)) {
                        bannerViewHoled.worker_sex.setText("女");
                    } else if ("3".equals(c)) {
                        bannerViewHoled.worker_sex.setText("男女均可");
                    } else {
                        bannerViewHoled.worker_sex.setText("未知");
                    }
                    //补充说明
                    String d = bean.optString("description");
                    //额外说明
                    String e = bean.optString("remark");

                    ViewBean.setMoreText(WorkerInfoActivity.this, d, bannerViewHoled.worker_content, bannerViewHoled.worker_more1);

                }
            }
        }


        @Override
        public int getItemCount() {
            // The count does not depend on bean, so both rows bind even before data arrives, which
            // is why each branch checks bean.
            return 2;
        }

        @Override
        public int getItemViewType(int index) {
            if (index == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public long getItemId(int i) {
            // The item id is simply the position.
            return i;
        }
    }

    //根据索引绑定控件
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        ImageView users_avatar;
        TextView users_name;
        TextView users_sex;
        View toUserInFor;
        TextView users_type;
        ImageBanner worker_banner;
        TextView worker_count;
        LinearLayout worker_tags;
        LinearLayout worker_typell;
        LinearLayout worker_type;
        LinearLayout worker_cityll;
        TextView worker_city;
        LinearLayout worker_miss;
        LinearLayout worker_timell;
        LinearLayout worker_time;
        LinearLayout worker_longll;
        TextView worker_long;
        LinearLayout worker_payll;
        TextView worker_pay;
        LinearLayout worker_livell;
        LinearLayout worker_live;
        LinearLayout worker_sexll;
        TextView worker_sex;
        LinearLayout worker_contentll;
        TextView worker_content;
        TextView worker_more1;

        public MyRecycleHolder(int index, View convertView) {
            super(convertView);
            getholder(index, convertView);
        }

        public void getholder(int index, View convertView) {
            //控件的绑定
            if (index == 0) {
                //界内标题栏
                users_avatar = (ImageView) convertView.findViewById(R.id.users_avatar);
                users_name = (TextView) convertView.findViewById(R.id.users_name);
                users_sex = (TextView) convertView.findViewById(R.id.users_sex);
                users_type = (TextView) convertView.findViewById(R.id.users_type);
                // The type label in the top layout is always hidden on this page.
                users_type.setVisibility(View.GONE);
                //带标签的Img
                worker_banner = (ImageBanner) convertView.findViewById(R.id.worker_banner);
                worker_count = (TextView) convertView.findViewById(R.id.worker_count);
                //标签展示
                worker_tags = (LinearLayout) convertView.findViewById(R.id.worker_tags);
                //房型展示
                worker_typell = (LinearLayout) convertView.findViewById(R.id.worker_typell);
                worker_type = (LinearLayout) convertView.findViewById(R.id.worker_type);
                //所在城市展示
                worker_cityll = (LinearLayout) convertView.findViewById(R.id.worker_cityll);
                worker_city = (TextView) convertView.findViewById(R.id.worker_city);
                // findViewById yields null when the layout lacks this id, which the bind step
                // checks before attaching the click listener.
                toUserInFor = convertView.findViewById(R.id.to_userinfor);
            } else if (index == 1) {//下半部分的控件
                worker_miss = (LinearLayout) convertView.findViewById(R.id.worker_miss);
                worker_timell = (LinearLayout) convertView.findViewById(R.id.worker_timell);
                worker_time = (LinearLayout) convertView.findViewById(R.id.worker_time);
                worker_longll = (LinearLayout) convertView.findViewById(R.id.worker_longll);
                worker_long = (TextView) convertView.findViewById(R.id.worker_long);
                worker_payll = (LinearLayout) convertView.findViewById(R.id.worker_payll);
                worker_pay = (TextView) convertView.findViewById(R.id.worker_pay);
                worker_livell = (LinearLayout) convertView.findViewById(R.id.worker_livell);
                worker_live = (LinearLayout) convertView.findViewById(R.id.worker_live);
                worker_sexll = (LinearLayout) convertView.findViewById(R.id.worker_sexll);
                worker_sex = (TextView) convertView.findViewById(R.id.worker_sex);
                worker_contentll = (LinearLayout) convertView.findViewById(R.id.worker_contentll);
                worker_content = (TextView) convertView.findViewById(R.id.worker_content);
                worker_more1 = (TextView) convertView.findViewById(R.id.worker_more1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for resultCode 1236 whatever the request code was; any other result is ignored
        // here.
        if (resultCode == 1236) {
            refresh();
        }
    }

    /**
     * Shows a label's parent row with the given text, or hides the whole row when the text is null
     * or empty.
     */
    public void setText(LinearLayout parentView, TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            parentView.setVisibility(View.GONE);
        } else {
            parentView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Dialog callback used by the real-name check before a chat. It keeps its own reference to the
     * activity and, on yes, starts RealNameActivity with a "from" label; a no answer does nothing.
     */
    class RealNameDialogListener implements BaseActivity.OnDialogClickListener {
        final WorkerInfoActivity activity;

        RealNameDialogListener(WorkerInfoActivity workerInfoActivity) {
            activity = workerInfoActivity;
        }

        @Override
        public void onDialogClick(boolean isYes) {
            if (isYes) {
                activity.startActivity(new Intent(activity, RealNameActivity.class).putExtra("from", "爱老义工详情页面"));
            }
        }
    }
}
