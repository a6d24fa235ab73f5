/*
 * Shows two tabs over one RecyclerView: recent chat conversations read from the EMClient chat
 * manager, and a collapsible list of teams, groups and friends fetched through ChatPresenter.
 * showView picks the adapter from isLeft. refresh runs on every resume: it asks the presenter for
 * friends, whose answer arrives in getFriendSuccess and fills teams, groups, doubles and singles,
 * and it rebuilds conversationList through refrshChat and loadConversationList. A connection
 * listener, registered in initView and removed in onDestroy, sets isDisconnected, which refrshChat
 * checks before reloading. loadConversationList also stores the "admin" unread count in message
 * for the friend tab's first row, and the conversation rows share swipe-to-delete state through
 * isOpen and scrolls.
 */
package com.eldero.sunred.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.hyphenate.model.EaseAtMessageHelper;
import com.eldero.hyphenate.utils.EaseCommonUtils;
import com.eldero.hyphenate.utils.EaseSmileUtils;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.GroupCreateActivity;
import com.eldero.sunred.activities.GroupSearchActivity;
import com.eldero.sunred.activities.MainActivity;
import com.eldero.sunred.activities.MessageActivity;
import com.eldero.sunred.activities.SearchActivity;
import com.eldero.sunred.activities.ShareDialog;
import com.eldero.sunred.activities.TalkActivity;
import com.eldero.sunred.adapters.SpinnerAdapter;
import com.eldero.sunred.app.BaseFragment;
import com.eldero.sunred.beans.BaseBean;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.fragments.contract.ChatContract;
import com.eldero.sunred.fragments.presenter.ChatPresenter;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.GlideUtils;
import com.eldero.sunred.utils.InfoUtils;
import com.eldero.sunred.utils.PopupUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.DateUtils;
import com.hyphenate.util.NetUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fragment_friend
 */

public class FriendFragment extends BaseFragment<ChatPresenter> implements ChatContract.View{

    /**
     * Root view, inflated once and kept, so a re-created fragment view reuses the same widgets
     * instead of inflating again.
     */
    private View layout;
    //titlebar
    TextView chat_1;
    TextView chat_line1;
    TextView chat_2;
    TextView chat_line2;
    LinearLayout titlebar_right;
    LinearLayout chat_search;
    LinearLayout old_share;

    TextView chat_error;
    RecyclerView chat_recycler;
    /**
     * Screen width in pixels, set by initView; each conversation row's clickable content is sized
     * to it so the delete button starts outside the visible area.
     */
    private static int width;
    /**
     * True while the conversation tab is selected, false while the friend tab is; showView reads
     * it to pick the adapter.
     */
    boolean isLeft = true;

    /**
     * Backing list of ChatRAdapter; refrshChat clears and refills it, then reorders the two
     * special conversations.
     */
    protected List<EMConversation> conversationList = new ArrayList<EMConversation>();
    ChatRAdapter adapter = new ChatRAdapter();

    /**
     * True while at least one conversation row is swiped open to show its delete button.
     */
    private boolean isOpen = false;
    /**
     * Scroll views of the rows currently swiped open; the next touch-down on any row closes all of
     * them and empties this list.
     */
    private ArrayList<HorizontalScrollView> scrolls = new ArrayList<>();
    /**
     * Set by the connection listener; while true, refrshChat leaves conversationList as it is.
     */
    private boolean isDisconnected = false;

    FriendAdapter friendAdapter = new FriendAdapter();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view can have only one parent, so the kept layout is detached from its old container
        // before being returned again; adding it while still attached would throw
        // IllegalStateException.
        if (layout == null) {
            layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_friend, null);
        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because showView uses the views it looks up.
        initView();
        showView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads both lists on each resume, so changes made in other screens, such as read or new
        // messages, show up when the user comes back.
        refresh();
    }

    @Override
    protected void setPresenter() {
        presenter = ChatPresenter.getPresenter();
    }


    protected void initView(){
        // Stored in the static width field before any row holder is created, since
        // ChatRecycleHolder reads it.
        width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        chat_1 = (TextView) layout.findViewById(R.id.chat_1);
        chat_line1 = (TextView) layout.findViewById(R.id.chat_line1);
        chat_2 = (TextView) layout.findViewById(R.id.chat_2);
        chat_line2 = (TextView) layout.findViewById(R.id.chat_line2);
        titlebar_right = (LinearLayout) layout.findViewById(R.id.titlebar_right);
        chat_search = (LinearLayout) layout.findViewById(R.id.chat_search);
        chat_error = (TextView) layout.findViewById(R.id.chat_error);
        chat_recycler = (RecyclerView) layout.findViewById(R.id.chat_recycler);
        chat_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        old_share = (LinearLayout) layout.findViewById(R.id.old_share);
        old_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ShareDialog.class));
            }
        });
        chat_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),SearchActivity.class));
            }
        });
        // Each tab click redraws only when it actually changes the selection; a click on the tab
        // already shown does nothing.
        chat_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLeft){
                    isLeft = true;
                    showView();
                }
            }
        });
        chat_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLeft){
                    isLeft = false;
                    showView();
                }
            }
        });
        // Builds a two-entry drop-down under the title bar button; the popup is closed before
        // navigating, and index 0 opens GroupCreateActivity while any other index opens
        // GroupSearchActivity.
        titlebar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<BaseBean> list = new ArrayList<>();
                BaseBean bean = new BaseBean();
                bean.name = "创建群组";
                bean.res = R.mipmap.group_create;
                BaseBean b = new BaseBean();
                b.name = "加入群组";
                b.res = R.mipmap.group_add;
                list.add(bean);
                list.add(b);
                ListView listView = new ListView(getActivity());
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        PopupUtil.closePopup();
                        if (i == 0){
                            startActivity(new Intent(getActivity(), GroupCreateActivity.class));
                        }else{
                            startActivity(new Intent(getActivity(), GroupSearchActivity.class));
                        }
                    }
                });
                listView.setAdapter(new SpinnerAdapter(getActivity(),list));
                PopupUtil.showViewDropDown(getActivity(),listView,titlebar_right);
            }
        });
        // Registers the listener that drives isDisconnected and the error banner; onDestroy
        // removes the same instance.
        EMClient.getInstance().addConnectionListener(connectionListener);
    }

    /**
     * Resets both tabs to the normal size, colour and hidden underline, then enlarges and colours
     * the selected tab, shows its underline and attaches its adapter to the shared RecyclerView.
     * setTextSize(float) reads its value as sp, so the dimensions are converted through
     * CsUtil.px2sp.
     */
    private void showView(){
        chat_1.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_bigsize)));
        chat_2.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_bigsize)));
        chat_1.setTextColor(CsUtil.getColor(R.color.main_dark));
        chat_2.setTextColor(CsUtil.getColor(R.color.main_dark));

        chat_line1.setVisibility(View.INVISIBLE);
        chat_line2.setVisibility(View.INVISIBLE);
        if (isLeft){
            chat_1.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_moresize)));
            chat_1.setTextColor(CsUtil.getColor(R.color.main_button));
            chat_line1.setVisibility(View.VISIBLE);
            chat_recycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }else{
            chat_2.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_moresize)));
            chat_2.setTextColor(CsUtil.getColor(R.color.main_button));
            chat_line2.setVisibility(View.VISIBLE);
            chat_recycler.setAdapter(friendAdapter);
            friendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only acts when logged in; the friend request is asynchronous and answers through
     * getFriendSuccess, while the conversation list is rebuilt at once.
     */
    public void refresh() {
        if (KeyBean.getLoginState()) {
            presenter.getFriend();
            refrshChat();
        }
    }


    /**
     * When connected, reloads conversations, then makes sure "admin" is first and "gxxyh_admin"
     * directly follows it, or is first when no "admin" conversation is in the list. While
     * disconnected the list is not reloaded and only the login state is set to true. The adapter
     * is notified in both cases.
     */
    public void refrshChat(){
        if (KeyBean.getLoginState()){
            if (!isDisconnected) {
                conversationList.clear();
                conversationList.addAll(loadConversationList());
                // Records whether "admin" was found, so the second pass knows whether index 0 is
                // already taken.
                boolean flag = false;
                for(int i = 0;i < conversationList.size();i++) {
                    EMConversation emConversation = conversationList.get(i);
                    String conversationId = emConversation.conversationId();
                    if (!TextUtils.isEmpty(conversationId)){
                        if ("admin".equals(conversationId)) {
                            flag = true;
                            // loadConversationList already places "admin" at index 0, so normally
                            // only the flag is set; the move keeps it first whatever the incoming
                            // order.
                            if (i != 0){
                                conversationList.remove(emConversation);
                                conversationList.add(0,emConversation);
                            }
                            break;
                        }
                    }
                }

                // Moves "gxxyh_admin" behind "admin". Example: [admin, A, gxxyh_admin, B] becomes
                // [admin, gxxyh_admin, A, B]; without "admin", [A, gxxyh_admin] becomes
                // [gxxyh_admin, A]. Removing before inserting makes the target index count the
                // list without the entry, and break stops the loop from meeting the moved entry
                // again.
                for(int i = 0;i < conversationList.size();i++) {
                    EMConversation emConversation = conversationList.get(i);
                    String conversationId = emConversation.conversationId();
                    if (!TextUtils.isEmpty(conversationId)){
                        if ("gxxyh_admin".equals(conversationId)) {
                            conversationList.remove(emConversation);
                            if (flag) {
                                conversationList.add(1, emConversation);
                            }else{
                                conversationList.add(0,emConversation);
                            }
                            break;
                        }
                    }
                }
            }else{
                KeyBean.setLoginState(true);
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * For group chats the @-me record for that group is cleared first; the true argument asks the
     * chat manager to delete the conversation's stored messages as well. Any exception is printed
     * and ignored, the list is rebuilt and the host's unread badge is updated, which requires the
     * host activity to be MainActivity. A null conversation does nothing; both branches return
     * true.
     */
    public boolean deleteMessage(EMConversation emConversation)
    {
        if (emConversation != null) {
            if (emConversation.getType() == EMConversation.EMConversationType.GroupChat)
                EaseAtMessageHelper.get().removeAtMeGroup(emConversation.conversationId());
            try{
                EMClient.getInstance().chatManager().deleteConversation(emConversation.conversationId(), true);
            }catch (Exception e){
                e.printStackTrace();
            }
            refrshChat();
            //更新消息未读数
            ((MainActivity) getActivity()).updateUnreadLabel();
            return true;
        } else {
            return true;
        }
    }

    /**
     * Unread count of the "admin" conversation, set by loadConversationList and shown as the badge
     * on FriendAdapter's first row; if no "admin" conversation exists, the previous value is kept.
     */
    int message = 0;
    /**
     * Pinned ids are read as a comma-separated string stored under the current user's id joined
     * with KeyBean.user_top. An empty stored value splits into one empty entry, so topList is
     * never empty.
     */
    protected List<EMConversation> loadConversationList(){
        List<String> topList = new ArrayList<>();
        String top = SharedpUtil.getString(SharedpUtil.getString(KeyBean.id, "") + KeyBean.user_top, "");
        String tops[] = top.split(",");
        for (int n = 0; n < tops.length; n++){
            topList.add(tops[n]);
        }

        // get all conversations
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        if (conversations.get("admin") != null){
            message = conversations.get("admin").getUnreadMsgCount();
        }
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        ArrayList<EMConversation> conversation = new ArrayList<EMConversation>();
        // "admin" goes first, pinned conversations follow, the rest are sorted by last message time
        synchronized (conversations) {
            for (Map.Entry<String, EMConversation> item : conversations.entrySet()) {
                String key = item.getKey();
                EMConversation value = item.getValue();
                // Conversations without messages are skipped entirely, including "admin" and
                // pinned ones, so they never appear in the list.
                if (value.getAllMessages().size() != 0) {
                    if ("admin".equals(key)){
                        // Inserted at index 0 rather than appended, so "admin" stays first even
                        // when pinned conversations were added earlier in map order.
                        conversation.add(0,value);
                        continue;
                    }
                    if (topList.contains(key)){
                        // Pinned conversations are appended in the map's iteration order and are
                        // not sorted by time.
                        conversation.add(value);
                        continue;
                    }
                    // The last message time is captured once as the sort key, so the sort does not
                    // query the conversation again.
                    sortList.add(new Pair<Long, EMConversation>(item.getValue().getLastMessage().getMsgTime(), item.getValue()));
                }
            }
        }
        // Any exception from the sort is swallowed and the unpinned conversations are appended in
        // whatever order sortList then holds.
        try {
            sortConversationByLastChatTime(sortList);
        }catch (Exception e){
        }
        for (Pair<Long, EMConversation> sortItem : sortList) {
            conversation.add(sortItem.second);
        }
        return conversation;
    }

    /**
     * sort conversations according time stamp of last message
     *
     * @param conversationList
     */
    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        // Orders newest first: for times 100 and 200, compare returns 1, so the pair with 200 goes
        // first. equals is used for the tie because == on boxed Long values compares references.
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

                if (con1.first.equals(con2.first)) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    protected EMConnectionListener connectionListener = new EMConnectionListener() {

        // The chat client calls these on its own thread, so the views and the list are changed
        // on the main thread.
        @Override
        public void onDisconnected(int error) {
            getActivity().runOnUiThread(() -> {
                isDisconnected = true;
                // For these listed codes isDisconnected is still set, but the banner is left
                // unchanged.
                if (error == 207 || error == 206 || error == 305 || error == 216 || error == 217) {
                    // no error banner for these codes
                } else {
                    chat_error.setVisibility(View.VISIBLE);
                    // The banner text depends on whether any network is available: one message
                    // when a network exists but the server cannot be reached, another when there
                    // is no network.
                    if (NetUtils.hasNetwork(getActivity())) {
                        chat_error.setText("连接不到聊天服务器");
                    } else {
                        chat_error.setText("当前网络不可用，请检查网络设置");
                    }
                }
            });
        }

        @Override
        public void onConnected() {
            // Clears the disconnected flag before calling refrshChat, because refrshChat only
            // reloads while the flag is false; the banner is hidden as well.
            getActivity().runOnUiThread(() -> {
                isDisconnected = false;
                chat_error.setVisibility(View.GONE);
                refrshChat();
            });
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in initView so the chat client no longer calls into this
        // fragment after it is destroyed.
        EMClient.getInstance().removeConnectionListener(connectionListener);
    }

    /**
     * ************************************************************* chatrecycler
     */
    public class ChatRecycleHolder extends RecyclerView.ViewHolder {
        /**
         * Holder for one conversation row: a horizontal scroll view holding the clickable content
         * and the delete button beside it.
         */
        HorizontalScrollView delete_scroll;
        LinearLayout itemClick;
        ImageView avatar;
        ImageView state;
        ImageView unnotify;
        TextView point;
        TextView name;
        TextView time;
        TextView message;
        LinearLayout delete_delete;

        public ChatRecycleHolder(int viewType, View itemView) {
            super(itemView);
            getholder(viewType, itemView);
        }

        public void getholder(int viewType, View itemView) {
            delete_scroll = itemView.findViewById(R.id.delete_scroll);
            itemClick = itemView.findViewById(R.id.itemClick);
            avatar = itemView.findViewById(R.id.chat_avatar);
            state = itemView.findViewById(R.id.chat_state);
            unnotify = itemView.findViewById(R.id.chat_unnotify);
            point = itemView.findViewById(R.id.chat_point);
            name = itemView.findViewById(R.id.chat_name);
            time = itemView.findViewById(R.id.chat_time);
            message = itemView.findViewById(R.id.chat_message);
            delete_delete = itemView.findViewById(R.id.delete_delete);
            // Makes the row content exactly one screen wide, so inside the horizontal scroll the
            // delete button sits just off the right edge until the row is scrolled.
            ViewGroup.LayoutParams layoutParams = itemClick.getLayoutParams();
            layoutParams.width = width;
            itemClick.setLayoutParams(layoutParams);
        }
    }

    /**
     * Adapter for the conversation tab; it reads conversationList directly, so the fragment
     * notifies it after each rebuild.
     */
    public class ChatRAdapter extends RecyclerView.Adapter<ChatRecycleHolder> {

        @Override
        public ChatRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_list, null, false);
            return new ChatRecycleHolder(viewType, view);
        }

        /**
         * X position of the last touch-down, shared by all rows because it is an adapter field;
         * ACTION_UP compares against it to tell a tap from a drag.
         */
        int dx = 0;
        @Override
        public void onBindViewHolder(final ChatRecycleHolder holder, final int position) {

            final EMConversation emConversation = conversationList.get(position);
            final String username = emConversation.conversationId();
            final EMConversation.EMConversationType type = emConversation.getType();

            // Recycled rows may have been left swiped open, so each bind scrolls the row back to
            // the closed position first.
            holder.delete_scroll.arrowScroll(HorizontalScrollView.FOCUS_LEFT);
            holder.delete_scroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        // A touch-down while any row is open closes every open row and consumes
                        // the event, so that touch neither opens a chat nor starts a drag.
                        case MotionEvent.ACTION_DOWN:
                            dx = (int) motionEvent.getX();
                            if (isOpen){
                                if (scrolls.size() > 0){
                                    for (int i = 0; i < scrolls.size(); i++){
                                        scrolls.get(i).arrowScroll(HorizontalScrollView.FOCUS_LEFT);
                                    }
                                    scrolls.clear();
                                    isOpen = false;
                                    return true;
                                }
                            }
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        // On release the row snaps according to how far it was dragged, with half
                        // the delete button's width as the threshold. Example with a 200 px
                        // button: scrollX 120 snaps open and records the row, scrollX 50 snaps
                        // closed, and scrollX 0 with the finger at the same x counts as a tap.
                        case MotionEvent.ACTION_UP:
                            int x2 = (int) motionEvent.getX();
                            if (holder.delete_scroll.getScrollX() > holder.delete_delete.getWidth() / 2){
                                holder.delete_scroll.arrowScroll(HorizontalScrollView.FOCUS_RIGHT);
                                isOpen = true;
                                scrolls.add(holder.delete_scroll);
                                return true;
                            }
                            if (holder.delete_scroll.getScrollX() > 1 && holder.delete_scroll.getScrollX() < holder.delete_delete.getWidth() / 2){
                                holder.delete_scroll.arrowScroll(HorizontalScrollView.FOCUS_LEFT);
                                isOpen = false;
                                scrolls.clear();
                                return true;
                            }
                            // Math.abs(x2 - dx) < 1 on ints means the finger ended exactly where
                            // it started. A tap opens a chat only when no row is open: "admin" is
                            // marked read and opens MessageActivity; any other id opens
                            // TalkActivity with chatType 1, or 2 for group chats, under request
                            // code 1234.
                            if (holder.delete_scroll.getScrollX() < 1 && Math.abs(x2 - dx) < 1){
                                if (!isOpen){
                                    if (scrolls.size() < 1){
                                        if ("admin".equals(username)){
                                            emConversation.markAllMessagesAsRead();
                                            startActivity(new Intent(getActivity(),MessageActivity.class));
                                        }else {
                                            int chattype = 1;
                                            if (type == EMConversation.EMConversationType.GroupChat){
                                                chattype = 2;
                                            }
                                            startActivityForResult(new Intent(getActivity(), TalkActivity.class).putExtra("chatType", chattype).putExtra("userId", username), 1234);
                                        }
                                    }
                                }
                                return true;
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                    }
                    // Returning false lets the HorizontalScrollView handle the touch itself, which
                    // is what performs the drag.
                    return false;
                }
            });

            holder.delete_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteMessage(emConversation);
                }
            });

            // Only the Chat type loads user info; every other conversation type is shown with
            // group info.
            if (emConversation.getType() == EMConversation.EMConversationType.Chat)
            {
                InfoUtils.setUserInfo(getActivity(),username,holder.avatar,holder.name,true);
            }else {
                InfoUtils.setGroupInfo(getActivity(),username,holder.avatar,holder.name,true);
            }

            // The badge is hidden rather than removed, so the row layout does not shift when the
            // count drops to zero.
            if (emConversation.getUnreadMsgCount() > 0) {
                // show unread message count
                holder.point.setText(String.valueOf(emConversation.getUnreadMsgCount()));
                holder.point.setVisibility(View.VISIBLE);
            } else {
                holder.point.setVisibility(View.INVISIBLE);
            }

            if (emConversation.getAllMsgCount() != 0) {
                // latest message
                EMMessage lastMessage = emConversation.getLastMessage();
                holder.message.setText(EaseSmileUtils.getSmiledText(getContext(), EaseCommonUtils.getMessageDigest(lastMessage, getContext())), TextView.BufferType.SPANNABLE);
                holder.time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
                // The failure marker appears only for the user's own sent messages whose last send
                // failed.
                if (lastMessage.direct() == EMMessage.Direct.SEND && lastMessage.status() == EMMessage.Status.FAIL) {
                    holder.state.setVisibility(View.VISIBLE);
                } else {
                    holder.state.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return conversationList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every conversation row uses the same layout, so a single view type is enough.
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    /**************************************************************** friendrecycler*/
    public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendHolder> {

        @Override
        public FriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_title, parent, false);
            return new FriendHolder(viewType, view);
        }

        @Override
        public void onBindViewHolder(final FriendHolder holder,final int position) {
            // Rows are recycled, so the optional views are reset before this row decides what to
            // show.
            holder.friend_miss.setVisibility(View.GONE);
            holder.friend_choose.setVisibility(View.GONE);
            holder.friend_point.setVisibility(View.INVISIBLE);
            // Each value is the size of a section only while it is expanded, otherwise 0; they are
            // the offsets that shift the later headers and entries.
            int team = 0;
            int group = 0;
            int doubleFriend = 0;
            int singlee = 0;
            if (expanded[1]){
                team = teams.size();
            }
            if (expanded[2]){
                group = groups.size();
            }
            if (expanded[3]){
                doubleFriend = doubles.size();
            }
            if (expanded[4]){
                singlee = singles.size();
            }
            if (position == 0){
                // The message entry shows the "admin" unread count kept in message.
                GlideUtils.setRadius(images[0], holder.friend_icon);
                holder.friend_title.setText(titles[0]);
                if (message > 0){
                    holder.friend_point.setText(message + "");
                    holder.friend_point.setVisibility(View.VISIBLE);
                }else {
                    holder.friend_point.setVisibility(View.INVISIBLE);
                }
            }else if (position == 1){
                GlideUtils.setRadius(images[1], holder.friend_icon);
                holder.friend_title.setText(titles[1]);
                holder.friend_choose.setSelected(expanded[1]);
                holder.friend_choose.setVisibility(View.VISIBLE);
            }else {
                final JSONObject jsonObject;
                // A header sits at its section index plus the expanded sizes before it. Example:
                // teams expanded with 3 entries and groups collapsed gives rows 2 to 4 for teams,
                // the group header at 5 (5 - 3 == 2), the mutual-friend header at 6 and the
                // single-friend header at 7.
                if (expanded[1] && team > position - 2){
                    holder.friend_miss.setVisibility(View.INVISIBLE);
                    jsonObject = teams.get(position - 2);
                    InfoUtils.setGroupInfo(getActivity(), jsonObject.optString("group_id"), holder.friend_icon, holder.friend_title, true);
                }else if (position - team == 2){
                    GlideUtils.setRadius(images[2], holder.friend_icon);
                    holder.friend_title.setText(titles[2]);
                    holder.friend_choose.setSelected(expanded[2]);
                    holder.friend_choose.setVisibility(View.VISIBLE);
                }else if (expanded[2] && groups.size() > position - team - 3){
                    holder.friend_miss.setVisibility(View.INVISIBLE);
                    jsonObject = groups.get(position - team - 3);
                    InfoUtils.setGroupInfo(getActivity(), jsonObject.optString("group_id"), holder.friend_icon, holder.friend_title, true);
                }else if (position - team - group == 3){
                    GlideUtils.setRadius(images[3], holder.friend_icon);
                    holder.friend_title.setText(titles[3]);
                    holder.friend_choose.setSelected(expanded[3]);
                    holder.friend_choose.setVisibility(View.VISIBLE);
                }else if (expanded[3] && doubles.size() - (position - team - group - 4) > 0){
                    holder.friend_miss.setVisibility(View.INVISIBLE);
                    jsonObject = doubles.get(position - team - group - 4);
                    InfoUtils.setUserInfo(getActivity(), jsonObject.optString("id"), holder.friend_icon, holder.friend_title, true);
                }else if (position - team - group - doubleFriend == 4){
                    GlideUtils.setRadius(images[4], holder.friend_icon);
                    holder.friend_title.setText(titles[4]);
                    holder.friend_choose.setSelected(expanded[4]);
                    holder.friend_choose.setVisibility(View.VISIBLE);
                }else if (expanded[4]){
                    if (singles.size() - (position - team - group - doubleFriend - 5) > 0) {
                        holder.friend_miss.setVisibility(View.INVISIBLE);
                        jsonObject = singles.get(position - team - group - doubleFriend - 5);
                        InfoUtils.setUserInfo(getActivity(), jsonObject.optString("id"), holder.friend_icon, holder.friend_title, true);
                    }
                }
            }
            // Final copies of the offsets, taken because the click listener needs them and they
            // must match the values used for this bind.
            final int finalTeam = team;
            final int finalGroup = group;
            final int finalDoubleFriend = doubleFriend;
            // The click handling repeats the position arithmetic of the binding: header rows flip
            // their expanded flag and redraw the whole list, while entry rows open TalkActivity
            // under request code 0. Team and group entries pass their group_id with chatType 2,
            // and friend entries pass their id with chatType 1.
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position == 0){
                        startActivity(new Intent(getActivity(), MessageActivity.class));
                    }else if (position == 1){
                        // Expanding or collapsing changes every later position, so the whole list
                        // is redrawn instead of a single row.
                        expanded[1] = expanded[1] ? false : true;
                        notifyDataSetChanged();
                    }else {
                        if (expanded[1]){
                            if (finalTeam > position - 2) {
                                Intent intent2 = new Intent(getActivity(), TalkActivity.class);
                                intent2.putExtra("chatType",2);
                                String id = teams.get(position - 2).optString("group_id");
                                intent2.putExtra("userId",id);
                                startActivityForResult(intent2, 0);
                                return;
                            }
                        }
                        if (position - finalTeam == 2){
                            expanded[2] = expanded[2] ? false : true;
                            notifyDataSetChanged();
                        }else {
                            if (expanded[2]){
                                if ((groups.size() > position - finalTeam - 3)) {
                                    Intent intent2 = new Intent(getActivity(), TalkActivity.class);
                                    intent2.putExtra("chatType",2);
                                    String id = groups.get(position - finalTeam - 3).optString("group_id");
                                    intent2.putExtra("userId",id);
                                    startActivityForResult(intent2, 0);
                                    return;
                                }
                            }
                            if (position - finalTeam - finalGroup == 3) {
                                expanded[3] = expanded[3] ? false : true;
                                notifyDataSetChanged();
                            }else {
                                if (expanded[3]){
                                    if (doubles.size() - (position - finalTeam - finalGroup - 4) > 0) {
                                        Intent intent2 = new Intent(getActivity(), TalkActivity.class);
                                        intent2.putExtra("chatType",1);
                                        String id = doubles.get(position - finalTeam - finalGroup - 4).optString("id");
                                        intent2.putExtra("userId",id);
                                        startActivityForResult(intent2, 0);
                                        return;
                                    }
                                }
                                if (position - finalTeam - finalGroup - finalDoubleFriend == 4) {
                                    expanded[4] = expanded[4] ? false : true;
                                    notifyDataSetChanged();
                                }else {
                                    if (expanded[4]){
                                        if (singles.size() - (position - finalTeam - finalGroup - finalDoubleFriend - 5) > 0) {
                                            Intent intent2 = new Intent(getActivity(), TalkActivity.class);
                                            intent2.putExtra("chatType",1);
                                            String id = singles.get(position - finalTeam - finalGroup - finalDoubleFriend -5).optString("id");
                                            intent2.putExtra("userId",id);
                                            startActivityForResult(intent2, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });



        }

        /**
         * The five fixed rows plus the entries of each expanded section. Example: only teams
         * expanded with 3 entries gives 5 + 3 = 8.
         */
        @Override
        public int getItemCount() {
            int count = titles.length;
            if (expanded[1]){
                count += teams.size();
            }
            if (expanded[2]){
                count += groups.size();
            }
            if (expanded[3]){
                count += doubles.size();
            }
            if (expanded[4]){
                count += singles.size();
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Holder for every friend tab row, whether the message entry, a header or an entry.
         */
        public class FriendHolder extends RecyclerView.ViewHolder {

            LinearLayout itemClick;
            ImageView friend_miss;
            ImageView friend_icon;
            TextView friend_point;
            TextView friend_title;
            TextView friend_choose;
            public FriendHolder(int viewType, View itemView) {
                super(itemView);
                getholder(viewType, itemView);
            }

            public void getholder(int viewType, View itemView) {
                itemClick = itemView.findViewById(R.id.itemClick);
                friend_miss = itemView.findViewById(R.id.friend_miss);
                friend_icon = itemView.findViewById(R.id.friend_icon);
                friend_point = itemView.findViewById(R.id.friend_point);
                friend_title = itemView.findViewById(R.id.friend_title);
                friend_choose = itemView.findViewById(R.id.friend_choose);
            }
        }
    }

    /**
     * 赋值#friend_title
     */
    private int[] images = {R.mipmap.friend_messag, R.mipmap.friend_team, R.mipmap.friend_group, R.mipmap.friend_double, R.mipmap.friend_single};
    /**
     * images and titles are parallel arrays indexed by row kind: 0 is the message entry, and 1 to
     * 4 are the team, group, mutual-friend and single-friend headers.
     */
    private int[] titles = {R.string.friend_table1, R.string.friend_table2, R.string.friend_table3, R.string.friend_table4, R.string.friend_table5};
    /**
     * Index 0 is never read, because the message entry cannot expand; indexes 1 to 4 hold each
     * section's expanded state.
     */
    private boolean[] expanded = {false, false, false, false, false};
    /**
     * The four section lists, replaced by getFriendSuccess and read by FriendAdapter by position.
     */
    public ArrayList<JSONObject> teams = new ArrayList<>();
    public ArrayList<JSONObject> groups = new ArrayList<>();
    public ArrayList<JSONObject> singles = new ArrayList<>();
    public ArrayList<JSONObject> doubles = new ArrayList<>();

    /**
     * Replaces all four section lists from the presenter's reply. A missing array is treated as
     * empty and entries that are not JSON objects are skipped, so each list holds only objects.
     * Expanded states are kept, and one notify at the end redraws the tab.
     */
    @Override
    public void getFriendSuccess(JSONObject json) {

        teams.clear();
        JSONArray jsonArray = json.optJSONArray("collectivity");
        if (jsonArray == null){
            jsonArray = new JSONArray();
        }
        JSONObject jsonObject;
        for (int i = 0; i < jsonArray.length(); i++){
            jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null){
                teams.add(jsonObject);
            }
        }

        groups.clear();
        jsonArray = json.optJSONArray("group");
        if (jsonArray == null){
            jsonArray = new JSONArray();
        }
        for (int i = 0; i < jsonArray.length(); i++){
            jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null){
                groups.add(jsonObject);
            }
        }

        doubles.clear();
        jsonArray = json.optJSONArray("both_friends");
        if (jsonArray == null){
            jsonArray = new JSONArray();
        }
        for (int i = 0; i < jsonArray.length(); i++){
            jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null){
                doubles.add(jsonObject);
            }
        }

        singles.clear();
        jsonArray = json.optJSONArray("single_friends");
        if (jsonArray == null){
            jsonArray = new JSONArray();
        }
        for (int i = 0; i < jsonArray.length(); i++){
            jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null){
                singles.add(jsonObject);
            }
        }

        friendAdapter.notifyDataSetChanged();
    }

    /**
     * Text from the presenter is ignored; nothing is shown.
     */
    @Override
    public void showToastText(String atring) {

    }
}
