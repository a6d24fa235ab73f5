/*
 * Binds one Hyphenate conversation to a ListView through an inner BaseAdapter. init fetches the
 * conversation and attaches the adapter; once it has run, each refresh posts to the main thread,
 * swaps the adapter's list for the conversation's current messages and may scroll. getView lays
 * out each recycled row, reading the shared showUserNick and itemClickListener at bind time, and
 * hands the content to bindContent, which picks an optional picture and an optional line of text
 * for each message type. Bubble taps go to the listener first and fall back to openBubble.
 */
package com.eldero.hyphenate.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.hyphenate.domain.EaseEmojicon;
import com.eldero.hyphenate.domain.EmojiconExampleGroupData;
import com.eldero.hyphenate.utils.EaseCommonUtils;
import com.eldero.hyphenate.utils.EaseSmileUtils;
import com.eldero.hyphenate.widget.chatrow.EaseChatRowVoicePlayer;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.ClickImage;
import com.eldero.sunred.activities.VideoUrlActivity;
import com.eldero.sunred.utils.GlideUtils;
import com.eldero.sunred.utils.InfoUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The messages of one conversation, oldest at the top, in a list inside a pull-to-refresh (the
 * screen loads older messages on the pull). Each row shows the time when it is five minutes or
 * more after the row above, the sender's avatar (and, if asked, nickname), the content and, for
 * the user's own messages, the sending progress or the resend mark. The refresh methods may be
 * called from any thread: they do their work on the main thread.
 */
public class EaseChatMessageList extends RelativeLayout {

    /**
     * Row events passed out to the screen; the list calls them only while a listener is set, and a
     * later setItemClickListener replaces the earlier one.
     */
    public interface MessageListItemClickListener {
        /**
         * The avatar of a received message was tapped.
         */
        void onUserAvatarClick(String username, String userId);

        /**
         * A long press on any avatar, the user's own or a received one; the list consumes the
         * press either way.
         */
        void onUserAvatarLongClick(String username);

        /**
         * The resend mark of a failed message was tapped.
         */
        boolean onResendClick(EMMessage message);

        /**
         * A bubble was tapped; answering false lets the list handle it too (play a voice, open
         * an image or video).
         */
        boolean onBubbleClick(EMMessage message);

        /**
         * A long press on any bubble; the press is consumed, so no tap follows it.
         */
        void onBubbleLongClick(EMMessage message);

        /**
         * The user's own avatar was tapped.
         */
        void onUserAvatarClick(String userId);

        /**
         * A row shows one of the user's messages that is still being sent.
         */
        void onMessageInProgress(EMMessage message);
    }

    /**
     * 300000 ms. Example: rows at t and t + 299000 share one time label; a row at t + 300000 or
     * later gets its own.
     */
    private static final long TIME_GAP = 5 * 60 * 1000;

    private final ListView listView;
    private final SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts with an empty list, so the ListView shows nothing until the first posted refresh
     * fills it.
     */
    private final MessageAdapter adapter = new MessageAdapter();
    /**
     * Null until init; show() leaves the list untouched while it is null, so refreshes made before
     * init do nothing.
     */
    private EMConversation conversation;
    private boolean showUserNick;
    private MessageListItemClickListener itemClickListener;

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ease_chat_message_list, this);
        swipeRefreshLayout = findViewById(R.id.ease_chat_swipe);
        listView = findViewById(R.id.ease_chat_list);
    }

    /**
     * Shows the conversation with toChatUsername (chatType 1 one-to-one, 2 group, 3 chat room),
     * made if it does not exist yet, scrolled to its newest message. The third argument, a custom
     * row maker, is not used: the caller passes null.
     */
    public void init(String toChatUsername, int chatType, Object customChatRowProvider) {
        // getConversationType maps 1 to one-to-one and 2 to group; 3, and any other code, gives a
        // chat room.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                EaseCommonUtils.getConversationType(chatType), true);
        listView.setAdapter(adapter);
        refreshSelectLast();
    }

    /**
     * Whether received messages show their sender's nickname (group chats).
     */
    public void setShowUserNick(boolean showUserNick) {
        // Read each time a row is bound, so rows already on screen change only after the next
        // refresh or scroll.
        this.showUserNick = showUserNick;
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Shows the conversation's loaded messages again.
     */
    public void refresh() {
        show(-1, false);
    }

    /**
     * Shows them again and scrolls to the newest.
     */
    public void refreshSelectLast() {
        show(-1, true);
    }

    /**
     * Shows them again and scrolls to this row (after older messages were put on top).
     */
    public void refreshSeekTo(int position) {
        show(position, false);
    }

    /**
     * Always posts, even from the main thread, so the reload runs after the current work; the
     * messages are read when the task runs, not when it was posted.
     */
    private void show(final int position, final boolean last) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (conversation == null) {
                    return;
                }
                // Replaces the adapter's list with the conversation's current one and redraws the
                // visible rows from it.
                adapter.messages = conversation.getAllMessages();
                adapter.notifyDataSetChanged();
                if (last) {
                    listView.setSelection(adapter.getCount() - 1);
                } else if (position >= 0) {
                    listView.setSelection(position);
                }
            }
        });
    }

    /**
     * Serves the current message list to the ListView; row views are recycled, so getView sets
     * every view's state on each bind, both the shown and the hidden case.
     */
    private class MessageAdapter extends BaseAdapter {

        List<EMMessage> messages = new ArrayList<>();

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it follows the row index rather than the message and
            // shifts when older messages are put on top.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.ease_row_message, parent, false);
            }
            final EMMessage message = getItem(position);
            final boolean send = message.direct() == EMMessage.Direct.SEND;

            TextView time = row.findViewById(R.id.ease_row_time);
            // Row 0 always shows its time; later rows show it only when at least TIME_GAP after
            // the message directly above.
            if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() >= TIME_GAP) {
                time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                time.setVisibility(View.VISIBLE);
            } else {
                time.setVisibility(View.GONE);
            }

            // Sent messages use the right avatar and received ones the left; the other side is
            // made INVISIBLE, not GONE, so it still keeps its space.
            ImageView avatar = row.findViewById(send ? R.id.ease_row_avatar_right : R.id.ease_row_avatar_left);
            avatar.setVisibility(View.VISIBLE);
            row.findViewById(send ? R.id.ease_row_avatar_left : R.id.ease_row_avatar_right).setVisibility(View.INVISIBLE);
            TextView nick = row.findViewById(R.id.ease_row_nick);
            // Nicknames show only on received messages and only after setShowUserNick(true);
            // otherwise null stands in for the nickname view.
            boolean withNick = showUserNick && !send;
            nick.setVisibility(withNick ? View.VISIBLE : View.GONE);
            InfoUtils.setUserInfo(getContext(), message.getFrom(), avatar, withNick ? nick : null, true);
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The user's own avatar gets the one-argument callback; a received one
                        // gets the two-argument one with the sender id passed as both arguments.
                        if (send) {
                            itemClickListener.onUserAvatarClick(message.getFrom());
                        } else {
                            itemClickListener.onUserAvatarClick(message.getFrom(), message.getFrom());
                        }
                    }
                }
            });
            avatar.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onUserAvatarLongClick(message.getFrom());
                    }
                    // True consumes the long press, so the tap listener does not also fire.
                    return true;
                }
            });

            // Sent rows line up at the end side and received rows at the start, both in the column
            // and in the bubble line, which is also centred vertically.
            int gravity = send ? Gravity.END : Gravity.START;
            ((LinearLayout) row.findViewById(R.id.ease_row_column)).setGravity(gravity);
            ((LinearLayout) row.findViewById(R.id.ease_row_line)).setGravity(gravity | Gravity.CENTER_VERTICAL);
            ProgressBar progress = row.findViewById(R.id.ease_row_progress);
            // Progress and the resend mark appear only on the user's own messages, by send status;
            // at most one of them shows at a time.
            progress.setVisibility(send && message.status() == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
            View fail = row.findViewById(R.id.ease_row_fail);
            fail.setVisibility(send && message.status() == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
            fail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onResendClick(message);
                    }
                }
            });
            // Runs during binding, so it is called again each time this row is rebound while the
            // message is still in progress, for example on every refresh or scroll.
            if (send && message.status() == EMMessage.Status.INPROGRESS && itemClickListener != null) {
                itemClickListener.onMessageInProgress(message);
            }

            View bubble = row.findViewById(R.id.ease_row_bubble);
            bubble.setBackgroundResource(send ? R.drawable.ease_bubble_send : R.drawable.ease_bubble_receive);
            bindContent(message, (ImageView) row.findViewById(R.id.ease_row_image), (TextView) row.findViewById(R.id.ease_row_text));
            bubble.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list opens the content itself when no listener is set or the listener
                    // answers false.
                    if (itemClickListener == null || !itemClickListener.onBubbleClick(message)) {
                        openBubble(message);
                    }
                }
            });
            bubble.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onBubbleLongClick(message);
                    }
                    return true;
                }
            });
            return row;
        }
    }

    /**
     * Text with its emoji; a big expression as its image; a shared post or gift as its picture
     * and text; an image or video as its picture; a voice, location or file as a line of text.
     */
    private void bindContent(EMMessage message, ImageView image, TextView text) {
        // A picture or words left null at the end hides the matching view; each case below sets
        // only what it shows.
        String picture = null;
        CharSequence words = null;
        switch (message.getType()) {
            case TXT:
                String body = ((EMTextMessageBody) message.getBody()).getMessage();
                // A big expression is looked up by the id stored with it; an id that matches none
                // of the known ones falls back to its name in brackets.
                if (message.getBooleanAttribute(EaseCommonUtils.MESSAGE_ATTR_IS_BIG_EXPRESSION, false)) {
                    EaseEmojicon emojicon = EmojiconExampleGroupData.getEmojicon(
                            message.getStringAttribute(EaseCommonUtils.MESSAGE_ATTR_EXPRESSION_ID, ""));
                    if (emojicon != null) {
                        image.setImageResource(emojicon.getIcon());
                        image.setVisibility(View.VISIBLE);
                        text.setVisibility(View.GONE);
                        // Returns before the shared tail, so the image set here stays visible and
                        // the text hidden.
                        return;
                    }
                    words = "[" + body + "]";
                } else if (message.getBooleanAttribute("em_is_gift", false)) {
                    picture = message.getStringAttribute("em_is_gift_url", null);
                    words = body + "\n" + getContext().getString(R.string.ease_row_gift, message.getStringAttribute("em_is_gift_name", ""));
                } else if (message.getBooleanAttribute("em_is_quan", false)) {
                    picture = message.getStringAttribute("em_shared_IMAGE", null);
                    String content = message.getStringAttribute("em_is_quan_content", "");
                    words = TextUtils.isEmpty(content) ? body : body + "\n" + content;
                } else {
                    words = EaseSmileUtils.getSmiledText(getContext(), body);
                }
                break;
            case IMAGE:
                // Shows the local thumbnail; an empty path leaves the image hidden.
                picture = ((EMImageMessageBody) message.getBody()).thumbnailLocalPath();
                break;
            case VIDEO:
                EMVideoMessageBody video = (EMVideoMessageBody) message.getBody();
                picture = video.getLocalThumb();
                // Integer division drops the remainder: a duration of 15500 is shown as 15.
                words = getContext().getString(R.string.ease_row_video, video.getDuration() / 1000);
                break;
            case VOICE:
                words = getContext().getString(R.string.ease_row_voice, ((EMVoiceMessageBody) message.getBody()).getLength());
                break;
            case LOCATION:
                words = getContext().getString(R.string.ease_row_location, ((EMLocationMessageBody) message.getBody()).getAddress());
                break;
            case FILE:
                // Shows only the last part of the local path, the file's name.
                words = new File(((EMNormalFileMessageBody) message.getBody()).getLocalUrl()).getName();
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(picture)) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            GlideUtils.setGlide(picture, image);
        }
        if (words == null) {
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
            text.setText(words);
        }
    }

    /**
     * What a bubble tap does when the screen leaves it to the list: play or stop a voice, show an
     * image full screen, play a video.
     */
    private void openBubble(EMMessage message) {
        switch (message.getType()) {
            case VOICE:
                EaseChatRowVoicePlayer.getInstance(getContext()).play(message);
                break;
            case IMAGE:
                ArrayList<String> pictures = new ArrayList<>();
                // Only the tapped image is passed, opened at index 0.
                pictures.add(((EMImageMessageBody) message.getBody()).getLocalUrl());
                ClickImage.openForImage(getContext(), pictures, 0, false);
                break;
            case VIDEO:
                getContext().startActivity(new Intent(getContext(), VideoUrlActivity.class)
                        .putExtra("filePath", ((EMVideoMessageBody) message.getBody()).getLocalUrl())
                        .putExtra("isUrl", false));
                break;
            default:
                break;
        }
    }
}
