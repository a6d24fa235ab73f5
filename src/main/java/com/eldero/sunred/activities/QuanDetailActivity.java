/*
 * Shows a post and its comment thread, loaded page by page through QuanDetailPresenter. refresh
 * and load-more call presenter.getDetail with id and page. getDetailSuccess keeps the post in
 * info, replaces or extends comments, and rebuilds rows as the comments whose pid matches no
 * loaded comment. DetailAdapter renders info at position 0 and rows after it, and each comment row
 * gathers its replies by walking pid chains with root. pid holds the target of the next send:
 * replyTo sets it and a successful send resets it, after which the page reloads from page 1.
 */
package com.eldero.sunred.activities;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.QuanDetailContract;
import com.eldero.sunred.activities.presenter.QuanDetailPresenter;
import com.eldero.sunred.adapters.QuanImageAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.ImageBean;
import com.eldero.sunred.beans.KeyBean;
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
 * One post (动态) with its comments. The post is the first row; each top-level comment follows with
 * its replies inside it. Tapping a comment replies to it, a long press on one's own comment deletes
 * it. Any change sets result 1236 so the opening screen reloads.
 */
public class QuanDetailActivity extends BaseActivity<QuanDetailPresenter> implements QuanDetailContract.View, View.OnClickListener {
    /**
     * Bound by ViewUtils.inject in onCreate.
     */
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;
    @ViewInject(R.id.quan_input)
    EditText quan_input;
    @ViewInject(R.id.quan_send)
    TextView quan_send;

    /**
     * The post id from the id extra; an empty one closes the screen.
     */
    private String id;
    /**
     * Opened from a collective's page: the poster's avatar then leads to the poster's profile.
     * From a user's own page it does not, as that page is the poster's.
     */
    private boolean fromTeam;
    /**
     * The page last requested: page 1 replaces the comments, and higher pages add to them.
     */
    private int page = 1;
    /**
     * The post, from data.info of dynamic/index/get_comment_list.
     */
    private JSONObject info;
    /**
     * Every comment loaded so far (data.list), in server order.
     */
    private ArrayList<JSONObject> comments = new ArrayList<>();
    /**
     * The top-level comments; replies are shown inside them.
     */
    private ArrayList<JSONObject> rows = new ArrayList<>();
    /**
     * The comment being replied to, "0" for a comment on the post itself.
     */
    private String pid = "0";
    private DetailAdapter adapter = new DetailAdapter();

    /**
     * @param quanId      the post
     * @param fromTeam    opened from a collective's page
     * @param openComment opened from a comment button: the input gets the focus at once
     * @param from        the opening page's label
     */
    public static void open(Activity activity, String quanId, boolean fromTeam, boolean openComment, String from) {
        activity.startActivityForResult(new Intent(activity, QuanDetailActivity.class)
                .putExtra("id", quanId)
                .putExtra("fromTeam", fromTeam)
                .putExtra("openComment", openComment)
                .putExtra("from", from), 1234);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quandetail);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        id = getIntent().getStringExtra("id");
        fromTeam = getIntent().getBooleanExtra("fromTeam", false);
        // The screen closes before initView and the first request, so no request is made without a
        // post id.
        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }
        initView();
        // With openComment set, the input takes the focus and the keyboard is requested at once.
        if (getIntent().getBooleanExtra("openComment", false)) {
            quan_input.requestFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(quan_input, InputMethodManager.SHOW_IMPLICIT);
        }
        refresh();
    }

    @Override
    protected void setPresenter() {
        presenter = QuanDetailPresenter.getPresenter();
    }

    private void initView() {
        titlebar_text.setText(getString(R.string.screens_quan_title));
        titlebar_left.setOnClickListener(this);
        quan_send.setOnClickListener(this);

        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The pull indicator is closed at once; the answer to the reload then redraws the
                // list.
                finishRefresh();
                refresh();
            }
        });
        list_smart.setEnableRefresh(true);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                finishRefresh();
                // The page is raised before the request, and getDetailSuccess appends that page's
                // comments.
                page++;
                presenter.getDetail(id, page);
            }
        });
        // Load-more stays off until the first answer reports, through is_end_page, that more pages
        // exist.
        list_smart.setEnableLoadmore(false);
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        list_recycler.setAdapter(adapter);
    }

    private void refresh() {
        page = 1;
        presenter.getDetail(id, page);
    }

    public void finishRefresh() {
        // Closes whichever indicator is running; list_smart is checked for null because only the
        // injection sets it.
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
        switch (v.getId()) {
            case R.id.titlebar_left:
                hideInput();
                finish();
                break;
            case R.id.quan_send:
                String content = quan_input.getText().toString().trim();
                // Blank or whitespace-only text is refused before the login check.
                if (TextUtils.isEmpty(content)) {
                    showToast(getString(R.string.screens_quan_comment_input));
                    return;
                }
                if (!KeyBean.getLoginState()) {
                    // When the user is not logged in, the login screen opens and the typed text
                    // stays in the input.
                    startActivityForResult(new Intent(this, LoginActivity.class), 1234);
                    return;
                }
                hideInput();
                // pid is "0" for the post itself, or the comment id set by replyTo.
                presenter.comment(id, content, pid);
                break;
        }
    }

    private void hideInput() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
    }

    /**
     * Points the input at a comment (reply) or, with "0", back at the post.
     */
    private void replyTo(String commentId, CharSequence name) {
        // The next send uses this pid; name only changes the hint, which becomes the reply text
        // followed by the commenter's shown name.
        pid = commentId;
        if ("0".equals(commentId)) {
            quan_input.setHint(getString(R.string.screens_quan_comment_input));
        } else {
            quan_input.setHint(getString(R.string.screens_quan_reply) + name);
        }
        quan_input.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(quan_input, InputMethodManager.SHOW_IMPLICIT);
    }

    private void deleteComment(final String commentId) {
        // Asks for confirmation first; only a yes calls presenter.delete, whose success arrives in
        // deleteSuccess.
        showYesNo("温馨提示", "确定删除这条评论吗？", "确定", new OnDialogClickListener() {
            @Override
            public void onDialogClick(boolean yes) {
                if (yes) {
                    presenter.delete(commentId);
                }
            }
        });
    }

    @Override
    public void getDetailSuccess(JSONObject data) {
        JSONObject post = data.optJSONObject("info");
        // A page without info keeps the post already shown.
        if (post != null) {
            info = post;
        }
        // A missing is_end_page reads as false, so load-more stays on.
        list_smart.setEnableLoadmore(!data.optBoolean("is_end_page"));
        // Page 1 restarts the list; later pages add to it.
        if (page == 1) {
            comments.clear();
        }
        JSONArray array = data.optJSONArray("list");
        if (array != null) {
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    comments.add(object);
                }
            }
        }
        // rows is rebuilt from all comments, because a parent loaded on a later page can turn an
        // earlier top-level comment into a reply.
        rows.clear();
        for (JSONObject comment : comments) {
            // A comment is top-level when its pid names no loaded comment: pid "0", or a parent
            // that is not loaded. For example, A(id 5, pid 0), B(id 6, pid 5) and C(id 7, pid 6)
            // give rows [A].
            if (find(comment.optString("pid")) == null) {
                rows.add(comment);
            }
        }
        // The whole list is notified because the post row and every thread may have changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * The loaded comment with this id, or null.
     */
    private JSONObject find(String commentId) {
        // A linear scan in server order in which the first comment with this id wins; a missing id
        // field reads as an empty string.
        for (JSONObject comment : comments) {
            if (comment.optString("id").equals(commentId)) {
                return comment;
            }
        }
        return null;
    }

    /**
     * The top-level comment a reply belongs to, following pid up through the loaded comments.
     */
    private JSONObject root(JSONObject comment) {
        // Walks up through parents until a pid matches no loaded comment. With the comments above,
        // root(C) goes C, B, A and returns A.
        JSONObject parent = find(comment.optString("pid"));
        while (parent != null) {
            comment = parent;
            parent = find(comment.optString("pid"));
        }
        return comment;
    }

    /**
     * A like or a new comment: the page is reloaded, the input is emptied and points at the post
     * again.
     */
    @Override
    public void zanSuccess() {
        setResult(1236);
        quan_input.setText("");
        pid = "0";
        quan_input.setHint(getString(R.string.screens_quan_comment_input));
        refresh();
    }

    @Override
    public void deleteSuccess() {
        setResult(1236);
        refresh();
    }

    public class DetailAdapter extends RecyclerView.Adapter<DetailHolder> {
        @Override
        public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 inflates the post layout; any other type inflates a comment row.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_quan, parent, false);
                return new DetailHolder(viewType, view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quandetail_comment, parent, false);
                return new DetailHolder(viewType, view);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the post.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            // Nothing is shown until the first answer sets info, so the post row is never bound
            // with a null info.
            if (info == null) {
                return 0;
            }
            // One post row plus the top-level comments; replies add no rows of their own.
            return rows.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(final DetailHolder holder, int position) {
            if (position == 0) {
                bindPost(holder);
            } else {
                // Positions are shifted by one for the post row, so position 1 is the first
                // comment, the one that carries the heading.
                bindComment(holder, rows.get(position - 1), position == 1);
            }
        }
    }

    private void bindPost(final DetailHolder holder) {
        final String uid = info.optString("uid");
        final boolean isOwner = SharedpUtil.getString(KeyBean.id, "").equals(uid);
        final String content = info.optString("content");
        final String attachment_type = info.optString("attachment_type");
        String ext = info.optString("ext");
        JSONArray array = info.optJSONArray("attachment");
        // A missing attachment array is treated as empty, so no media view is shown.
        if (array == null) {
            array = new JSONArray();
        }
        InfoUtils.setUserInfo(this, uid, holder.quan_image, holder.quan_name, false);
        // A sex value of "1" leaves the badge unselected, and any other value selects it.
        holder.quan_sex.setSelected(!"1".equals(info.optString("sex")));
        holder.quan_sex.setText(info.optString("age"));
        holder.quan_time.setText(DateTimeUtil.parseToString(info.optString("add_time"), "yyyy-MM-dd"));
        holder.quan_zan.setText(info.optString("praise_num"));
        holder.quan_zan.setSelected("1".equals(info.optString("is_praise")));
        holder.quan_comment.setText(info.optString("comment_num"));
        if (!TextUtils.isEmpty(content)) {
            holder.quan_content.setText(content);
            holder.quan_content.setVisibility(View.VISIBLE);
        } else {
            holder.quan_content.setVisibility(View.GONE);
        }
        // Both media views are hidden first because the holder may be reused; the matching branch
        // then shows one of them.
        holder.quan_images.setVisibility(View.GONE);
        holder.quan_voicell.setVisibility(View.GONE);
        if (array.length() > 0) {
            // Type "1" shows only the first attachment, in a two-column grid, with ext as its name
            // when present.
            if ("1".equals(attachment_type)) {//单个附件（视频）
                ArrayList<ImageBean> list = new ArrayList<>();
                ImageBean imageBean = new ImageBean();
                imageBean.photo = array.optString(0);
                if (!TextUtils.isEmpty(ext)) {
                    imageBean.name = ext;
                }
                list.add(imageBean);
                holder.quan_images.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                holder.quan_images.setAdapter(new QuanImageAdapter(list));
                holder.quan_images.setVisibility(View.VISIBLE);
            } else if ("2".equals(attachment_type)) {//语音
                if (!TextUtils.isEmpty(ext)) {
                    // ext is shown with a seconds mark, so 12 becomes 12″.
                    holder.quan_voice.setText(ext + "″");
                }
                final String voice = array.optString(0);
                holder.quan_voicell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When MediaUtils.isPlay is set, a tap calls stopMusic instead of starting
                        // this voice.
                        if (MediaUtils.isPlay) {
                            MediaUtils.stopMusic(holder.quan_anima);
                        } else {
                            MediaUtils.startMusic(holder.quan_anima, voice);
                        }
                    }
                });
                holder.quan_voicell.setVisibility(View.VISIBLE);
            } else {//图片
                ArrayList<ImageBean> list = new ArrayList<>();
                // Any other attachment type lists every attachment in a three-column grid.
                for (int i = 0; i < array.length(); i++) {
                    ImageBean imageBean = new ImageBean();
                    imageBean.photo = array.optString(i);
                    list.add(imageBean);
                }
                holder.quan_images.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                holder.quan_images.setAdapter(new QuanImageAdapter(list));
                holder.quan_images.setVisibility(View.VISIBLE);
            }
        }
        if (fromTeam) {
            View.OnClickListener toUser = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserInfoActivity.open(QuanDetailActivity.this, uid, holder.quan_name.getText().toString());
                }
            };
            holder.quan_image.setOnClickListener(toUser);
            holder.quan_name.setOnClickListener(toUser);
        }
        holder.quan_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Liking needs a login and is refused on one's own post; a successful like reaches
                // zanSuccess, which reloads the page.
                if (!KeyBean.getLoginState()) {
                    startActivityForResult(new Intent(QuanDetailActivity.this, LoginActivity.class), 1234);
                    return;
                }
                if (isOwner) {
                    showToast("自己不能给自己点赞");
                    return;
                }
                presenter.zan(id);
            }
        });
        holder.quan_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Points the input back at the post.
                replyTo("0", "");
            }
        });
        // Deleting the post itself is done on the page that lists it.
        holder.quan_delete.setVisibility(View.GONE);
        holder.quan_deleteline.setVisibility(View.GONE);
        holder.quan_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A post without text is shared with a fallback line chosen by attachment type,
                // and the poster's uid is sent as from.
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
                startActivity(new Intent(QuanDetailActivity.this, QuanShareActivity.class).putExtra("id", id).putExtra("content", conTxt).putExtra("from", uid));
            }
        });
    }

    private void bindComment(final DetailHolder holder, final JSONObject comment, boolean first) {
        final String commentId = comment.optString("id");
        String uid = comment.optString("uid");
        // One's own comments are recognised by the saved user id, which makes them deletable by
        // long press.
        final boolean isMine = SharedpUtil.getString(KeyBean.id, "").equals(uid);
        // The first comment carries the heading with the post's comment count.
        if (first) {
            // The count comes from the post's comment_num, not from rows.size().
            holder.comment_header.setText(getString(R.string.screens_quan_comments) + " " + info.optString("comment_num"));
            holder.comment_header.setVisibility(View.VISIBLE);
        } else {
            holder.comment_header.setVisibility(View.GONE);
        }
        InfoUtils.setUserInfo(this, uid, holder.comment_image, holder.comment_name, false);
        holder.comment_sex.setSelected(!"1".equals(comment.optString("sex")));
        holder.comment_sex.setText(comment.optString("age"));
        holder.comment_time.setText(DateTimeUtil.parseToString(comment.optString("add_time"), "yyyy-MM-dd"));
        holder.comment_content.setText(comment.optString("content"));
        holder.itemClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the comment makes it the reply target.
                replyTo(commentId, holder.comment_name.getText());
            }
        });
        holder.itemClick.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (isMine) {
                    deleteComment(commentId);
                }
                // Returning false for other users' comments leaves the long press unhandled, so
                // the tap's reply handler can still run when the finger lifts.
                return isMine;
            }
        });

        // Old reply views are removed first because the holder may have shown another comment
        // before.
        holder.comment_replies.removeAllViews();
        for (JSONObject reply : comments) {
            // Collects, by identity and in server order, every loaded comment whose root is this
            // one, so replies to replies appear flat. With A, B and C above, A's row lists B and
            // then C.
            if (reply != comment && root(reply) == comment) {
                holder.comment_replies.addView(replyView(reply, holder.comment_replies));
            }
        }
        // The box is hidden when the comment has no loaded replies.
        holder.comment_replies.setVisibility(holder.comment_replies.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * One reply line: the replier's name and the text.
     */
    private View replyView(JSONObject reply, ViewGroup parent) {
        final String replyId = reply.optString("id");
        final boolean isMine = SharedpUtil.getString(KeyBean.id, "").equals(reply.optString("uid"));
        // Inflated with parent for its layout params but not attached; the caller adds it.
        View view = LayoutInflater.from(this).inflate(R.layout.item_quandetail_reply, parent, false);
        final TextView name = (TextView) view.findViewById(R.id.reply_name);
        TextView content = (TextView) view.findViewById(R.id.reply_content);
        // No avatar view is passed, so only the name view is given to setUserInfo.
        InfoUtils.setUserInfo(this, reply.optString("uid"), null, name, false);
        content.setText(reply.optString("content"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reply can itself be answered, so its id becomes pid.
                replyTo(replyId, name.getText());
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isMine) {
                    deleteComment(replyId);
                }
                // Same rule as for comments: only one's own reply is deleted, and others fall
                // through to the tap.
                return isMine;
            }
        });
        return view;
    }

    public class DetailHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        //动态
        ImageView quan_image;
        TextView quan_name, quan_sex, quan_time, quan_content;
        RecyclerView quan_images;
        LinearLayout quan_voicell;
        ImageView quan_anima;
        TextView quan_voice, quan_zan, quan_comment, quan_delete, quan_deleteline, quan_share;
        //评论
        TextView comment_header, comment_name, comment_sex, comment_time, comment_content;
        ImageView comment_image;
        LinearLayout comment_replies;

        public DetailHolder(int type, View view) {
            super(view);
            // itemClick is looked up in both layouts. Type 0 fills the post fields and any other
            // type fills the comment fields, leaving the other set null.
            itemClick = (LinearLayout) view.findViewById(R.id.itemClick);
            if (type == 0) {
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
            } else {
                comment_header = (TextView) view.findViewById(R.id.quand_header);
                comment_image = (ImageView) view.findViewById(R.id.quand_avatar);
                comment_name = (TextView) view.findViewById(R.id.quand_name);
                comment_sex = (TextView) view.findViewById(R.id.quand_sex);
                comment_time = (TextView) view.findViewById(R.id.quand_time);
                comment_content = (TextView) view.findViewById(R.id.quand_content);
                comment_replies = (LinearLayout) view.findViewById(R.id.quand_replies);
            }
        }
    }
}
