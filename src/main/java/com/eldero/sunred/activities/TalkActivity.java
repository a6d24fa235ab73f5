/*
 * Runs a chat screen for a single peer, a group or a chat room on top of the EMClient chat SDK;
 * chatType selects the mode, with 1 treated as single chat, 2 as group and anything else as chat
 * room by the branches below. onCreate reads the target id and chatType from the intent, initView
 * wires the input bar, emoji menu, voice recorder, more/gift grid and message list, and initAction
 * then sends any content the launching intent carried. Every outgoing message passes through
 * sendMessage, which sets the chat type, attaches the shared status callback and refreshes the
 * list once isMessageListInited is true. The inputType field decides both which input panel
 * showView displays and what MoreAdapter binds. The activity listens for SDK messages only between
 * onResume and onPause, and presenter callbacks update the friend-relation badge and send gift
 * messages.
 */
package com.eldero.sunred.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.cs.textwatcher.EmojiTextWatcher;
import com.eldero.hyphenate.DemoHelper;
import com.eldero.hyphenate.EaseUI;
import com.eldero.hyphenate.domain.EaseEmojicon;
import com.eldero.hyphenate.domain.EaseEmojiconGroupEntity;
import com.eldero.hyphenate.domain.EmojiconExampleGroupData;
import com.eldero.hyphenate.model.EaseAtMessageHelper;
import com.eldero.hyphenate.model.EaseDefaultEmojiconDatas;
import com.eldero.hyphenate.ui.EaseChatRoomListener;
import com.eldero.hyphenate.ui.EaseGroupListener;
import com.eldero.hyphenate.utils.EaseCommonUtils;
import com.eldero.hyphenate.utils.EaseSmileUtils;
import com.eldero.hyphenate.widget.EaseAlertDialog;
import com.eldero.hyphenate.widget.EaseChatMessageList;
import com.eldero.hyphenate.widget.EaseVoiceRecorderView;
import com.eldero.hyphenate.widget.emojicon.EaseEmojiconMenu;
import com.eldero.hyphenate.widget.emojicon.EaseEmojiconMenuBase;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.UserSetContract;
import com.eldero.sunred.activities.presenter.UserSetPresenter;
import com.eldero.sunred.adapters.SpinnerAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.BaseBean;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.GlideUtils;
import com.eldero.sunred.utils.InfoUtils;
import com.eldero.sunred.utils.PopupUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.utils.ToastUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.PathUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the presenter's view, the click handler for the title bar and input bar, and the SDK
 * message listener all at once, so the callbacks below share the fields declared here.
 */
public class TalkActivity extends BaseActivity<UserSetPresenter> implements UserSetContract.View, View.OnClickListener, EMMessageListener {

    /**
     * Command-message action names compared in onCmdMessageReceived to switch the title to a
     * typing hint and back.
     */
    protected static final String ACTION_TYPING_BEGIN = "TypingBegin";
    protected static final String ACTION_TYPING_END = "TypingEnd";
    /**
     * Static handle set in onCreate; it is pushed to and popped from EaseUI in onResume/onPause,
     * serves as the dialog context for resends, and lets the group and chat-room listeners finish
     * this screen.
     */
    public static TalkActivity activityInstance;
    /**
     * 会话类型，
     */
    protected int chatType;

    /**
     * Set only by onConversationInit, so it stays null in a chat room until the join succeeds.
     */
    protected EMConversation conversation;
    protected InputMethodManager inputMethodManager;

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_leftt)
    TextView titlebar_leftt;
    @ViewInject(R.id.titlebar_mark)
    TextView titlebar_mark;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_righti)
    ImageView titlebar_righti;

    /**
     * Message list widget; its ListView and SwipeRefreshLayout are pulled out in initView for
     * paging.
     */
    @ViewInject(R.id.talk_list)
    EaseChatMessageList talk_list;

    @ViewInject(R.id.talk_bottom)
    LinearLayout talk_bottom;
    //声音
    @ViewInject(R.id.talk_tovoice)
    ImageView talk_tovoice;
    //表情
    @ViewInject(R.id.talk_emoji)
    ImageView talk_emoji;
    @ViewInject(R.id.talk_tomore)
    ImageView talk_tomore;
    //输入框
    @ViewInject(R.id.talk_edit)
    EditText talk_edit;
    //假输入框
    @ViewInject(R.id.talk_input)
    TextView talk_input;
    //发送按钮
    @ViewInject(R.id.talk_send)
    TextView talk_send;
    //声音按钮
    @ViewInject(R.id.talk_recorder)
    EaseVoiceRecorderView talk_recorder;
    /**
     * Hold-to-talk button shown only in voice mode; its touches are forwarded to talk_recorder.
     */
    @ViewInject(R.id.talk_voice)
    TextView talk_voice;
    //表情选择
    @ViewInject(R.id.chatbar_emojis)
    EaseEmojiconMenu chatbar_emojis;
    /**
     * Four-column grid that shows either the camera/album/gift entries or the gift catalogue,
     * depending on inputType.
     */
    @ViewInject(R.id.talk_mores)
    RecyclerView talk_mores;
    @ViewInject(R.id.talk_relative)
    RelativeLayout talk_relative;

    /**
     * Panel mode read by showView and MoreAdapter: 0 text keyboard, 1 voice, 2 emoji menu, 3
     * more-actions grid, 4 gift grid.
     */
    protected int inputType = 0;
    /**
     * Parallel to dess and indexed by adapter position; the gift entry is last so that
     * getItemCount can drop it outside single chats by reporting one item fewer.
     */
    private int[] images = {R.mipmap.talk_camera, R.mipmap.talk_photo, R.mipmap.talk_gift};
    private String[] dess = {"拍照", "图片", "礼物"};
    MoreAdapter adapter = new MoreAdapter();
    /**
     * Cleared when a history page comes back shorter than pagesize or empty; emptyHistory sets it
     * again so pull-to-refresh can reload.
     */
    protected boolean haveMoreData = true;
    /**
     * Page size for local history loads, used both by onConversationInit to top up memory and by
     * loadMoreLocalMessage per pull.
     */
    protected int pagesize = 20;

    /**
     * Checked by loadMoreLocalMessage before loading and reset to false after a load.
     */
    protected boolean isloading;
    /**
     * The message list's own ListView; loadMoreLocalMessage only pages when its first visible
     * position is 0.
     */
    public ListView listView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Gift catalogue entries parsed in initView from the JSON array stored under KeyBean.use_gift;
     * bound by MoreAdapter in gift mode.
     */
    ArrayList<JSONObject> gifts = new ArrayList<>();

    /**
     * One callback instance shared by every sent message; each event only redraws the list, and
     * the isMessageListInited guard prevents refreshing a list that has not been initialised yet,
     * as happens in a chat room before the join completes.
     */
    protected EMCallBack messageStatusCallback = new EMCallBack() {

        @Override
        public void onSuccess() {
            if (isMessageListInited) {
                talk_list.refresh();
            }
        }

        @Override
        public void onError(int i, String s) {
            if (isMessageListInited) {
                talk_list.refresh();
            }
        }

        @Override
        public void onProgress(int progress, String status) {
            if (isMessageListInited) {
                talk_list.refresh();
            }
        }
    };
    /**
     * Target id for the peer, group or room; it is also the conversation id and the value compared
     * against incoming messages and listener events.
     */
    public String toChatUsername;
    public String toChatUsernick;
    GroupListener groupListener;
    ChatRoomListener chatRoomListener;

    /**
     * Starts a single chat with file_type "4" so initAction calls sendQuanMessage with the three
     * share extras; em_shared_IMAGE is read later from the intent by sendQuanMessage itself. No
     * chatType extra is put, so onCreate falls back to 1.
     */
    public static void openToSendQuan(Activity mContext, String userId, String name, String url, String text, String quanId, String quanContent, String quanFrom) {
        mContext.startActivity(new Intent(mContext, TalkActivity.class)
                .putExtra("userId", userId)
                .putExtra("userName", name)
                .putExtra("file_type", "4")
                .putExtra("em_is_quan_id", quanId)
                .putExtra("em_is_quan_content", quanContent)
                .putExtra("em_is_quan_from", quanFrom)
                .putExtra("em_shared_IMAGE", url)
        );
    }

    /**
     * Views must be injected before initView touches them, and initView must run before initAction
     * because sending needs the conversation and list set up, except in a chat room where that
     * happens after the asynchronous join.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        activityInstance = this;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 环信id
        toChatUsername = getIntent().getExtras().getString("userId");
        toChatUsernick = getIntent().getExtras().getString("userName");
        // Without a target id nothing below can work, so the screen closes before any listener or
        // view is set up.
        if (TextUtils.isEmpty(toChatUsername)) {
            finish();
            return;
        }
        // Defaults to 1, the single-chat mode, when the caller passes no chatType.
        chatType = getIntent().getExtras().getInt("chatType", 1);
        initView();
        showView();
        initAction();
    }

    /**
     * Hides the soft keyboard only when the window is not already in the hidden input state and
     * some view holds focus, since the token comes from the focused view.
     */
    protected void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                //隐藏软键盘
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void setPresenter() {
        // Takes the shared presenter from UserSetPresenter; its results arrive in
        // getUserSetSuccess, sendGiftSuccess and deleteSuccess.
        presenter = UserSetPresenter.getPresenter();
    }

    /**
     * Refreshing on resume picks up messages that arrived while paused, because the message
     * listener is only registered from here until onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isMessageListInited) {
            talk_list.refresh();
        }
        EaseUI.getInstance().pushActivity(activityInstance);
        EMClient.getInstance().chatManager().addMessageListener(this);
        // Group chats drop the pending @-me marker for this group; single chats re-query the
        // friend relation each resume so the badge and mark button reflect changes made in the
        // settings screens.
        if (chatType == 2) {
            // 底部@消息
            EaseAtMessageHelper.get().removeAtMeGroup(toChatUsername);
        } else if (chatType == 1) {//保持是否好友
            presenter.getUserSet(toChatUsername);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener here pairs with the add in onResume, so a paused screen neither
        // marks messages read nor refreshes its list.
        EMClient.getInstance().chatManager().removeMessageListener(this);
        EaseUI.getInstance().popActivity(activityInstance);
    }

    /**
     * Unregisters the group or room listener only if initView created one, and leaves the chat
     * room when in room mode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (groupListener != null) {
            EMClient.getInstance().groupManager().removeGroupChangeListener(groupListener);
        }
        if (chatRoomListener != null) {
            EMClient.getInstance().chatroomManager().removeChatRoomListener(chatRoomListener);
        }
        if (chatType == 3) {
            EMClient.getInstance().chatroomManager().leaveChatRoom(toChatUsername);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes first and then clears the group @ state and leaves the room; onDestroy also
        // issues the room leave call for chatType 3.
        finish();
        if (chatType == 2) {
            // 底部@消息
            EaseAtMessageHelper.get().removeAtMeGroup(toChatUsername);
            EaseAtMessageHelper.get().cleanToAtUserList();
        }
        if (chatType == 3) {
            EMClient.getInstance().chatroomManager().leaveChatRoom(toChatUsername);
        }
    }

    /**
     * Order matters here: listeners and panels are wired first, then the title and mode-specific
     * setup, then the conversation and list are initialised (except for chat rooms), and finally
     * one page of older history is requested.
     */
    private void initView() {

        titlebar_righti.setImageResource(R.mipmap.icon_more);
        titlebar_righti.setVisibility(View.VISIBLE);

        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        titlebar_mark.setOnClickListener(this);

        talk_send.setOnClickListener(this);
        talk_tovoice.setOnClickListener(this);
        talk_emoji.setOnClickListener(this);
        talk_input.setOnClickListener(this);
        talk_tomore.setOnClickListener(this);
        //文本监听
        talk_edit.addTextChangedListener(new InputTextWatcher(talk_edit));

        // Touching the list collapses the emoji, more and gift panels (modes 2 to 4) back to text
        // mode but keeps voice mode; returning false lets the list still scroll.
        talk_list.getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                if (inputType != 0 && inputType != 1) {
                    inputType = 0;
                    showView();
                }
                return false;
            }
        });

        // A global layout listener on the decor view keeps the bottom input bar above whatever
        // covers the lower screen, such as the soft keyboard.
        View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(getGlobalLayoutListener(decorView, talk_bottom));

        //表情选择
        List<EaseEmojiconGroupEntity> emojiconGroupList = new ArrayList<EaseEmojiconGroupEntity>();
        // The default emoji set becomes the first group, then the extra group from
        // EmojiconExampleGroupData is appended as a second tab.
        emojiconGroupList.add(new EaseEmojiconGroupEntity(R.drawable.ee_1, Arrays.asList(EaseDefaultEmojiconDatas.getData())));
        chatbar_emojis.init(emojiconGroupList);
        chatbar_emojis.addEmojiconGroup((EmojiconExampleGroupData.getData()));
        chatbar_emojis.setEmojiconMenuListener(new EaseEmojiconMenuBase.EaseEmojiconMenuListener() {
            @Override
            public void onExpressionClicked(EaseEmojicon emojicon) {
                // Small emojis are appended to the draft as spanned text, while big expressions
                // are sent at once as their own message using name and identity code.
                if (emojicon.getType() != EaseEmojicon.Type.BIG_EXPRESSION) {
                    if (emojicon.getEmojiText() != null) {
                        talk_edit.append(EaseSmileUtils.getSmiledText(TalkActivity.this, emojicon.getEmojiText()));
                    }
                } else {
                    sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
                }
            }

            @Override
            public void onDeleteImageClicked() {
                // The menu's delete key fakes a DEL key-down on the edit text so the edit removes
                // content as it would for a real key press; with an empty draft nothing is
                // dispatched.
                if (!TextUtils.isEmpty(talk_edit.getText())) {
                    KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                    talk_edit.dispatchKeyEvent(event);
                }
            }
        });


        // Recording is handled entirely by the recorder view; once it reports a finished file and
        // its length, that pair is sent as a voice message.
        talk_voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return talk_recorder.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {

                        sendVoiceMessage(voiceFilePath, voiceTimeLength);
                    }
                });
            }
        });

        // Four columns, so the more-actions and gift entries lay out in rows of four.
        talk_mores.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        talk_mores.setAdapter(adapter);

        // Pull-to-refresh waits 600 ms before loading older history, and loadMoreLocalMessage
        // always stops the spinner afterwards.
        swipeRefreshLayout = talk_list.getSwipeRefreshLayout();
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreLocalMessage();
                    }
                }, 600);
            }
        });

        //设置是否展示昵称
        if (chatType != 1)
            talk_list.setShowUserNick(true);

        //获取listview，
        listView = talk_list.getListView();

        // Single-chat titles prefer the nick from the intent, then fixed titles for the "admin"
        // and "gxxyh_admin" ids, and otherwise let InfoUtils fill the title asynchronously.
        if (chatType == 1) {
            if (!TextUtils.isEmpty(toChatUsernick)) {
                titlebar_text.setText(toChatUsernick);
            } else {
                if ("admin".equals(toChatUsername)) {
                    titlebar_text.setText("系统通知");
                } else if ("gxxyh_admin".equals(toChatUsername)) {
                    titlebar_text.setText("香蕉头");
                } else {
                    InfoUtils.setUserInfo(TalkActivity.this, toChatUsername, null, titlebar_text, true);
                }
            }
        } else if (chatType == 2) {
            //获取到EMGroup对象
            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
            // A group unknown to the local group manager ends the screen and returns before any
            // listener is registered or conversation created.
            if (group != null)
                titlebar_text.setText(group.getGroupName());
            else {
                showToast("该群不存在");
                finish();
                return;
            }
            // 监听当前会话的群聊解散被T事件
            groupListener = new GroupListener();
            // Registered so that being removed or the group being dissolved closes this screen;
            // onDestroy removes it.
            EMClient.getInstance().groupManager().addGroupChangeListener(groupListener);
        } else {
            // Chat rooms need an asynchronous join, so conversation and list initialisation are
            // deferred into the join's success callback.
            chatRoomListener = new ChatRoomListener();
            EMClient.getInstance().chatroomManager().addChatRoomChangeListener(chatRoomListener);
            onChatRoomViewCreation();
        }
        //具体对话获取方法
        if (chatType != 3) {
            // Must precede onMessageListInit, because the list reads messages from the
            // conversation that this creates and fills.
            onConversationInit();

            onMessageListInit();
        }
        // Entries that are not JSON objects are skipped, and any parse failure is swallowed,
        // leaving gifts empty or partly filled so the gift grid simply shows fewer items.
        String use_gift = SharedpUtil.getString(KeyBean.use_gift, "");
        try {
            JSONArray jsonArray = new JSONArray(use_gift);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject optJSONObject = jsonArray.optJSONObject(i);
                if (optJSONObject != null) {
                    gifts.add(optJSONObject);
                }
            }
        } catch (Exception e) {
        }

        // Loads one page of older history right away; in a chat room the conversation is still
        // null here, so the lookup inside loadMoreLocalMessage's try fails and it only stops the
        // spinner.
        refresh();
    }

    /**
     * Computes how much of the screen lies below the visible frame as display height minus the
     * frame's bottom, e.g. 1920 minus 1200 gives 720, and pads the bar's bottom by that amount, or
     * back to 0 when nothing is hidden; padding is only set when it changes, which avoids
     * re-triggering layout on every pass.
     */
    private ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(View decorView, View hideView) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int statusBarHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels - rect.bottom;
                if (statusBarHeight > 0) {
                    if (hideView.getPaddingBottom() != statusBarHeight) {
                        hideView.setPadding(0, 0, 0, statusBarHeight);
                    }
                } else {
                    if (hideView.getPaddingBottom() != 0) {
                        hideView.setPadding(0, 0, 0, 0);
                    }
                }
            }
        };
    }

    /**
     * A forward id takes priority over everything else; otherwise file_type "4" sends a share
     * message without needing file_path, and types "0" to "3" only send when file_path is
     * non-empty.
     */
    private void initAction() {
        String forward_msg_id = getIntent().getStringExtra("forward_msg_id");
        if (!TextUtils.isEmpty(forward_msg_id)) {
            //点击转发进入
            forwardMessage(forward_msg_id);
        } else {
            String path = getIntent().getStringExtra("file_path");
            String type = getIntent().getStringExtra("file_type");
            if (!TextUtils.isEmpty(type)) {
                if ("4".equals(type)) {
                    sendQuanMessage(getIntent().getStringExtra("em_is_quan_id")
                            , getIntent().getStringExtra("em_is_quan_content")
                            , getIntent().getStringExtra("em_is_quan_from"));
                } else {
                    if (!TextUtils.isEmpty(path)) {
                        if ("0".equals(type)) {//文本
                            sendTextMessage(path);
                        } else if ("1".equals(type)) {//图片
                            sendImageMessage(path);
                        } else if ("2".equals(type)) {//语音
                            // Requires the file_time extra to be an integer string, since
                            // Integer.parseInt throws on null or other text.
                            sendVoiceMessage(path, Integer.parseInt(getIntent().getStringExtra("file_time")));
                        } else if ("3".equals(type)) {//视频
                            sendVideoMessage(path);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CsUtil.e("onActivityResult:" + CSPhotoActivity.selectList.size());
        if (resultCode == 3001) {
            // Only the first selected image is sent, and the list is cleared so a later result
            // does not resend it.
            if (CSPhotoActivity.selectList.size() > 0) {
                sendImageMessage(CSPhotoActivity.selectList.get(0));
                CSPhotoActivity.selectList.clear();
            }
        } else if (resultCode == 3002) {
            String path = CSPhotoActivity.selectList.get(0);
            // The thumbnail is written as JPEG data to a timestamped file under the SDK image
            // path, then MediaPlayer's prepare gives the duration in milliseconds that is sent
            // along with the video.
            File filev = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis() + ".png");
            try {
                FileOutputStream fos = new FileOutputStream(filev);
                Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(path, 3);
                ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(path);
                player.prepare();
                int videoTimeLength = player.getDuration();
                sendVideoMessage(path, filev.getAbsolutePath(), videoTimeLength);
                player.stop();
            } catch (Exception e) {
                // Any failure in thumbnail writing or duration probing drops the send and shows a
                // toast instead.
                showToast("获取视频出错");
            }
        }
    }

    /**
     * Resets every panel to hidden, with the placeholder input and more button shown, then enables
     * only what inputType needs, so each call fully defines the bar's state.
     */
    public void showView() {
        chatbar_emojis.setVisibility(View.GONE);
        talk_voice.setVisibility(View.GONE);
        talk_edit.setVisibility(View.GONE);
        talk_input.setVisibility(View.VISIBLE);
        talk_tomore.setVisibility(View.VISIBLE);
        talk_send.setVisibility(View.GONE);
        talk_mores.setVisibility(View.GONE);
        // In voice mode the placeholder and edit are hidden, the hold-to-talk button is shown and
        // the toggle icon switches to the keyboard image.
        if (inputType == 1) {
            talk_input.setVisibility(View.GONE);
            talk_tovoice.setImageResource(R.mipmap.talk_toinput);
            talk_voice.setVisibility(View.VISIBLE);
            talk_edit.setVisibility(View.GONE);
        } else if (inputType == 2) {
            chatbar_emojis.setVisibility(View.VISIBLE);
        } else if (inputType == 3) {
            talk_mores.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else if (inputType == 4) {
            talk_mores.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            // Text mode mirrors InputTextWatcher: an empty draft shows the more button, e.g. after
            // sending, while any text shows the send button instead.
            talk_edit.setVisibility(View.VISIBLE);
            talk_input.setVisibility(View.GONE);
            talk_tovoice.setImageResource(R.mipmap.talk_tovioce);
            if (TextUtils.isEmpty(talk_edit.getText())) {
                talk_tomore.setVisibility(View.VISIBLE);
                talk_send.setVisibility(View.GONE);
            } else {
                talk_tomore.setVisibility(View.GONE);
                talk_send.setVisibility(View.VISIBLE);
            }
            talk_edit.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first hides the keyboard, so switching panels never leaves the keyboard over
        // them.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.titlebar_right://右
                // Builds a two-item drop-down; position 0 opens user settings in single chat or
                // team info otherwise, and any other position asks to clear history.
                ArrayList<BaseBean> lists = new ArrayList<>();
                BaseBean baseBean = new BaseBean();
                baseBean.name = "设置";
                BaseBean baseBean1 = new BaseBean();
                baseBean1.name = "清空聊天记录";
                lists.add(baseBean);
                lists.add(baseBean1);
                ListView listView = new ListView(this);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PopupUtil.closePopup();
                        if (position == 0) {
                            if (chatType == 1) {
                                showLog("单聊跳转");
                                startActivityForResult(new Intent(TalkActivity.this, UserSetActivity.class)
                                        .putExtra("id", toChatUsername), 1234);
                            } else {
                                showLog("群聊跳转");
                                startActivityForResult(new Intent(TalkActivity.this, TeamInfoActivity.class)
                                        .putExtra("fromGroup", true)
                                        .putExtra("group_id", toChatUsername), 1234);
                            }
                        } else {
                            emptyHistory();
                        }
                    }
                });
                listView.setAdapter(new SpinnerAdapter(this, lists));
                PopupUtil.showViewDropDown(TalkActivity.this, listView, titlebar_right);
                break;
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_mark:
                if (state == 1) {//最基本的
                    // When state is 1, a stranger relation, the mark button sends a friend request
                    // through the presenter's delete call; its success lands in deleteSuccess,
                    // which re-fetches the relation so the badge updates.
                    presenter.delete("https://api.chatapp.example/api/friends/index/add_friend", toChatUsername);
                } else {//点击备注：
                    // Otherwise the mark button opens EditActivity to set a remark for this user.
                    startActivityForResult(new Intent(TalkActivity.this, EditActivity.class)
                            .putExtra("id", toChatUsername)
                            .putExtra("title", CsUtil.getString(R.string.userinfo_mark))
                            .putExtra("hang", 3)
                            .putExtra("count", 200), 1234);
                }
                break;
            case R.id.talk_emoji:
                if (inputType != 2) {
                    inputType = 2;
                    showView();
                }
                break;
            case R.id.talk_input:
                if (inputType != 0) {
                    inputType = 0;
                    showView();
                }
                break;
            case R.id.talk_send:
                // Blank drafts are ignored; clearing the edit afterwards fires InputTextWatcher,
                // which swaps the send button back to the more button.
                String view = talk_edit.getText().toString();
                if (!TextUtils.isEmpty(view)) {
                    sendTextMessage(view);
                    talk_edit.setText("");
                }
                break;
            case R.id.talk_tomore:
                if (inputType != 3) {
                    inputType = 3;
                    showView();
                }
                break;
            case R.id.talk_tovoice:
                // Toggles between voice mode and text mode; from the emoji or more panels it
                // always goes to voice.
                if (inputType != 1) {
                    inputType = 1;
                } else {
                    inputType = 0;
                }
                showView();
                break;
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            String username = null;
            // 群组消息
            if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
                username = message.getTo();
            } else {
                // 单聊消息
                username = message.getFrom();
            }

            // 如果是当前会话的消息，刷新聊天页面
            if (username.equals(toChatUsername) || message.getTo().equals(toChatUsername) || message.conversationId().equals(toChatUsername)) {
                talk_list.refreshSelectLast();
                conversation.markMessageAsRead(message.getMsgId());
            }
            //判断消息提示
            if (!SharedpUtil.getBoolean(KeyBean.user_notification, true))
                continue;
            //获取到从系统设置过来已经提示的用户集合
            String user_noring = SharedpUtil.getString(KeyBean.user_noring, "");
            String from = message.getFrom();
            String to = message.getTo();
            message.getType();
            if (TextUtils.isEmpty(user_noring) || (!user_noring.contains(from) && !user_noring.contains(to))) {//提示消息
                DemoHelper.getInstance().getNotifier().vibrateAndPlayTone(message);
            }
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> msgs) {
        for (final EMMessage message : msgs) {
            final EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.getBody();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ACTION_TYPING_BEGIN.equals(cmdMsgBody.action())) {//显示正在输入
                        if (message.getFrom().equals(toChatUsername))
                            titlebar_text.setText("正在输入...");
                    } else if (ACTION_TYPING_END.equals(cmdMsgBody.action())) {//隐藏
                        if (message.getFrom().equals(toChatUsername))
                            titlebar_text.setText(toChatUsername);
                    }
                }
            });
        }
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
        if (isMessageListInited) {
            talk_list.refresh();
        }
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
        if (isMessageListInited) {
            talk_list.refresh();
        }
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
        if (isMessageListInited) {
            talk_list.refresh();
        }
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
        if (isMessageListInited) {
            talk_list.refresh();
        }
    }

    @Override
    public void getUserSetSuccess(JSONObject jsonObject) {
        String relative = jsonObject.optString("friend_rel");
        //0是陌生联系人 1是陌生人加关注 2是相互关注
        if ("0".equals(relative)) {//是否相互关注
            titlebar_leftt.setText("陌生");
            titlebar_mark.setText("加单");
            state = 1;
            titlebar_leftt.setVisibility(View.VISIBLE);
        } else if ("1".equals(relative)) {
            titlebar_leftt.setText("单向");
            state = 0;
            titlebar_mark.setText("备注");
            titlebar_leftt.setVisibility(View.VISIBLE);
        } else {
            titlebar_leftt.setText("双向");
            state = 0;
            titlebar_mark.setText("备注");
            titlebar_leftt.setVisibility(View.VISIBLE);
        }
        // The two special accounts never show the mark button, relation badge or settings menu,
        // and their titles are forced to fixed text.
        if ("admin".equals(toChatUsername) || "gxxyh_admin".equals(toChatUsername)) {
            titlebar_mark.setVisibility(View.GONE);
            titlebar_leftt.setVisibility(View.GONE);
            titlebar_right.setVisibility(View.GONE);
            if ("admin".equals(toChatUsername))
                titlebar_text.setText("系统通知");
            if ("gxxyh_admin".equals(toChatUsername))
                titlebar_text.setText("香蕉头");
        } else {
            titlebar_mark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void sendGiftSuccess(String id, String url, int CODE, String name, JSONObject optJSONObject) {
        if (CODE == 10004) {
            showYesNo("账户礼品币不足", "请购买礼品币", "确定", new BaseActivity.OnDialogClickListener() {
                @Override
                public void onDialogClick(boolean isYes) {
                    if (isYes)
                        startActivity(new Intent(TalkActivity.this, PayActivity.class));
                }
            });
        } else {//发送礼物返回
            sendGiftMessage(id, url, name);
        }
    }

    @Override
    public void deleteSuccess() {
        presenter.getUserSet(toChatUsername);
    }

    //聊天室
    protected void onChatRoomViewCreation() {
        // The join runs asynchronously with a loading dialog; on success the UI work is posted to
        // the main thread and skipped if the screen is finishing or the returned room id does not
        // match.
        showLoading("正在加入...");
        EMClient.getInstance().chatroomManager().joinChatRoom(toChatUsername, new EMValueCallBack<EMChatRoom>() {

            @Override
            public void onSuccess(final EMChatRoom value) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!TalkActivity.this.isFinishing() && toChatUsername.equals(value.getId())) {
                            closeDialog();
                            // Falls back to the raw room id as the title when the room manager has
                            // no cached room object.
                            EMChatRoom room = EMClient.getInstance().chatroomManager().getChatRoom(toChatUsername);
                            if (room != null) {
                                titlebar_text.setText(room.getName());
                            } else {
                                titlebar_text.setText(toChatUsername);
                            }
                            onConversationInit();
                            onMessageListInit();
                        }
                    }

                });
            }

            @Override
            public void onError(final int error, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeDialog();
                    }
                });
                finish();
            }
        });
    }

    /**
     * False until onMessageListInit finishes; every refresh path checks it so nothing touches the
     * list before init.
     */
    private boolean isMessageListInited;

    protected void onConversationInit() {
        // Passing true creates the conversation if it does not exist yet; all its messages are
        // then marked read.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType),
                true);
        //创建完当前conversation即将该对话标为已读
        conversation.markAllMessagesAsRead();
        final List<EMMessage> msgs = conversation.getAllMessages();
        int msgCount = msgs != null ? msgs.size() : 0;
        // Tops up memory to one page: with 5 messages in memory and 100 stored, it loads 15 older
        // than the oldest in memory to reach 20; with none in memory the start id stays null.
        if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
            String msgId = null;
            if (msgs != null && msgs.size() > 0) {
                msgId = msgs.get(0).getMsgId();
            }
            //获取数据库中的所有消息
            conversation.loadMoreMsgFromDB(msgId, pagesize - msgCount);
        }
    }

    protected void onMessageListInit() {
        // The flag is set last so that status callbacks arriving during setup do not refresh a
        // list that is not ready.
        talk_list.init(toChatUsername, chatType, null);
        setListItemClickListener();
        isMessageListInited = true;
    }

    protected void setListItemClickListener() {
        // Click handling for message rows: avatars open user info, failed sends can be resent,
        // share bubbles open their detail, and in-progress messages get the status callback.
        talk_list.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {

            @Override
            public void onUserAvatarClick(String username, String userId) {
                // Special accounts have no profile page, so their avatars do nothing; the same id
                // is passed for both arguments of UserInfoActivity.open.
                if (!"admin".equals(username) && !"gxxyh_admin".equals(username)) {
                    UserInfoActivity.open(TalkActivity.this, userId, userId);
                }
            }

            @Override
            public void onUserAvatarLongClick(String username) {
            }

            @Override
            public boolean onResendClick(final EMMessage message) {
                // Resending asks for confirmation first; on confirm the status is reset to CREATE
                // so the SDK treats it as new, then it goes through sendMessage like any outgoing
                // message.
                new EaseAlertDialog(activityInstance, R.string.resend, R.string.confirm_resend, null,
                        new EaseAlertDialog.AlertDialogUser() {

                            @Override
                            public void onResult(boolean confirmed, Bundle bundle) {
                                if (!confirmed) {
                                    return;
                                }
                                //设置未发送状态
                                message.setStatus(EMMessage.Status.CREATE);
                                sendMessage(message);
                            }
                        }, true).show();
                return true;
            }

            @Override
            public boolean onBubbleClick(EMMessage message) {
                // Only messages carrying the em_is_quan flag react; the share id stored by
                // sendQuanMessage opens QuanDetailActivity, while the content and source
                // attributes are read but not passed on.
                if (message.getBooleanAttribute("em_is_quan", false)) {
                    String quaId = message.getStringAttribute("em_is_quan_id", "");
                    String content = message.getStringAttribute("em_is_quan_content", "");
                    String from = message.getStringAttribute("em_is_quan_from", "");
                    QuanDetailActivity.open(TalkActivity.this, quaId, false, false, "聊天页面");
                }
                return false;
            }

            @Override
            public void onBubbleLongClick(EMMessage message) {
            }

            @Override
            public void onUserAvatarClick(String userId) {

            }

            @Override
            public void onMessageInProgress(final EMMessage message) {
                //设置消息状态回调
                message.setMessageStatusCallback(messageStatusCallback);
            }
        });
    }

    /**
     * Currently just loads one page of older history.
     */
    protected void refresh() {
        //刷新列表
        loadMoreLocalMessage();
    }

    private void loadMoreLocalMessage() {
        // Pages only when the list is scrolled to its first row, no load is running and older data
        // may exist; otherwise it shows the no-more toast.
        if (listView.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
            List<EMMessage> messages = null;
            try {
                // Loads pagesize messages older than the oldest one in memory, or starting from an
                // empty id when memory is empty; any exception just stops the spinner.
                messages = conversation.loadMoreMsgFromDB(conversation.getAllMessages().size() == 0 ? "" : conversation.getAllMessages().get(0).getMsgId(), pagesize);
            } catch (Exception e1) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            // A full page keeps paging possible, while a short one ends it: asking for 20 and
            // getting 7 seeks the list to index 6 and clears haveMoreData.
            if (messages.size() > 0) {
                talk_list.refreshSeekTo(messages.size() - 1);
                if (messages.size() != pagesize) {
                    haveMoreData = false;
                }
            } else {
                haveMoreData = false;
            }
            isloading = false;
        } else {
            showToast("没有更多消息了");
        }
        // Reached on every path but the exception one, so the pull spinner always stops.
        swipeRefreshLayout.setRefreshing(false);
    }

    protected void sendBigExpressionMessage(String name, String identityCode) {
        // Big expressions are built by EaseCommonUtils from the emoji name and identity code and
        // then sent like any other message.
        EMMessage message = EaseCommonUtils.createExpressionMessage(toChatUsername, name, identityCode);
        sendMessage(message);
    }

    protected void sendVoiceMessage(String filePath, int length) {
        // Voice, image, location, file and text messages below are each built for toChatUsername
        // and handed to sendMessage, which fixes the chat type.
        EMMessage message = EMMessage.createVoiceSendMessage(filePath, length, toChatUsername);
        sendMessage(message);
    }

    protected void sendImageMessage(String imagePath) {
        // The false argument is createImageSendMessage's send-original-image flag.
        EMMessage message = EMMessage.createImageSendMessage(imagePath, false, toChatUsername);
        sendMessage(message);
    }

    protected void sendLocationMessage(double latitude, double longitude, String locationAddress) {
        EMMessage message = EMMessage.createLocationSendMessage(latitude, longitude, locationAddress, toChatUsername);
        sendMessage(message);
    }

    private void sendVideoMessage(String path) {
        // A failed duration probe keeps length 0 and only shows a data-error toast; the video is
        // still sent with that length if the thumbnail can be written.
        int length = 0;
        try {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            length = player.getDuration();
            player.release();
        } catch (IOException e) {
            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror), TalkActivity.this);
        }
        // Writes a JPEG thumbnail into a timestamped file before sending; a failure here only
        // prints the stack trace and nothing is sent.
        File filev = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream fos = new FileOutputStream(filev);
            Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(path, 3);
            ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            sendVideoMessage(path, filev.getAbsolutePath(), length);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        // Video length is in milliseconds as obtained from MediaPlayer.getDuration by the callers.
        EMMessage message = EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, toChatUsername);
        sendMessage(message);
    }

    protected void sendFileMessage(String filePath) {
        EMMessage message = EMMessage.createFileSendMessage(filePath, toChatUsername);
        sendMessage(message);
    }

    protected void sendTextMessage(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        sendMessage(message);
    }

    protected void sendQuanMessage(String content, String quanContent, String from) {
        // The content parameter carries the share id; the body text is fixed, and the attributes
        // set here are what onBubbleClick reads back from received messages.
        String yuan = getIntent().getStringExtra("em_shared_IMAGE");
        // The picture extra comes from the launching intent, as put there by openToSendQuan.
        EMMessage message = EMMessage.createTxtSendMessage("分享了一条动态，请点击查看", toChatUsername);
        message.setAttribute("em_is_quan", true);
        message.setAttribute("em_is_quan_id", content);
        message.setAttribute("em_is_quan_content", quanContent);
        message.setAttribute("em_shared_IMAGE", yuan);
        message.setAttribute("em_is_quan_from", from);
        sendMessage(message);
    }

    protected void sendGiftMessage(String id, String url, String name) {
        // Gift data travels as message attributes on a fixed text body, alongside whatever
        // em_shared_IMAGE extra the launching intent carried.
        String yuan = getIntent().getStringExtra("em_shared_IMAGE");
        EMMessage message = EMMessage.createTxtSendMessage("赠送了一个礼物", toChatUsername);
        message.setAttribute("em_is_gift", true);
        message.setAttribute("em_is_gift_id", id);
        message.setAttribute("em_is_gift_url", url);
        message.setAttribute("em_shared_IMAGE", yuan);
        message.setAttribute("em_is_gift_name", name);
        sendMessage(message);
    }

    /**
     * 转发消息
     *
     * @param forward_msg_id
     */
    protected void forwardMessage(String forward_msg_id) {
        // Text messages are resent as big expressions when marked as such, otherwise as plain
        // text; images resend the local original, falling back to the thumbnail path when the
        // original file is gone, and send nothing when there is no local path.
        final EMMessage forward_msg = EMClient.getInstance().chatManager().getMessage(forward_msg_id);
        EMMessage.Type type = forward_msg.getType();
        switch (type) {
            case TXT:
                // 获取消息内容，发送消息
                String content = ((EMTextMessageBody) forward_msg.getBody()).getMessage();
                // 表情消息
                if (forward_msg.getBooleanAttribute("em_is_big_expression", false)) {
                    String emoji_identity_code = forward_msg.getStringAttribute("em_expression_id", null);
                    sendBigExpressionMessage(content, emoji_identity_code);
                    break;
                }
                sendTextMessage(content);
                break;
            case IMAGE:
                EMImageMessageBody imgbody = (EMImageMessageBody) forward_msg.getBody();
                String path = imgbody.getLocalUrl();
                if (path != null) {
                    File file = new File(path);
                    if (!file.exists()) {
                        // 不存在大图发送缩略图
                        path = imgbody.thumbnailLocalPath();
                    }
                    sendImageMessage(path);

                }
            // Other message types are not forwarded.
            default:
                break;
        }

        // When the source message came from a chat room, that room is left after forwarding.
        if (forward_msg.getChatType() == EMMessage.ChatType.ChatRoom) {
            EMClient.getInstance().chatroomManager().leaveChatRoom(forward_msg.getTo());
        }
    }


    /**
     * send message with new Message
     *
     * @param message
     *            A EMMessage object
     */
    protected void sendMessage(EMMessage message) {
        // Null messages are ignored; single chats keep the SDK's default chat type, while groups
        // and rooms are tagged here before the send.
        if (message == null) {
            return;
        }
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == 3) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        message.setMessageStatusCallback(messageStatusCallback);
        EMClient.getInstance().chatManager().sendMessage(message);
        // In a chat room before the join, the message is still sent but the list is not scrolled
        // to it.
        if (isMessageListInited) {
            talk_list.refreshSelectLast();
        }
    }

    /**
     * 清空聊天记录
     */
    protected void emptyHistory() {
        // Clearing needs confirmation; afterwards the list is redrawn and haveMoreData is reset so
        // pull-to-refresh can page again.
        showYesNo("温馨提示", getResources().getString(R.string.Whether_to_empty_all_chats), "确定", new BaseActivity.OnDialogClickListener() {
            @Override
            public void onDialogClick(boolean isYes) {
                if (isYes) {
                    if (conversation != null)
                        conversation.clearAllMessages();
                    talk_list.refresh();
                    haveMoreData = true;
                }
            }
        });
    }

    /**
     * 1 makes the mark button send a friend request, 0 makes it open the remark editor;
     * getUserSetSuccess sets it for single chats.
     */
    private int state = 1;

    /**
     * Both events only act when the group id matches this screen, run on the UI thread, and finish
     * through activityInstance only if it is not already finishing.
     */
    class GroupListener extends EaseGroupListener {

        @Override
        public void onUserRemoved(final String groupId, String groupName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toChatUsername.equals(groupId)) {
                        showToast("您被移出群聊");
                        if (activityInstance != null && !activityInstance.isFinishing()) {
                            activityInstance.finish();
                        }
                    }
                }
            });
        }

        @Override
        public void onGroupDestroyed(final String groupId, String groupName) {
            // 群组解散正好在此页面，提示群组被解散，并finish此页面
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toChatUsername.equals(groupId)) {
                        showToast("当前群组已经被解散");
                        if (activityInstance != null && !activityInstance.isFinishing()) {
                            activityInstance.finish();
                        }
                    }
                }
            });
        }


    }

    /**
     * Room destruction always closes a matching screen; removal closes it only for reason 0 and
     * merely toasts for other reasons.
     */
    class ChatRoomListener extends EaseChatRoomListener {

        @Override
        public void onChatRoomDestroyed(String roomId, String roomName) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (roomId.equals(toChatUsername)) {
                        showToast("当前聊天室已经被解散");
                        if (activityInstance != null && !activityInstance.isFinishing()) {
                            activityInstance.finish();
                        }
                    }
                }
            });
        }

        @Override
        public void onRemovedFromChatRoom(int reason, final String roomId, String roomName, String participant) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (roomId.equals(toChatUsername)) {
                        if (reason == 0) {
                            showToast("正在退出聊天室");
                            if (activityInstance != null && !activityInstance.isFinishing()) {
                                activityInstance.finish();
                            }
                        } else {
                            showToast("您被强制下线");
                        }
                    }
                }
            });

        }

        @Override
        public void onMemberJoined(final String roomId, final String participant) {
            // The room id is checked before posting, so join and exit toasts appear only for this
            // room.
            if (roomId.equals(toChatUsername)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(participant + "加入聊天室");
                    }
                });
            }
        }

        @Override
        public void onMemberExited(final String roomId, String roomName, final String participant) {
            if (roomId.equals(toChatUsername)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(participant + "退出聊天室");
                    }
                });
            }
        }
    }

    /**
     * 通用EditTextView监听
     */
    public class InputTextWatcher extends EmojiTextWatcher {

        /**
         * The base EmojiTextWatcher receives the edit text it watches.
         */
        public InputTextWatcher(EditText editText) {
            super(editText);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                talk_tomore.setVisibility(View.GONE);
                talk_send.setVisibility(View.VISIBLE);
            } else {
                talk_tomore.setVisibility(View.VISIBLE);
                talk_send.setVisibility(View.GONE);
            }
            Spannable text = EaseSmileUtils.getSmiledText(TalkActivity.this, s.toString());
            talk_input.setText(text);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Binds either the fixed action entries (mode 3) or the gift catalogue (any other mode),
     * reading inputType each time, so showView and the gift entry call notifyDataSetChanged after
     * changing it.
     */
    public class MoreAdapter extends RecyclerView.Adapter<MoreHolder> {

        @Override
        public MoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_list, parent, false);
            MoreHolder holder = new MoreHolder(viewType, itemView);
            return holder;
        }

        @Override
        public int getItemCount() {
            // Mode 3 shows 3 entries in single chat and 2 elsewhere, dropping the trailing gift
            // entry; other modes show one item per gift.
            if (inputType == 3) {
                if (chatType == 1)
                    return images.length;
                else
                    return images.length - 1;
            } else {
                return gifts.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only type 0 exists, which is the type MoreHolder looks up views for.
            return 0;
        }

        @Override
        public void onBindViewHolder(final MoreHolder holder, final int position) {
            // The name line is hidden by default and only shown for gift items, since holders are
            // reused between modes.
            holder.name_text.setVisibility(View.GONE);
            if (inputType == 3) {
                holder.table_image.setImageResource(images[position]);
                holder.table_text.setText(dess[position]);
                // Position 0 opens the camera, 1 the album for a single picture after clearing
                // selectList, and 2 switches the grid to gift mode in place; both launches use
                // request code 1234, and results return through onActivityResult's 3001 and 3002
                // codes.
                holder.itemClick.setOnClickListener(new View.OnClickListener() {//0拍照、1照片、2礼物
                    @Override
                    public void onClick(View v) {
                        switch (position) {
                            case 1://相册
                                CSPhotoActivity.selectList.clear();
                                startActivityForResult(new Intent(TalkActivity.this, CSPhotoActivity.class)
                                        .putExtra("type", 1)
                                        .putExtra("action", 2)
                                        .putExtra("max", 1), 1234);
                                break;
                            case 2://礼物
                                if (inputType != 4) {
                                    inputType = 4;
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            case 3:
                                break;
                            default://拍照
                                startActivityForResult(new Intent(TalkActivity.this, CSPhotoActivity.class)
                                        .putExtra("type", 1)
                                        .putExtra("action", 1), 1234);
                        }
                    }
                });
                GlideUtils.setDrawableEvery(0, holder.table_text, 3);
            } else {
                holder.name_text.setVisibility(View.VISIBLE);
                final JSONObject object = gifts.get(position);
                final String id = object.optString("id");
                final String name = object.optString("name");
                // The price is truncated to an int before display, e.g. 12.8 becomes "12"; a
                // missing price gives NaN, which the cast turns into 0.
                String money = (int) object.optDouble("price") + "礼品币";
                holder.table_text.setText(money);
                holder.name_text.setText(name);
                GlideUtils.setGlide(object.optString("cover_img"), holder.table_image);
                holder.itemClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The presenter performs the gift request, and its reply arrives in
                        // sendGiftSuccess, which sends the chat message or asks the user to buy
                        // coins.
                        presenter.sendGift(toChatUsername, id, object.optString("cover_img"), name);
                    }
                });
            }

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

    }

    /**
     * Holds the views of one grid item; the image, text and name views are only looked up for view
     * type 0.
     */
    public class MoreHolder extends RecyclerView.ViewHolder {

        LinearLayout itemClick;
        ImageView table_image;
        TextView table_text;
        TextView name_text;
        LinearLayout main_ll1;
        LinearLayout main_ll2;
        LinearLayout main_ll3;

        public MoreHolder(int type, View item) {
            super(item);
            getholder(type, item);
        }

        public void getholder(int type, View view) {
            // The click target is looked up for every type, while the other views only for type 0,
            // the one type the adapter returns.
            itemClick = (LinearLayout) view.findViewById(R.id.itemClick);
            if (type == 0) {
                table_image = (ImageView) view.findViewById(R.id.table_image);
                table_text = (TextView) view.findViewById(R.id.table_text);
                name_text = (TextView) view.findViewById(R.id.name_text);
            }
        }
    }

}
