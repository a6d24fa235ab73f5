package com.eldero.sunred.jobs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.hyphenate.widget.EaseChatMessageList;
import com.eldero.sunred.Jobs;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.ContactsActivity;
import com.eldero.sunred.activities.MainActivity;
import com.eldero.sunred.activities.MessageActivity;
import com.eldero.sunred.activities.NoticeDetialsActivity;
import com.eldero.sunred.activities.SearchActivity;
import com.eldero.sunred.activities.TalkActivity;
import com.eldero.sunred.activities.UserInfoActivity;
import com.eldero.sunred.activities.UserSetActivity;
import com.eldero.sunred.app.CSApplication;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.fragments.FriendFragment;
import com.eldero.sunred.server.GroupApi;
import com.eldero.sunred.server.Store;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static com.eldero.sunred.jobs.FriendsTest.befriend;
import static com.eldero.sunred.jobs.FriendsTest.friendTab;
import static com.eldero.sunred.jobs.FriendsTest.mobile;
import static com.eldero.sunred.jobs.FriendsTest.newUser;
import static com.eldero.sunred.jobs.FriendsTest.row;
import static com.eldero.sunred.jobs.FriendsTest.start;
import static com.eldero.sunred.jobs.FriendsTest.started;
import static com.eldero.sunred.jobs.FriendsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * §2.3 chat: the chat screen, the friends tab (conversations and the friend list), searching and
 * browsing contacts, and the notices screen, through the app's screens against the API and chat
 * stand-ins. Each test makes its own users.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Rule
    public final TestRule quiet = Jobs.quiet();

    @Test
    public void chatSendsTextWithAnEmojiAndABigExpressionToAFriend() throws Exception {
        String me = newUser("聊友甲");
        String friend = newUser("聊友乙");
        befriend(me, friend);
        Jobs.login(mobile(me));
        TalkActivity talk = chat(friend);
        TextView relation = talk.findViewById(R.id.titlebar_leftt);
        Jobs.await("relation", () -> "双向".equals(relation.getText().toString()));
        assertEquals("备注", ((TextView) talk.findViewById(R.id.titlebar_mark)).getText().toString());

        talk.findViewById(R.id.talk_emoji).performClick();
        GridView emojis = talk.findViewById(R.id.ease_emoji_grid);
        emojis.performItemClick(null, 4, 4);                               // [爱心]
        talk.findViewById(R.id.talk_input).performClick();
        EditText edit = talk.findViewById(R.id.talk_edit);
        edit.append("早上好");
        talk.findViewById(R.id.talk_send).performClick();
        Jobs.settle();
        EMMessage text = conversation(friend).getLastMessage();
        assertEquals("[爱心]早上好", ((EMTextMessageBody) text.getBody()).getMessage());
        assertEquals(EMMessage.Status.SUCCESS, text.status());
        assertEquals("", edit.getText().toString());

        talk.findViewById(R.id.talk_emoji).performClick();
        ((ViewGroup) talk.findViewById(R.id.ease_emoji_tabs)).getChildAt(1).performClick();
        emojis.performItemClick(null, 0, 0);
        Jobs.settle();
        EMMessage big = conversation(friend).getLastMessage();
        assertTrue(big.getBooleanAttribute("em_is_big_expression", false));
        assertEquals(2, conversation(friend).getAllMsgCount());
    }

    @Test
    public void aStrangersChatOffersToFollowThem() throws Exception {
        String me = newUser("陌友甲");
        String stranger = newUser("陌友乙");
        Jobs.login(mobile(me));
        TalkActivity talk = chat(stranger);
        TextView relation = talk.findViewById(R.id.titlebar_leftt);
        TextView mark = talk.findViewById(R.id.titlebar_mark);
        Jobs.await("relation", () -> "陌生".equals(relation.getText().toString()));
        assertEquals("加单", mark.getText().toString());
        mark.performClick();
        Jobs.await("followed", () -> "单向".equals(relation.getText().toString()));
        assertEquals("备注", mark.getText().toString());
        assertEquals("1", Jobs.server().store.friendType(me, stranger));
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        String me = newUser("空友甲");
        String friend = newUser("空友乙");
        Jobs.login(mobile(me));
        TalkActivity talk = chat(friend);
        ((EditText) talk.findViewById(R.id.talk_edit)).setText("");
        talk.findViewById(R.id.talk_send).performClick();
        Jobs.settle();
        assertEquals(0, conversation(friend).getAllMsgCount());
    }

    @Test
    public void aVoiceThatCapturedNothingAsksForTheMicrophoneAndIsNotSent() throws Exception {
        String me = newUser("录友甲");
        String friend = newUser("录友乙");
        befriend(me, friend);
        Jobs.login(mobile(me));
        TalkActivity talk = chat(friend);
        talk.findViewById(R.id.talk_tovoice).performClick();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(talk.findViewById(R.id.talk_voice));                          // the device's recorder writes nothing
        assertEquals("录音失败，请检查录音权限", ShadowToast.getTextOfLatestToast());
        Jobs.settle();
        assertEquals(0, conversation(friend).getAllMsgCount());
    }

    @Test
    public void chatMenuClearsTheHistoryAfterConfirmingAndOpensTheSettings() throws Exception {
        String me = newUser("清友甲");
        String friend = newUser("清友乙");
        befriend(me, friend);
        Jobs.login(mobile(me));
        TalkActivity talk = chat(friend);
        ((EditText) talk.findViewById(R.id.talk_edit)).setText("今天降温了");
        talk.findViewById(R.id.talk_send).performClick();
        Jobs.settle();
        assertEquals(1, conversation(friend).getAllMsgCount());

        talk.findViewById(R.id.titlebar_right).performClick();
        menu().performItemClick(null, 1, 1);                              // 清空聊天记录
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(FriendsTest.texts(confirm.getWindow().getDecorView()).contains("是否清空所有聊天记录？"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.settle();
        assertEquals(0, conversation(friend).getAllMsgCount());
        assertEquals(0, ((EaseChatMessageList) talk.findViewById(R.id.talk_list)).getListView().getCount());

        talk.findViewById(R.id.titlebar_right).performClick();
        menu().performItemClick(null, 0, 0);                              // 设置
        assertEquals(friend, started(talk, UserSetActivity.class).getStringExtra("id"));
    }

    @Test
    public void friendsTabListsConversationsAndDeletesOne() throws Exception {
        String me = newUser("会友甲");
        String friend = newUser("会友乙");
        befriend(me, friend);
        Jobs.login(mobile(me));
        Jobs.await("chat sign-in", () -> me.equals(EMClient.getInstance().getCurrentUser()));
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("明天一起去公园", friend));
        MainActivity main = start();
        FriendFragment tab = friendTab(main);
        RecyclerView list = tab.getView().findViewById(R.id.chat_recycler);
        Jobs.await("one conversation", () -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        Jobs.await("peer name", () -> "会友乙".equals(((TextView) row.findViewById(R.id.chat_name)).getText().toString()));
        assertEquals("明天一起去公园", ((TextView) row.findViewById(R.id.chat_message)).getText().toString());
        tap(row.findViewById(R.id.delete_scroll));
        assertEquals(friend, started(main, TalkActivity.class).getStringExtra("userId"));

        row.findViewById(R.id.delete_delete).performClick();
        Jobs.settle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(EMClient.getInstance().chatManager().getAllConversations().get(friend));
    }

    @Test
    public void aPinnedConversationStaysAboveNewerOnes() throws Exception {
        String me = newUser("顶友甲");
        String older = newUser("顶友乙");
        String newer = newUser("顶友丙");
        Jobs.login(mobile(me));
        Jobs.await("chat sign-in", () -> me.equals(EMClient.getInstance().getCurrentUser()));
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("早", older));
        Thread.sleep(5);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("晚", newer));
        UserSetActivity set = Jobs.open(UserSetActivity.class, new Intent().putExtra("id", older));
        set.findViewById(R.id.set_top).performClick();
        assertTrue(set.findViewById(R.id.set_top).isSelected());

        RecyclerView list = friendTab(start()).getView().findViewById(R.id.chat_recycler);
        Jobs.await("two conversations", () -> list.getAdapter().getItemCount() == 2);
        Jobs.await("pinned first", () -> "顶友乙".equals(((TextView) row(list, 0).findViewById(R.id.chat_name)).getText().toString()));
        assertEquals("顶友丙", ((TextView) row(list, 1).findViewById(R.id.chat_name)).getText().toString());
    }

    @Test
    public void friendsTabShowsFriendsBySectionAndOpensAChat() throws Exception {
        String me = newUser("列友甲");
        String both = newUser("列友乙");
        String single = newUser("列友丙");
        befriend(me, both);
        Jobs.server().store.follow(me, single);
        KeyBean.setHxId("admin");                                          // a system notice waits for me
        KeyBean.setHxPass("admin");
        CSApplication.login();
        Jobs.await("admin sign-in", () -> "admin".equals(EMClient.getInstance().getCurrentUser()));
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("欢迎", me));
        Jobs.login(mobile(me));
        MainActivity main = start();
        View tab = friendTab(main).getView();
        tab.findViewById(R.id.chat_2).performClick();
        RecyclerView list = tab.findViewById(R.id.chat_recycler);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("双向好友", title(row(list, 3)));
        row(list, 3).findViewById(R.id.itemClick).performClick();         // opens the mutual section
        Jobs.await("mutual friend", () -> list.getAdapter().getItemCount() == 6 && "列友乙".equals(title(row(list, 4))));
        assertEquals("单向好友", title(row(list, 5)));
        row(list, 5).findViewById(R.id.itemClick).performClick();         // opens the one-way section
        Jobs.await("one-way friend", () -> list.getAdapter().getItemCount() == 7 && "列友丙".equals(title(row(list, 6))));

        row(list, 4).findViewById(R.id.itemClick).performClick();
        Intent next = started(main, TalkActivity.class);
        assertEquals(both, next.getStringExtra("userId"));
        assertEquals(1, next.getIntExtra("chatType", 0));
        assertEquals("消息", title(row(list, 0)));
        TextView unread = row(list, 0).findViewById(R.id.friend_point);
        Jobs.await("unread notice", () -> unread.isShown() && "1".equals(unread.getText().toString()));
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row(list, 0)), 3);  // its view reused for a header
        assertEquals(View.INVISIBLE, unread.getVisibility());
        list.getAdapter().notifyDataSetChanged();
        row(list, 0).findViewById(R.id.itemClick).performClick();
        started(main, MessageActivity.class);
    }

    @Test
    public void searchFindsAContactByNameAndOpensTheChat() throws Exception {
        String me = newUser("搜友甲");
        String both = newUser("搜友乙");
        String single = newUser("搜友丙");
        befriend(me, both);
        Jobs.server().store.follow(me, single);
        Map<String, Object> group = Jobs.server().store.insert("groups", Store.map("type", "1", "uid", me,
                "name", "搜友书画社", "cover_img", "", "city", "9", "area", "", "tags_ids", "", "pics", "",
                "members", new ArrayList<>(Arrays.asList(me)), "add_time", Store.now()));
        group.put("group_id", Store.str(group.get("id")));
        GroupApi.toChat(group);
        Jobs.login(mobile(me));
        SearchActivity search = Jobs.open(SearchActivity.class, null);
        Jobs.settle();
        EditText keyword = search.findViewById(R.id.list_edit);
        RecyclerView list = search.findViewById(R.id.list_recycler);
        keyword.setText("搜友");
        search.findViewById(R.id.titlebar_right).performClick();
        Jobs.await("all found", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("群组", ((TextView) row(list, 0).findViewById(R.id.friend_top)).getText().toString());
        assertEquals("双向好友", ((TextView) row(list, 1).findViewById(R.id.friend_top)).getText().toString());
        assertEquals("单向好友", ((TextView) row(list, 2).findViewById(R.id.friend_top)).getText().toString());
        Jobs.await("each name under its section", () -> "搜友乙".equals(title(row(list, 1))) && "搜友丙".equals(title(row(list, 2))));
        row(list, 0).findViewById(R.id.itemClick).performClick();
        Intent groupChat = started(search, TalkActivity.class);
        assertEquals(Store.str(group.get("id")), groupChat.getStringExtra("userId"));
        assertEquals(2, groupChat.getIntExtra("chatType", 0));
        keyword.setText("丙");
        search.findViewById(R.id.titlebar_right).performClick();
        Jobs.await("one found", () -> list.getAdapter().getItemCount() == 1 && "搜友丙".equals(title(row(list, 0))));
        row(list, 0).findViewById(R.id.itemClick).performClick();
        Intent next = started(search, TalkActivity.class);
        assertEquals(single, next.getStringExtra("userId"));
        assertEquals(1, next.getIntExtra("chatType", 0));
    }

    @Test
    public void searchWithoutAKeywordAsksForOne() throws Exception {
        Jobs.login(mobile(newUser("搜友丁")));
        SearchActivity search = Jobs.open(SearchActivity.class, null);
        Jobs.settle();
        ((EditText) search.findViewById(R.id.list_edit)).setText("  ");
        search.findViewById(R.id.titlebar_right).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactsAreBrowsedByTypeAndOpenAChat() throws Exception {
        String me = newUser("通友甲");
        String both = newUser("通友乙");
        String single = newUser("通友丙");
        befriend(me, both);
        Jobs.server().store.follow(me, single);
        Jobs.login(mobile(me));
        ContactsActivity contacts = Jobs.open(ContactsActivity.class, new Intent().putExtra("index", 0));
        RecyclerView list = contacts.findViewById(R.id.list_recycler);
        Jobs.await("one-way friends", () -> list.getAdapter().getItemCount() == 1 && "通友丙".equals(title(row(list, 0))));
        ((TabLayout) contacts.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Jobs.await("mutual friends", () -> "通友乙".equals(title(row(list, 0))));
        assertEquals(1, list.getAdapter().getItemCount());
        ((TabLayout) contacts.findViewById(R.id.tabLayout)).getTabAt(3).select();
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.list_empty).getVisibility());
        ((TabLayout) contacts.findViewById(R.id.tabLayout)).getTabAt(1).select();
        row(list, 0).findViewById(R.id.itemClick).performClick();
        assertEquals(both, started(contacts, TalkActivity.class).getStringExtra("userId"));
    }

    @Test
    public void noticesShowAndAFriendRequestIsAccepted() throws Exception {
        String me = newUser("知友甲");
        String asker = newUser("知友乙");
        Store st = Jobs.server().store;
        st.insert("notices", Store.map("type", "0", "uid", "0", "rev_uid", me, "group_id", "",
                "content", "欢迎加入桑榆红", "status", "0", "create_time", Store.now() - 60));
        st.follow(asker, me);
        Map<String, Object> request = st.insert("notices", Store.map("type", "1", "uid", asker, "rev_uid", me,
                "group_id", "", "content", "知友乙请求添加您为好友", "status", "0"));
        Jobs.login(mobile(me));
        MessageActivity messages = Jobs.open(MessageActivity.class, null);
        RecyclerView list = messages.findViewById(R.id.list_recycler);
        Jobs.await("two notices", () -> list.getAdapter().getItemCount() == 2);
        View ask = row(list, 0);
        Jobs.await("asker name", () -> "知友乙".equals(((TextView) ask.findViewById(R.id.list_title)).getText().toString()));
        assertEquals("知友乙请求添加您为好友", ((TextView) ask.findViewById(R.id.list_des)).getText().toString());
        ask.findViewById(R.id.list_choose).performClick();
        Jobs.await("accepted", () -> "已同意".equals(((TextView) row(list, 0).findViewById(R.id.list_time)).getText().toString()));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.list_time).getVisibility());
        assertEquals("1", Store.str(request.get("status")));
        assertEquals("2", st.friendType(me, asker));

        View notice = row(list, 1);
        assertEquals("欢迎加入桑榆红", ((TextView) notice.findViewById(R.id.list_title)).getText().toString());
        notice.findViewById(R.id.itemClick).performClick();
        assertEquals("欢迎加入桑榆红", started(messages, NoticeDetialsActivity.class).getStringExtra("msg"));

        messages.findViewById(R.id.list_clear).performClick();
        Jobs.await("cleared", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, messages.findViewById(R.id.list_empty).getVisibility());
        assertTrue(st.where("notices", "rev_uid", me).isEmpty());
    }

    @Test
    public void myOwnFriendRequestWaitsWithoutAnAcceptButton() throws Exception {
        String me = newUser("求友甲");
        String other = newUser("求友乙");
        Jobs.login(mobile(me));
        FriendsTest.start();
        UserInfoActivity info = Jobs.open(UserInfoActivity.class, new Intent().putExtra("id", other));
        TextView mark = info.findViewById(R.id.list_mark);
        Jobs.await("profile", () -> "加单".equals(mark.getText().toString()));
        mark.performClick();
        Jobs.await("requested", () -> "备注".equals(mark.getText().toString()));

        MessageActivity messages = Jobs.open(MessageActivity.class, null);
        RecyclerView list = messages.findViewById(R.id.list_recycler);
        Jobs.await("my request", () -> list.getAdapter().getItemCount() == 1);
        View mine = row(list, 0);
        Jobs.await("its receiver", () -> "求友乙".equals(((TextView) mine.findViewById(R.id.list_title)).getText().toString()));
        assertEquals("等待验证", ((TextView) mine.findViewById(R.id.list_time)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.list_choose).getVisibility());
    }

    // ---- helpers ----

    /** Opens the chat with one user, as a friend row does. */
    private static TalkActivity chat(String peer) throws Exception {
        Jobs.await("chat sign-in", () -> EMClient.getInstance().getCurrentUser() != null);
        return Jobs.open(TalkActivity.class, new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class)
                .putExtra("userId", peer).putExtra("chatType", 1));
    }

    /** A finger down and up on the same spot. */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    /** The drop-down menu the title bar's right button shows. */
    private static ListView menu() {
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static EMConversation conversation(String peer) {
        return EMClient.getInstance().chatManager().getAllConversations().get(peer);
    }
}
