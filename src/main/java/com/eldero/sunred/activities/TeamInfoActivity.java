/*
 * Shows the detail screen of either a plain group or a team-style group, with a header, a tabbed
 * body and a pageable list of posts, and handles the join, leave, dismiss, delete, chat and
 * owner-menu actions. Start-up reads a group id or a team id from the intent and asks the
 * presenter for details. The presenter answers through the getXxxSuccess callbacks, which store
 * the JSON in bean, derive isNormal, isMy, isJoin and uid in showBean, and then request page 1 of
 * posts. UserInfoAdapter draws everything as one RecyclerView: row 0 is the header with the tab
 * bar, the last row is the footer for the selected tab, and post rows sit between them only while
 * titleIndex is 2. The activity and the adapter share many fields, so bean must be set before the
 * adapter is created or rebound, and a scroll listener fades the title bar in as the list moves.
 */
package com.eldero.sunred.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.TeamInfoContract;
import com.eldero.sunred.activities.presenter.TeamInfoPresenter;
import com.eldero.sunred.adapters.QuanImageAdapter;
import com.eldero.sunred.adapters.SpinnerAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.BaseBean;
import com.eldero.sunred.beans.ImageBean;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.beans.ViewBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.DateTimeUtil;
import com.eldero.sunred.utils.GlideUtils;
import com.eldero.sunred.utils.InfoUtils;
import com.eldero.sunred.utils.MediaUtils;
import com.eldero.sunred.utils.PopupUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.FlowLayout;
import com.eldero.sunred.views.ImageBanner;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter-driven activity that also acts as the click listener for the title bar and the bottom
 * buttons; presenter callbacks come back through the TeamInfoContract.View methods.
 */
public class TeamInfoActivity extends BaseActivity<TeamInfoPresenter> implements TeamInfoContract.View, View.OnClickListener {

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_ll)
    LinearLayout titlebar_ll;
    @ViewInject(R.id.titlebar_righti)
    ImageView titlebar_righti;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_line)
    TextView titlebar_line;

    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;
    @ViewInject(R.id.list_mark)
    TextView list_mark;
    @ViewInject(R.id.list_talk)
    TextView list_talk;
    @ViewInject(R.id.list_buttons)
    LinearLayout list_buttons;

    /**
     * Filled by initInfo on a background thread from the JSON array stored under
     * KeyBean.use_person.
     */
    private ArrayList<JSONObject> use_person = new ArrayList<>();
    /**
     * Posts loaded so far; the adapter maps post row position p to list index p - 1.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    /**
     * my_id is the logged-in user id from preferences. groupId and teamId key the two detail
     * lookups, and for teams groupId is replaced by the group_id of the team details.
     */
    private String my_id,teamId,groupId,name;
    private JSONObject bean;
    /**
     * 1-based page of the most recent post request; initQuan resets it to 1 and loadQuan
     * increments it before asking.
     */
    private int page = 1;
    /**
     * Selected tab. Values 0 and 1 keep the list at the header and footer only, while 2 adds the
     * post rows. It starts at 0 for groups and at 1 for teams.
     */
    private int titleIndex = 0;
    /**
     * red and tranR share RGB 237,21,31 and differ only in alpha, as do white and tranW, so the
     * title bar fade only changes the alpha.
     */
    private int red = 0xffed151f;
    private int tranR = 0x00ed151f;
    private int white = 0xffffffff;
    private int tranW = 0x00ffffff;
    /**
     * Scroll distances in pixels, taken from dimension resources in onCreate. Below halfHeight the
     * title bar is transparent, and at bigHeight or more it is opaque.
     */
    public int halfHeight;
    public int bigHeight;
    /**
     * Current title bar background and text colours; the scroll listener rewrites both on every
     * scroll event.
     */
    private int colorR = tranR;
    private int colorW = tranW;
    UserInfoAdapter adapter;
    /**
     * Taken from the intent; it decides whether initData queries group details or team details.
     */
    boolean fromGroup = false;
    /**
     * Word inserted into the dialog and button texts; showBean switches it by isNormal before any
     * of those texts are built.
     */
    private String teamOrGroup = "集体";
    /**
     * isNormal is true when the group type is not "2". isMy is true when the owner uid equals
     * my_id. isJoin comes from is_join for teams and is always true for plain groups.
     */
    boolean isNormal = false,isMy = false,isJoin = false;
    String uid = "";
    /**
     * Adapter position of the last post whose like or comment button was tapped;
     * getTeamQuanSuccess sets it back to 0.
     */
    int deletePos = 0;
    /**
     * Views are injected before any view field is used. If the id needed for the chosen mode is
     * empty, the activity finishes and returns before initInfo, initView or initData run, so no
     * request is sent with a missing id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this,false);
        // getDimension gives float pixels; truncating them to int is enough for comparing against
        // the summed scroll distance.
        bigHeight = (int) CsUtil.getDimension(R.dimen.main_viewpager2);
        halfHeight = (int) CsUtil.getDimension(R.dimen.main_height);
        my_id = SharedpUtil.getString(KeyBean.id, "");
        fromGroup = getIntent().getBooleanExtra("fromGroup", false);
        groupId = getIntent().getStringExtra("group_id");
        teamId = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        if (fromGroup) {
            if (TextUtils.isEmpty(groupId)) {
                finish();
                return;
            }
            titleIndex = 0;
        } else {
            if (TextUtils.isEmpty(teamId)) {
                finish();
                return;
            }
            titleIndex = 1;
        }
        initInfo();
        initView();
        initData();
    }

    @Override
    protected void setPresenter() {
        presenter = TeamInfoPresenter.getPresenter();
    }

    /**
     * Re-requests the details on every resume, including the first resume right after onCreate, so
     * changes made in screens opened from here appear when the user comes back.
     */
    @Override
    protected void onResume() {
        initData();
        super.onResume();
    }

    /**
     * Only the result code is examined, not the request code. Result 1235 with a non-empty ids
     * extra sends ids to presenter.give for groupId, and 1236 reloads the details. Any other
     * result, including those from requests 1234 and 0 started here, does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == 1235){
            String ids = data.getStringExtra("ids");
            if(!TextUtils.isEmpty(ids)){
                presenter.give(groupId,ids);
            }
        }else if(resultCode == 1236){
            initData();
        }
    }

    
    /**
     * Parses the stored JSON array off the main thread and appends each element to use_person. A
     * JSONException is swallowed, which leaves whatever was added before the failure.
     */
    public void initInfo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = new JSONArray(SharedpUtil.getString(KeyBean.use_person,""));
                    for(int i = 0;i<array.length();i++){
                        use_person.add(array.optJSONObject(i));
                    }
                } catch (JSONException e) {
                }
            }
        }).start();
    }

    /**
     * Wires the title bar, the bottom buttons and the refresh layout. Pull-to-refresh and
     * load-more both start disabled, and only selecting tab 2 in the header turns them on.
     */
    private void initView() {
        if(!TextUtils.isEmpty(name))
        titlebar_text.setText(name);
        titlebar_line.setVisibility(View.GONE);
        titlebar_left.setOnClickListener(this::onClick);
        list_talk.setOnClickListener(this::onClick);
        list_mark.setOnClickListener(this::onClick);
        list_smart.setEnableLoadmore(false);
        list_smart.setEnableRefresh(false);
        list_smart.setEnableHeaderTranslationContent(false);
        // Each callback stops the indicator at once and then sends the request, so no spinner
        // stays on screen while the request runs.
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                finishRefresh();
                initQuan();
            }
        });
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                finishRefresh();
                loadQuan();
            }
        });
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        titlebar_ll.setBackgroundColor(colorR);
        titlebar_text.setTextColor(colorW);
        titlebar_text.setVisibility(View.GONE);
        titlebar_line.setVisibility(View.GONE);
        // hight is a running sum of dy. It is reset to 0 whenever the list cannot scroll further
        // up, so it measures the distance from the top without drifting.
        list_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int hight;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!recyclerView.canScrollVertically(-1)){
                    hight = 0;
                    colorR = tranR;
                    colorW = tranW;
                }else{
                    hight+= dy;
                }
                // Three bands. Below halfHeight the bar is transparent and the title is hidden. At
                // bigHeight or more the bar is fully opaque. Between the two the title shows and
                // the alpha grows with the distance.
                if(hight<halfHeight){
                    colorR = tranR;
                    colorW = tranW;
                    titlebar_text.setVisibility(View.GONE);
                }else if(hight>= bigHeight){
                    colorR = red;
                    colorW = white;
                }else{
                    titlebar_text.setVisibility(View.VISIBLE);
                    // Alpha is scaled over the whole range from 0 to bigHeight, not from
                    // halfHeight. With halfHeight 200 and bigHeight 400, a distance of 300 gives
                    // 255*300 = 76500, and 76500/400f = 191.25, so alpha is 191. The fade
                    // therefore starts at 127 rather than 0.
                    int allpha = (int) (255*hight/(float) bigHeight);

                    colorR = Color.argb(allpha,237,21,31);
                    colorW = Color.argb(allpha,255,255,255);
                }
                titlebar_ll.setBackgroundColor(colorR);
                titlebar_text.setTextColor(colorW);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * Plain groups are looked up by groupId and teams by teamId. A group answer of type "2" moves
     * on to the team lookup inside getGroupInfoSuccess.
     */
    private void initData() {
        if (fromGroup) {
            presenter.getGroupInfo(groupId);
        } else {
            initTeam();
        }
    }

    /**
     * Asks for the team details of teamId; the answer arrives in getTeamInfoSuccess, which
     * replaces bean.
     */
    private void initTeam() {
        presenter.getTeamInfo("https://api.app.example/api/agedness_group/index/detail", teamId);
    }

    /**
     * Going back to page 1 makes getTeamQuanSuccess clear list before adding rows. It uses
     * groupId, which for teams only holds the team's group after showBean has run.
     */
    private void initQuan() {
        page = 1;
        presenter.getTeamQuan( page ,groupId);
    }

    /**
     * Requests the next page. The response is appended to the list.
     */
    private void loadQuan() {
        page++;
        presenter.getTeamQuan( page, groupId );
    }

    /**
     * The soft keyboard is hidden before any click is handled, whichever view was tapped.
     */
    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                // The owner menu opens only after bean has loaded and the viewer owns the group;
                // otherwise the tap does nothing.
                if(bean!= null && isMy){
                    ArrayList<BaseBean> arrays = new ArrayList<>();
                    // This local bean shadows the field, which is why the item listener below
                    // reaches the detail JSON through TeamInfoActivity.this.bean.
                    BaseBean bean = new BaseBean();
                    bean.name = "发布动态";
                    bean.res = R.mipmap.icon_camera;
                    BaseBean bean2 = new BaseBean();
                    bean2.name = "编辑资料";
                    bean2.res = R.mipmap.icon_edit_grad;
                    arrays.add(bean);
                    arrays.add(bean2);

                    ListView view = new ListView(this);
                    view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            PopupUtil.closePopup();
                            // Position 0 is publishing. CreateActivity starts only when
                            // checkRealName returns true, and RealNameDialogListener is passed so
                            // its dialog can open the real-name screen.
                            if(position ==0){
                                if(checkRealName(new RealNameDialogListener(TeamInfoActivity.this)))
                                startActivityForResult(new Intent(TeamInfoActivity.this,CreateActivity.class)
                                        .putExtra("id",groupId),1234);
                            }else{
                                // Editing passes the whole detail JSON as a string; plain groups
                                // and teams open different editor screens.
                                if(isNormal){
                                    startActivity(new Intent(TeamInfoActivity.this,GroupCreateActivity.class).putExtra("bean",TeamInfoActivity.this.bean.toString()));
                                }else{
                                    startActivity(new Intent(TeamInfoActivity.this,TeamCreateActivity.class).putExtra("bean",TeamInfoActivity.this.bean.toString()));
                                }
                            }
                        }
                    });
                    view.setAdapter(new SpinnerAdapter(this, arrays));
                    PopupUtil.showViewDropDown(this,view,titlebar_right);
                }
                break;
            // Four outcomes, chosen by isJoin and isMy. A joined owner dismisses, a joined member
            // leaves, a non-member owner deletes, and anyone else chats with the owner. The first
            // three each ask for confirmation before calling the presenter with groupId.
            case R.id.list_talk:
                if(isJoin){
                    if(isMy){
                        showYesNo("温馨提示","您确定要解散"+teamOrGroup+"吗？","确定", new OnDialogClickListener() {
                            @Override
                            public void onDialogClick(boolean btn) {
                                if(btn){
                                    presenter.dismissThis(groupId);
                                }
                            }
                        });
                    }else{
                        showYesNo("温馨提示","您确定要退出"+teamOrGroup+"吗？","确定", new OnDialogClickListener() {
                            @Override
                            public void onDialogClick(boolean btn) {
                                if(btn){
                                    presenter.leaveThis(groupId);
                                }
                            }
                        });
                    }
                }else{
                    if(isMy){
                        showYesNo("温馨提示","您确定要删除"+teamOrGroup+"吗？","确定", new OnDialogClickListener() {
                            @Override
                            public void onDialogClick(boolean btn) {
                                if(btn){
                                    presenter.deleteThis(groupId);
                                }
                            }
                        });
                    }else{
                        // The chat target is uid, the owner, named by user_nickname from the
                        // details. A logged-out user goes to login with request 1234, which
                        // onActivityResult ignores; the reload comes from onResume instead.
                        if (KeyBean.getLoginState()) {
                            if(bean != null){
                                String nickname = bean.optString("user_nickname");
                                Intent intent = new Intent(this, TalkActivity.class);
                                intent.putExtra("chatType", 1);
                                intent.putExtra("userId", uid);
                                intent.putExtra("userName", nickname);
                                startActivityForResult(intent,0);
                            }
                        } else {
                            startActivityForResult(new Intent(this, LoginActivity.class), 1234);
                        }
                    }
                }
                break;
            // Sends a join request for groupId. addSuccess then reloads the details so the buttons
            // match the new membership.
            case R.id.list_mark:
                if (KeyBean.getLoginState()) {
                    presenter.add(groupId);
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class),1234);
                }
                break;
        }
    }

    /**
     * Both checks run, so an active refresh and an active load-more are each ended. The null check
     * makes the call harmless when list_smart is absent.
     */
    public void finishRefresh() {
        if (list_smart != null) {
            if (list_smart.isRefreshing()) {
                list_smart.finishRefresh();
            }
            if(list_smart.isLoading()){
                list_smart.finishLoadmore();
            }
        }
    }

    /**
     * Caches the cover image and the name under keys prefixed with groupId. Type "2" marks a team,
     * so teamId is taken from agedness_group_id and the team details are fetched, and bean is only
     * set when they arrive. Any other type shows the group JSON directly.
     */
    @Override
    public void getGroupInfoSuccess(JSONObject bean) {
        SharedpUtil.putString(groupId+KeyBean.group_avatar,bean.optString("cover_img"));
        SharedpUtil.putString(groupId+KeyBean.group_name,bean.optString("name"));
        String type = bean.optString("type");
        name = bean.optString("name");
        teamId = bean.optString("agedness_group_id");
        if("2".equals(type)){
            isNormal = false;
            initTeam();
        }else{
            isNormal = true;
            this.bean = bean;
            showBean();
        }
    }

    /**
     * Expects bean to be non-null. length() counts keys, so an empty object leaves the screen
     * unchanged and requests no posts. For teams, groupId is overwritten from group_id, and later
     * join, leave and post calls use that value.
     */
    private void showBean(){
        if (bean.length() > 0) {
            if(isNormal){
                teamOrGroup = "群组";
                uid = bean.optString("uid");
                isJoin = true;
            }else{
                teamOrGroup = "集体";
                uid = bean.optString("uid");
                groupId = bean.optString("group_id");
                if("1".equals(bean.optString("is_join"))){
                    isJoin = true;
                }else{
                    isJoin = false;
                }
            }
            if(uid.equals(my_id)){
                isMy = true;
            }else{
                isMy = false;
            }
            // The bottom buttons become visible once details exist; the adapter's header bind may
            // hide them again depending on the tab.
            list_buttons.setVisibility(View.VISIBLE);
            if(isMy){
                titlebar_righti.setImageResource(R.mipmap.icon_more);
                titlebar_righti.setVisibility(View.VISIBLE);
                titlebar_right.setOnClickListener(this::onClick);
                titlebar_right.setVisibility(View.VISIBLE);
            }else{
                titlebar_right.setVisibility(View.GONE);
            }
            // list_mark (the join request) is hidden first and shown again only for a viewer who
            // is neither a member nor the owner; list_talk's text follows the same four cases as
            // its click handler.
            list_mark.setVisibility(View.GONE);
            if(isJoin){
                if(isMy){
                    list_talk.setText("解散"+teamOrGroup);
                }else{
                    list_talk.setText("退出"+teamOrGroup);
                }
            }else{
                if(isMy){
                    list_talk.setText("删除"+teamOrGroup);
                }else{
                    list_talk.setText(R.string.userinfo_talk);
                    list_mark.setText(CsUtil.getString(R.string.team_request));
                    list_mark.setVisibility(View.VISIBLE);
                }
            }
            // The adapter is created once and reused, so later detail loads only trigger a full
            // redraw.
            if(adapter == null){
                adapter = new UserInfoAdapter();
                list_recycler.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
            initQuan();
        }
    }

    @Override
    public void getTeamInfoSuccess(JSONObject bean) {
        this.bean = bean;
        showBean();
    }

    /**
     * A missing is_end_page reads as false through optBoolean, so load-more stays enabled. A
     * missing list adds no rows, yet page 1 still clears the old ones.
     */
    @Override
    public void getTeamQuanSuccess(JSONObject bean) {
        JSONArray array = bean.optJSONArray("list");
        boolean end = bean.optBoolean("is_end_page");
        if (end) {
            list_smart.setEnableLoadmore(false);
        } else {
            list_smart.setEnableLoadmore(true);
        }
        // Page 1 replaces the list; later pages are appended to it.
        if (page == 1)
            list.clear();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject datas = array.optJSONObject(i);
            list.add(datas);
        }
        if (adapter == null) {
            adapter = new UserInfoAdapter();
            list_recycler.setAdapter(adapter);
        }
        // The list contents may have changed in any row, so everything is redrawn. deletePos is
        // cleared after each load.
        adapter.notifyDataSetChanged();
        deletePos = 0;
    }

    @Override
    public void addSuccess() {
        initData();
    }

    /**
     * The presenter reports success here and the screen closes.
     */
    @Override
    public void deleteThisSuccess() {
        finish();
    }

    /**
     * Adapter over three row kinds: the header (type 0), the footer (type 1) and posts (type 2).
     * Each kind has its own layout and its own subset of holder fields.
     */
    public class UserInfoAdapter extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The viewType decides both the layout and which holder fields getholder fills, so
            // every bind must match the type of its row.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_top, parent, false);
                return new MyRecycleHolder(viewType, view);
            }else if(viewType == 1){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_bottom, parent, false);
                return new MyRecycleHolder(viewType, view);
            }else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_quan, parent, false);
                return new MyRecycleHolder(viewType,view);
            }
        }

        /**
         * On tabs 0 and 1 only the header and the footer exist. On tab 2 with 3 posts there are 5
         * rows: 0 is the header, 1 to 3 are posts and 4 is the footer.
         */
        @Override
        public int getItemCount() {
            if(titleIndex == 0 || titleIndex == 1){
                return 2;
            }else{
                return list.size()+2;
            }
        }

        /**
         * The last position is always the footer; with 2 rows, position 1 is the footer and no
         * post rows exist.
         */
        @Override
        public int getItemViewType(int position) {
            if(position == 0){
                return 0;
            }else if(position == getItemCount()-1){
                return 1;
            }else{
                return 2;
            }
        }

        /**
         * Reads bean on every bind without a null check, so the adapter must only exist once bean
         * is set.
         */
        @Override
        public void onBindViewHolder(@NonNull MyRecycleHolder holder, int i) {
            // Team photos come from environment_pics by default; plain groups switch to pics on
            // the header row.
            JSONArray array = bean.optJSONArray("environment_pics");
            bean.optString("id");
            if(i==0){
                if(isNormal){
                    array  = bean.optJSONArray("pics");
                    holder.normal_all.setText("群组全部成员");
                    holder.team_jizhu.setImageResource(R.mipmap.owner_groupb);
                }else{
                    holder.normal_all.setText("集体全部成员");
                    holder.team_jizhu.setImageResource(R.mipmap.owner_teamb);
                }
                if(array == null)
                    array = new JSONArray();
                // Builds one page label per image. With 3 images the labels are "1/3", "2/3" and
                // "3/3", and the counter starts on the first.
                ArrayList<String> banners = new ArrayList<>();
                ArrayList<String> texts = new ArrayList<>();
                for(int j = 0;j<array.length();j++){
                    banners.add(array.optString(j));
                    texts.add((j+1)+"/"+array.length());
                }
                // The banner goes back to the first image on every bind, and a tap opens the image
                // viewer on the tapped index.
                holder.team_banner.setPoinstPosition(0);
                holder.team_banner.setOnItemClickListener(new ImageBanner.OnItemClickListener() {
                    @Override
                    public void onItemClick(int i) {
                        ClickImage.openForImage(TeamInfoActivity.this, banners, i, true);
                    }
                });
                if(banners.size()>0){
                    holder.team_count.setText(texts.get(0));
                    holder.team_banner.setImagesUrl(banners);
                    holder.team_banner.setTexts(holder.team_count,texts);
                }else{
                    // With no images a single drawable fills the banner, and team_count keeps its
                    // old text.
                    ArrayList<Integer> resources = new ArrayList<>();
                    resources.add(R.drawable.shape_sanjiao5);
                    holder.team_banner.setImages(resources);
                }
                titlebar_text.setText(bean.optString("name"));
                holder.team_name.setText(bean.optString("name"));
                holder.team_name_top.setText(bean.optString("name"));
                holder.team_distance.setText(bean.optString("city_text"));
                holder.team_distance_top.setText(bean.optString("city_text"));
                // Choosing tab 0 or tab 1 turns off refresh and load-more and redraws the whole
                // adapter, which drops the count back to 2 rows.
                holder.team_setll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (titleIndex != 0) {
                            titleIndex = 0;
                            list_smart.setEnableLoadmore(false);
                            list_smart.setEnableRefresh(false);
                            notifyDataSetChanged();
                        }
                    }
                });
                holder.team_title1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (titleIndex != 1) {
                            titleIndex = 1;
                            list_smart.setEnableLoadmore(false);
                            list_smart.setEnableRefresh(false);
                            notifyDataSetChanged();
                        }
                    }
                });
                // The posts tab label shows the number of loaded posts, or dynamic_num from the
                // details while none are loaded.
                String numbers = bean.optString("dynamic_num");
                if(list.size()>0){
                    holder.team_title2.setText(CsUtil.getString(R.string.quan)+" "+list.size());
                }else{
                    holder.team_title2.setText(CsUtil.getString(R.string.quan)+" "+numbers);
                }
                holder.team_title2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tab 2 turns on refresh and load-more. It requests page 1 when no posts
                        // are loaded and otherwise just redraws, which raises the count to
                        // list.size() + 2.
                        if (titleIndex != 2) {
                            titleIndex = 2;
                            list_smart.setEnableLoadmore(true);
                            list_smart.setEnableRefresh(true);
                            if(list.size()<1){
                                initQuan();
                            }else{
                                notifyDataSetChanged();
                            }
                        }
                    }
                });

                holder.team_show_people.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MembersActivity.open(TeamInfoActivity.this,groupId,isNormal);
                    }
                });

                // All three tabs are first reset to the large-size style with hidden underlines,
                // because a recycled holder keeps the style of its previous bind; then only the
                // selected tab is highlighted.
                holder.team_set_title.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_bigsize)));
                holder.team_set_line.setVisibility(View.INVISIBLE);
                holder.team_title1.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_bigsize)));
                holder.team_line1.setVisibility(View.INVISIBLE);
                holder.team_title2.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_bigsize)));
                holder.team_line2.setVisibility(View.INVISIBLE);

                // Members lose the bottom buttons on every tab except tab 0; non-members always
                // keep them.
                if (isJoin) {
                    if(titleIndex == 0){
                        list_buttons.setVisibility(View.VISIBLE);
                    }else{
                        list_buttons.setVisibility(View.GONE);
                    }
                } else {
                    list_buttons.setVisibility(View.VISIBLE);
                }

                if (titleIndex == 0) {
                    holder.team_set_title.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_moresize)));
                    holder.team_set_line.setVisibility(View.VISIBLE);
                } else if(titleIndex==2){
                    holder.team_title2.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_moresize)));
                    holder.team_line2.setVisibility(View.VISIBLE);
                }else{
                    holder.team_title1.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_moresize)));
                    holder.team_line1.setVisibility(View.VISIBLE);
                }
                // Joined view: slot 1 always shows the owner (uid), and the other members fill the
                // remaining slots.
                if(isJoin){
                    holder.team_setll.setVisibility(View.VISIBLE);
                    holder.team_miss_top.setVisibility(View.VISIBLE);
                    holder.team_show_top.setVisibility(View.GONE);
                    holder.team_show_people.setVisibility(View.VISIBLE);
                    holder.team_avatarll2.setVisibility(View.INVISIBLE);
                    holder.team_avatarll3.setVisibility(View.INVISIBLE);
                    holder.team_avatarll4.setVisibility(View.INVISIBLE);
                    InfoUtils.setUserInfo(TeamInfoActivity.this,TeamInfoActivity.this.uid,holder.team_avatar1,holder.team_name1,true);
                    JSONArray members = bean.optJSONArray("members");
                    if(members == null)
                        members = new JSONArray();
                    // The count is members.length(), so it includes the owner's entry if members
                    // lists it.
                    holder.team_people_count.setText("共"+members.length()+"人");
                    // ii counts the filled slots among slots 2 and 3. Empty ids and the owner's id
                    // are skipped and do not advance it.
                    int ii = 0;
                    for(int j = 0;j<members.length();j++){
                        String userid = members.optString(j);
                        if(TextUtils.isEmpty(userid)||TeamInfoActivity.this.uid.equals(userid))
                            continue;
                        if(ii == 0){
                            if(TextUtils.isEmpty(userid))
                                continue;
                            InfoUtils.setUserInfo(TeamInfoActivity.this,userid,holder.team_avatar2,holder.team_name2,true);
                            holder.team_avatarll2.setVisibility(View.VISIBLE);
                        }else if(ii ==1){
                            if(TextUtils.isEmpty(userid))
                                continue;
                            InfoUtils.setUserInfo(TeamInfoActivity.this,userid,holder.team_avatar3,holder.team_name3,true);
                            holder.team_avatarll3.setVisibility(View.VISIBLE);
                        }else{
                            // the fourth slot keeps taking later members without advancing the counter
                            if(!isMy && ii == 2 && !TextUtils.isEmpty(userid)){
                                InfoUtils.setUserInfo(TeamInfoActivity.this,userid,holder.team_avatar4,holder.team_name4,true);
                                holder.team_avatarll4.setVisibility(View.VISIBLE);
                            }
                            continue;
                        }
                        ii++;
                    }
                    // The owner gets an add tile in the first free slot. With members [owner, A,
                    // B, C], A goes to slot 2 and B to slot 3, C is not shown to the owner, and
                    // the tile lands in slot 4; a non-owner sees C in slot 4 instead.
                    if(isMy){
                        if(ii == 0){
                            GlideUtils.setRadius(R.mipmap.team_add,holder.team_avatar2);
                            holder.team_avatarll2.setVisibility(View.VISIBLE);
                        }else if(ii ==1){
                            GlideUtils.setRadius(R.mipmap.team_add,holder.team_avatar3);
                            holder.team_avatarll3.setVisibility(View.VISIBLE);
                        }else{
                            GlideUtils.setRadius(R.mipmap.team_add,holder.team_avatar4);
                            holder.team_avatarll4.setVisibility(View.VISIBLE);
                        }
                    }
                }else{
                    // Non-member view: the tab bar is hidden, and the status area shows either the
                    // hiring button or a review label.
                    holder.team_setll.setVisibility(View.GONE);
                    String type = bean.optString("hiring_status");
                    // For the owner, status "1" shows the hiring button; "2" shows a red label and
                    // any other value a yellow label, with the button hidden.
                    if(isMy){
                        String status = bean.optString("status");
                        if("1".equals(status)){
                            holder.team_status.setVisibility(View.GONE);
                            holder.team_button.setVisibility(View.VISIBLE);
                            // hiring_status "1" gives an unselected button with the find text; any
                            // other value gives a selected button with white fill text.
                            if("1".equals(type)){
                                holder.team_button.setSelected(false);
                                holder.team_button.setTextColor(CsUtil.getColor(R.color.main_button));
                                holder.team_button.setText(CsUtil.getString(R.string.teams_find));
                            }else{
                                holder.team_button.setSelected(true);
                                holder.team_button.setTextColor(CsUtil.getColor(android.R.color.white));
                                holder.team_button.setText(CsUtil.getString(R.string.teams_fill));
                            }
                        }else{
                            if("2".equals(status)){
                                holder.team_status.setBackgroundResource(R.drawable.shape_button_red5);
                                holder.team_status.setText("已拒绝");
                            }else{
                                holder.team_status.setBackgroundResource(R.drawable.shape_button_yellow5);
                                holder.team_status.setText("审核中");
                            }
                            holder.team_status.setVisibility(View.VISIBLE);
                            holder.team_button.setVisibility(View.GONE);
                        }
                    }else{
                        holder.team_status.setVisibility(View.GONE);
                        holder.team_button.setVisibility(View.VISIBLE);
                        if("1".equals(type)){
                            holder.team_button.setSelected(false);
                            holder.team_button.setTextColor(CsUtil.getColor(R.color.main_button));
                            holder.team_button.setText(CsUtil.getString(R.string.teams_find));
                        }else{
                            holder.team_button.setSelected(true);
                            holder.team_button.setTextColor(CsUtil.getColor(android.R.color.white));
                            holder.team_button.setText(CsUtil.getString(R.string.teams_fill));
                        }
                    }

                    holder.team_miss_top.setVisibility(View.INVISIBLE);
                    holder.team_show_top.setVisibility(View.VISIBLE);
                    holder.team_show_people.setVisibility(View.GONE);
                }
            }else if(i == getItemCount()-1){
                // findViewById returns null when the layout lacks the view, so the listener is
                // attached only if to_userinfor exists. The owner's own id opens MyInfoActivity,
                // and any other uid opens that user's profile.
                if(holder.toUserInFor!= null){
                    holder.toUserInFor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(TeamInfoActivity.this.uid.equals(SharedpUtil.getString(KeyBean.id,""))){
                                startActivity(new Intent(TeamInfoActivity.this,MyInfoActivity.class));
                            }else{
                                startActivity(new Intent(TeamInfoActivity.this,UserInfoActivity.class).putExtra("id",uid).putExtra("name",bean.optString("name")));
                            }
                        }
                    });
                }
                holder.team_miss.setVisibility(View.GONE);
                holder.team_show.setVisibility(View.GONE);
                // The footer has two sections: team_miss shows on tab 1 and team_show on tab 0. On
                // tab 2 both stay hidden even though the code below still fills them.
                if(titleIndex == 1){
                    holder.team_miss.setVisibility(View.VISIBLE);
                }else if(titleIndex == 0){
                    holder.team_show.setVisibility(View.VISIBLE);
                }
                if(isMy){
                    holder.normal_noadd.setVisibility(View.VISIBLE);
                    holder.set_give.setVisibility(View.VISIBLE);
                }else{
                    holder.set_give.setVisibility(View.GONE);
                    holder.normal_noadd.setVisibility(View.GONE);
                }
                // For plain groups, normal_noadd is hidden even for the owner, overriding the isMy
                // branch above, and the labels switch to the group wording.
                if(isNormal){
                    holder.normal_id.setText("群组ID");
                    holder.users_type.setText("群主");
                    holder.team_label.setText("群组标签");
                    holder.normal_noadd.setVisibility(View.GONE);
                    holder.set_give.setText("群主转让");
                }else{
                    holder.normal_id.setText("集体ID");
                    holder.users_type.setText("集主");
                    holder.team_label.setText("集体标签");
                    holder.set_give.setText("集主转让");
                }
                // Only fills the footer once the activity's bean is set; tab 0 fills the settings
                // section and any other tab fills the info section.
                if(TeamInfoActivity.this.bean!= null){
                    if(titleIndex == 0){
                        holder.team_id.setText(groupId);
                        ArrayList<String> use_noring = new ArrayList<>();
                        // The mute list is stored as comma-separated ids. use_noring is a copy
                        // built on each bind and captured by the listener, so every tap edits that
                        // copy and writes it back.
                        String[] use_norings = SharedpUtil.getString(KeyBean.user_noring,"").split(",");
                        for(int q = 0;q<use_norings.length;q++){
                            use_noring.add(use_norings[q]);
                        }
                        holder.set_noring.setSelected(use_noring.contains(groupId));
                        holder.set_noring.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(use_noring.contains(groupId)){
                                    use_noring.remove(groupId);
                                    holder.set_noring.setSelected(false);
                                }else{
                                    use_noring.add(groupId);
                                    holder.set_noring.setSelected(true);
                                }
                                // Joins the ids with commas and skips the separator while the
                                // result is still empty. Stored "a,b" with groupId "c" toggled on
                                // becomes "a,b,c", and toggling "a" off leaves "b".
                                String use = "";
                                for(int q = 0;q<use_noring.size();q++){
                                    if(TextUtils.isEmpty(use)){
                                        use = use_noring.get(q);
                                    }else{
                                        use +=","+use_noring.get(q);
                                    }
                                }
                                SharedpUtil.putString(KeyBean.user_noring,use);
                            }
                        });
                        // The switch reflects hiring_status "1". A tap asks the presenter for the
                        // opposite value ("0" when selected, "1" otherwise) and does not flip the
                        // switch here; its state is read again on the next bind.
                        holder.set_noadd.setSelected("1".equals(bean.optString("hiring_status")));
                        holder.set_noadd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String status = "1";
                                if(holder.set_noadd.isSelected()){
                                    status = "0";
                                }
                                presenter.addStatus(groupId,status);
                            }
                        });
                        holder.set_give.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the raw members JSON text to the friend picker for
                                // ownership transfer.
                                ChooseFriendActivity.open(TeamInfoActivity.this,bean.optString("members"),true);
                            }
                        });
                        holder.team_kefull.setVisibility(View.GONE);
                        holder.team_kefull.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the stored service number on each tap. An empty value
                                // shows a toast, and confirming the dialog dials the number.
                                String kefu = SharedpUtil.getString(KeyBean.kefu,"");
                                if(!TextUtils.isEmpty(kefu)){
                                    showYesNo(kefu,"","拨号", new OnDialogClickListener() {
                                        @Override
                                        public void onDialogClick(boolean btn) {
                                            if(btn){
                                                startCall(kefu);
                                            }
                                        }
                                    });
                                }else{
                                    showToast("号码不存在");
                                }
                            }
                        });
                    }else{
                        // Info section: the owner's avatar and name, the sex badge (selected when
                        // sex is not "1") and the age.
                        InfoUtils.setUserInfo(TeamInfoActivity.this,uid, holder.users_avatar, holder.users_name,false);
                        holder.users_sex.setSelected(!"1".equals(bean.optString("sex")));
                        holder.users_sex.setText(bean.optString("age"));
                        JSONArray array1 = bean.optJSONArray("tags_text");
                        if(array1 == null)
                            array1 = new JSONArray();
                        // Old tag chips are removed before adding, because each rebind would
                        // otherwise add duplicates to the recycled FlowLayout.
                        holder.team_labels.removeAllViews();
                        for(int j = 0;j<array1.length();j++){
                            setFlow(holder.team_labels,array1.optString(j));
                        }
                        // Plain groups hide the team detail block; for teams each row below is
                        // hidden by setText when its value is empty.
                        if(isNormal){
                            holder.team_group_miss.setVisibility(View.GONE);
                        }else{
                            holder.team_group_miss.setVisibility(View.VISIBLE);

                            String scale = bean.optString("scale_text");
                            String member= bean.optString("join_text");
                            String sex= bean.optString("sex_preference_text");
                            String minage= bean.optString("min_age");
                            String maxage= bean.optString("max_age");
                            String content= bean.optString("description");
                            String owner= bean.optString("nature_type");

                            JSONArray array2 = bean.optJSONArray("residence_tags_text");
                            if(array2 == null)
                                array2 = new JSONArray();
                            setText(holder.team_scalell,holder.team_scale,scale);
                            setText(holder.team_memberll,holder.team_member,member);
                            setText(holder.team_sexll,holder.team_sex,sex);
                            setText(holder.team_agell,holder.team_age,minage+"-"+maxage);

                            // Residence tags are joined with commas; for example ["x","y"] becomes
                            // "x,y", and an empty array hides the row.
                            String live= "";
                            for(int j = 0;j<array2.length();j++){
                                if(TextUtils.isEmpty(live))
                                    live = array2.optString(j);
                                else
                                    live += ","+array2.optString(j);
                            }
                            setText(holder.team_livell,holder.team_live,live);
                            ViewBean.setMoreText(TeamInfoActivity.this,content,holder.team_content,holder.team_more1);
                            // nature_type "1" selects the individual label and any other value the
                            // organisation label.
                            if("1".equals(owner)){
                                owner = "个人";
                            }else{
                                owner = "机构";
                            }
                            holder.team_owner.setText(owner);
                        }
                    }
                }
            }else{
                // Post row at position i reads list index i - 1, which is valid because rows 1 to
                // list.size() are posts.
                JSONObject datas = list.get(i-1);
                String users_id = datas.optString("uid");
                // This local isMy shadows the field and means the viewer wrote this post, not that
                // the viewer owns the group; it controls delete and self-like.
                boolean isMy = my_id.equals(users_id);
                String id = datas.optString("id");
                String sex = datas.optString("sex");
                String age = datas.optString("age");
                String content = datas.optString("content");
                String commentNum = datas.optString("comment_num");
                String praiseNum = datas.optString("praise_num");
                String time = datas.optString("add_time");
                JSONArray attachment = datas.optJSONArray("attachment");
                if(attachment == null)
                    attachment = new JSONArray();
                String attachment_type = datas.optString("attachment_type");
                String ext = datas.optString("ext");
                String quanId = id;
                String is_praise = datas.optString("is_praise");

                holder.quan_zan.setSelected("1".equals(is_praise));
                InfoUtils.setUserInfo(TeamInfoActivity.this,users_id,holder.quan_image,holder.quan_name,false);

                holder.quan_sex.setSelected(!"1".equals(sex));
                holder.quan_sex.setText(age);
                holder.quan_time.setText(DateTimeUtil.parseToString(time,"yyyy-MM-dd"));
                holder.quan_zan.setText(praiseNum);
                holder.quan_comment.setText(commentNum);

                if(!TextUtils.isEmpty(content)){
                    holder.quan_content.setText(content);
                    holder.quan_content.setVisibility(View.VISIBLE);
                }else{
                    holder.quan_content.setVisibility(View.GONE);
                }
                // Both attachment views are hidden first so a recycled holder does not keep the
                // media of an earlier post.
                holder.quan_images.setVisibility(View.GONE);
                holder.quan_voicell.setVisibility(View.GONE);
                if(attachment.length()>0){
                    ArrayList<ImageBean> beans = new ArrayList<>();
                    // Type "1" shows the first attachment alone in a 2-column grid, named by ext
                    // when given. Type "2" is a voice clip labelled with ext. Anything else lists
                    // every attachment in a 3-column grid.
                    if("1".endsWith(attachment_type)){
                        ImageBean bn = new ImageBean();
                        bn.photo = attachment.optString(0);
                        if(!TextUtils.isEmpty(ext))
                            bn.name = ext;
                        beans.add(bn);
                        holder.quan_images.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
                        holder.quan_images.setAdapter(new QuanImageAdapter(beans));
                        holder.quan_images.setVisibility(View.VISIBLE);
                    }else if("2".endsWith(attachment_type)){
                        if(!TextUtils.isEmpty(ext))
                            holder.quan_voice.setText(ext+"″");
                        // Effectively final copy of attachment so the click listener can read it.
                        JSONArray finalAttachment = attachment;
                        holder.quan_voicell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // MediaUtils.isPlay is shared playback state: while any clip
                                // plays, a tap stops playback on this row's animation instead of
                                // starting this clip.
                                if(MediaUtils.isPlay){
                                    MediaUtils.stopMusic(holder.quan_anima);
                                }else{
                                    MediaUtils.startMusic(holder.quan_anima, finalAttachment.optString(0));
                                }
                            }
                        });
                        holder.quan_voicell.setVisibility(View.VISIBLE);
                    }else{
                        for (int w = 0;w<attachment.length();w++){
                            ImageBean bn = new ImageBean();
                            bn.photo = attachment.optString(w);
                            beans.add(bn);
                        }
                        holder.quan_images.setLayoutManager(new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL));
                        holder.quan_images.setAdapter(new QuanImageAdapter(beans));
                        holder.quan_images.setVisibility(View.VISIBLE);
                    }
                }
                // The whole item opens the post detail, and the comment button opens the same
                // screen with its last flag set to true instead of false.
                holder.itemClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QuanDetailActivity.open(TeamInfoActivity.this,quanId,true,false,"集体详情页面");
                    }
                });
                holder.quan_zan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isMy){
                            showToast("自己不能给自己点赞");
                        }else{
                            // The bound position is remembered before the request is sent.
                            deletePos = i;
                            presenter.zan(quanId);
                        }
                    }
                });
                holder.quan_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletePos = i;
                        QuanDetailActivity.open(TeamInfoActivity.this,quanId,true,true,"集体详情页面");
                    }
                });
                // Only the post's author sees the delete action, and it asks for confirmation
                // before presenter.delete.
                if (isMy) {
                    holder.quan_deletell.setVisibility(View.VISIBLE);
                    holder.quan_deleteline.setVisibility(View.VISIBLE);

                    holder.quan_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showYesNo("温馨提示", "您确定要删除该信息吗？", "确定", new OnDialogClickListener() {
                                @Override
                                public void onDialogClick(boolean btn) {
                                    if (btn) {
                                        presenter.delete(quanId);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    holder.quan_deletell.setVisibility(View.GONE);
                    holder.quan_deleteline.setVisibility(View.GONE);
                }
                holder.quan_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing uses the post text; when that is empty, a fallback text is
                        // picked by attachment type (video for "1", voice for "2", images
                        // otherwise).
                        String forshare = content;
                        if(TextUtils.isEmpty(forshare)){
                            if("1".endsWith(attachment_type)){
                                forshare = "这是一条视频动态";
                            }else if("2".endsWith(attachment_type)){
                                forshare = "这是一条语音动态";
                            }else{
                                forshare = "这是一条图片动态";
                            }
                        }
                        startActivity(new Intent(TeamInfoActivity.this, QuanShareActivity.class).putExtra("id",quanId).putExtra("content",forshare).putExtra("from",users_id));
                    }
                });
            }
        }

        /**
         * Uses the adapter position as the item id.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    /**
     * One holder class for all three row kinds; the comment groups list which fields belong to
     * each layout.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {

        //top
        ImageBanner team_banner;
        LinearLayout team_setll,team_miss_top,team_show_top,team_show_people,team_avatarll1,team_avatarll2,team_avatarll3,team_avatarll4;
        TextView team_people_count,team_name1,team_name2,team_name3,team_name4;
        TextView team_set_title,team_set_line,team_name_top,team_distance_top,team_title1,team_line1,team_title2,team_line2;
        ImageView team_avatar1,team_avatar2,team_avatar3,team_avatar4,team_jizhu;
        TextView normal_all;
        TextView team_count,team_name,team_distance,team_button,team_status;
        //bottom
        LinearLayout team_kefull,team_ownerll,team_group_miss;
        TextView set_give,team_id,team_kefu,team_owner;
        ImageView users_avatar,set_noring,set_noadd;
        TextView normal_id,users_name,users_sex,users_type,team_scale,team_member,team_sex,team_age,team_live,team_content,team_more1,team_label;
        LinearLayout team_miss,team_show,normal_noadd;
        LinearLayout team_scalell,team_memberll,team_sexll,team_agell,team_livell,team_contentll;
        FlowLayout team_labels;
        View toUserInFor;
        //quan
        LinearLayout itemClick;
        ImageView quan_image;
        TextView quan_name,quan_sex,quan_time,quan_content,quan_voice;
        ImageView quan_anima;
        RecyclerView quan_images;
        LinearLayout quan_voicell;
        TextView quan_zan,quan_comment,quan_delete,quan_share,quan_deleteline;
        LinearLayout quan_deletell;
        /**
         * The view type is passed in so getholder looks up only the views that exist in that row's
         * layout.
         */
        public MyRecycleHolder(int type,@NonNull View itemView) {
            super(itemView);
            getholder(type,itemView);
        }

        /**
         * Only the fields for the given type are filled and the rest stay null, so bind code must
         * touch only the fields of the row's own kind.
         */
        public void getholder(int type, View itemView) {
            if (type == 0) {
                //top
                team_banner = itemView.findViewById(R.id.team_banner);
                team_setll = itemView.findViewById(R.id.team_setll);
                team_set_title = itemView.findViewById(R.id.team_set_title);
                team_set_line = itemView.findViewById(R.id.team_set_line);
                team_miss_top = itemView.findViewById(R.id.team_miss_top);
                team_name_top = itemView.findViewById(R.id.team_name_top);
                team_distance_top = itemView.findViewById(R.id.team_distance_top);
                team_show_people = itemView.findViewById(R.id.team_show_people);
                team_people_count = itemView.findViewById(R.id.team_people_count);
                team_avatarll1 = itemView.findViewById(R.id.team_avatarll1);
                team_avatarll2 = itemView.findViewById(R.id.team_avatarll2);
                team_avatarll3 = itemView.findViewById(R.id.team_avatarll3);
                team_avatarll4 = itemView.findViewById(R.id.team_avatarll4);
                team_avatar1 = itemView.findViewById(R.id.team_avatar1);
                team_avatar2 = itemView.findViewById(R.id.team_avatar2);
                team_avatar3 = itemView.findViewById(R.id.team_avatar3);
                team_avatar4 = itemView.findViewById(R.id.team_avatar4);
                team_jizhu = itemView.findViewById(R.id.team_jizhu);
                team_name1 = itemView.findViewById(R.id.team_name1);
                team_name2 = itemView.findViewById(R.id.team_name2);
                team_name3 = itemView.findViewById(R.id.team_name3);
                team_name4 = itemView.findViewById(R.id.team_name4);
                team_show_top = itemView.findViewById(R.id.team_show_top);
                team_count = itemView.findViewById(R.id.team_count);
                team_name = itemView.findViewById(R.id.team_name);
                team_distance = itemView.findViewById(R.id.team_distance);
                team_button = itemView.findViewById(R.id.team_button);
                team_status = itemView.findViewById(R.id.team_status);
                team_title1 = itemView.findViewById(R.id.team_title1);
                team_line1 = itemView.findViewById(R.id.team_line1);
                team_title2 = itemView.findViewById(R.id.team_title2);
                team_line2 = itemView.findViewById(R.id.team_line2);
                normal_all = itemView.findViewById(R.id.normal_all);
            }else if (type == 1){
                //bottom
                normal_id = itemView.findViewById(R.id.normal_id);
                normal_noadd = itemView.findViewById(R.id.normal_noadd);
                toUserInFor = itemView.findViewById(R.id.to_userinfor);
                team_show = itemView.findViewById(R.id.team_show);
                team_kefull = itemView.findViewById(R.id.team_kefull);
                team_id = itemView.findViewById(R.id.team_id);
                set_noring = itemView.findViewById(R.id.set_noring);
                set_noadd = itemView.findViewById(R.id.set_noadd);
                set_give = itemView.findViewById(R.id.set_give);
                team_kefu = itemView.findViewById(R.id.team_kefu);
                team_miss = itemView.findViewById(R.id.team_miss);
                team_group_miss = itemView.findViewById(R.id.team_group_miss);

                users_avatar = itemView.findViewById(R.id.users_avatar);
                users_name = itemView.findViewById(R.id.users_name);
                users_sex = itemView.findViewById(R.id.users_sex);
                users_type = itemView.findViewById(R.id.users_type);
                team_scalell = itemView.findViewById(R.id.team_scalell);
                team_scale = itemView.findViewById(R.id.team_scale);
                team_memberll = itemView.findViewById(R.id.team_memberll);
                team_member = itemView.findViewById(R.id.team_member);
                team_sexll = itemView.findViewById(R.id.team_sexll);
                team_sex = itemView.findViewById(R.id.team_sex);
                team_agell = itemView.findViewById(R.id.team_agell);
                team_age = itemView.findViewById(R.id.team_age);
                team_livell = itemView.findViewById(R.id.team_livell);
                team_live = itemView.findViewById(R.id.team_live);
                team_contentll = itemView.findViewById(R.id.team_contentll);
                team_content = itemView.findViewById(R.id.team_content);
                team_more1 = itemView.findViewById(R.id.team_more1);
                team_ownerll = itemView.findViewById(R.id.team_ownerll);
                team_owner = itemView.findViewById(R.id.team_owner);
                team_label = itemView.findViewById(R.id.team_label);
                team_labels = itemView.findViewById(R.id.team_labels);
            }else{
                //quan
                itemClick = itemView.findViewById(R.id.itemClick);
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
     * Blank or whitespace-only tags are skipped. Each other tag inflates one unselected chip in
     * the dark text colour and appends it to the layout.
     */
    public void setFlow(FlowLayout layout,String data){
        if(TextUtils.isEmpty(data.trim()))
            return;
        View view = View.inflate(this,R.layout.item_flow,null);
        TextView text = view.findViewById(R.id.textView);
        text.setText(data);
        text.setSelected(false);
        text.setTextColor(CsUtil.getColor(R.color.main_dark));
        layout.addView(view);
    }

    /**
     * Hides the whole row when the value is empty; otherwise shows the row and sets the text.
     */
    public void setText(LinearLayout layout,TextView view,String data){
        if(TextUtils.isEmpty(data))
            layout.setVisibility(View.GONE);
        else{
            layout.setVisibility(View.VISIBLE);
            view.setText(data);
        }
    }

    /**
     * Passed to checkRealName in the publish menu action; when its dialog reports the positive
     * button, it opens RealNameActivity with a from extra.
     */
    class RealNameDialogListener implements BaseActivity.OnDialogClickListener {

        /**
         * Holds the activity that starts the screen.
         */
        final TeamInfoActivity outer;

        RealNameDialogListener(TeamInfoActivity outer) {
            super();
            this.outer = outer;
        }

        /**
         * Only a positive click acts; a negative click does nothing.
         */
        @Override
        public void onDialogClick(boolean btn) {
            if (btn) {
                this.outer.startActivity((new Intent(this.outer, RealNameActivity.class)).putExtra("from", "养老集体"));
            }

        }
    }
}
