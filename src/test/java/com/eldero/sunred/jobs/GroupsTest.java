package com.eldero.sunred.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldero.sunred.Jobs;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.CSPhotoActivity;
import com.eldero.sunred.activities.ChooseCityToActivity;
import com.eldero.sunred.activities.ChooseFriendActivity;
import com.eldero.sunred.activities.GroupCreateActivity;
import com.eldero.sunred.activities.GroupSearchActivity;
import com.eldero.sunred.activities.MembersActivity;
import com.eldero.sunred.activities.TalkActivity;
import com.eldero.sunred.activities.TeamInfoActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.server.GroupApi;
import com.eldero.sunred.server.Store;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * §2.4 Chat groups: create, search and apply, the group page and its settings, members; and the
 * group chat they open (TalkActivity, chatType 2). The static helpers serve the other job tests
 * of this package too.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Rule
    public final TestRule quiet = Jobs.quiet();

    @Test
    public void createGroup() throws Exception {
        Jobs.login("13800000003");
        Market.startApp();
        GroupCreateActivity create = Jobs.open(GroupCreateActivity.class, null);
        String name = "测试创建群" + System.nanoTime();
        ((EditText) create.findViewById(R.id.group_name)).setText(name);
        create.findViewById(R.id.group_city).performClick();
        Intent asked = shadowOf(create).getNextStartedActivityForResult().intent;
        ChooseCityToActivity cities = Jobs.open(ChooseCityToActivity.class, asked);
        RecyclerView list = cities.findViewById(R.id.list_recycler);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if ("东莞市".equals(((TextView) row(list, i).findViewById(R.id.item_text)).getText().toString())) {
                row(list, i).findViewById(R.id.layout1).performClick();             // a city without districts
            }
        }
        cities.findViewById(R.id.titlebar_right).performClick();
        returnResult(create, asked, cities);
        assertEquals("东莞市", ((TextView) create.findViewById(R.id.group_city)).getText().toString());
        pickPhotos(create, R.id.group_photo, 1);
        create.findViewById(R.id.group_submit).performClick();
        Jobs.await("group created", () -> create.isFinishing());
        Map<String, Object> g = Jobs.server().store.where("groups", "name", name).get(0);
        assertEquals("2003", g.get("uid"));
        assertEquals("3", g.get("city"));
        assertTrue(Store.str(g.get("cover_img")).length() > 0);
        // the backend registered it with the chat cloud, so its chat opens
        assertEquals(name, EMClient.getInstance().groupManager().getGroup(Store.str(g.get("id"))).getGroupName());
    }

    @Test
    public void createGroupRefusesMissingNameOrPhoto() throws Exception {
        Jobs.login("13800000003");
        GroupCreateActivity create = Jobs.open(GroupCreateActivity.class, null);
        create.findViewById(R.id.group_submit).performClick();
        assertEquals(CsUtil.getString(R.string.coll_name_input), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.group_name)).setText("没有图片的群");
        pickCity(create, create.findViewById(R.id.group_city), "2", "成都市");
        create.findViewById(R.id.group_submit).performClick();
        assertEquals("至少选择1张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }

    @Test
    public void searchGroupAndApplyToJoin() throws Exception {
        String name = "搜索测试群" + System.nanoTime();
        Map<String, Object> g = group("2001", name, "2001");
        Jobs.login("13800000004");
        GroupSearchActivity search = Jobs.open(GroupSearchActivity.class, null);
        RecyclerView list = search.findViewById(R.id.list_recycler);
        Jobs.await("first page", () -> list.getAdapter().getItemCount() > 0);
        assertTrue(search.findViewById(R.id.titlebar_rightt).isShown());   // 筛选 opens the filter panel
        search.findViewById(R.id.titlebar_right).performClick();
        assertTrue(search.findViewById(R.id.search_miss).isShown());
        search.findViewById(R.id.search_miss).performClick();
        ((EditText) search.findViewById(R.id.list_edit)).setText(name);
        Jobs.await("search hit", () -> list.getAdapter().getItemCount() == 1
                && name.equals(text(row(list, 0), R.id.friend_title)));
        row(list, 0).findViewById(R.id.friend_button).performClick();
        Jobs.await("applied", () -> "申请已提交，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> asks = Jobs.server().store.where("notices", "group_id", Store.str(g.get("id")));
        assertEquals("2004", asks.get(0).get("uid"));
        assertEquals("2001", asks.get(0).get("rev_uid"));
        // a second request while the first waits is refused by the server, and the screen says why
        row(list, 0).findViewById(R.id.friend_button).performClick();
        Jobs.await("refused", () -> "已提交申请，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void groupSettingsShowIdAndMute() throws Exception {
        Map<String, Object> g = group("2001", "设置测试群", "2001", "2002");
        String gid = Store.str(g.get("id"));
        Jobs.login("13800000001");
        TeamInfoActivity page = Jobs.open(TeamInfoActivity.class, new Intent()
                .putExtra("fromGroup", true).putExtra("group_id", gid));
        RecyclerView list = page.findViewById(R.id.list_recycler);
        Jobs.await("settings row", () -> list.getAdapter() != null && gid.equals(text(row(list, 1), R.id.team_id)));
        assertEquals("解散群组", ((TextView) page.findViewById(R.id.list_talk)).getText().toString());
        row(list, 1).findViewById(R.id.set_noring).performClick();
        assertTrue(Arrays.asList(SharedpUtil.getString(KeyBean.user_noring, "").split(",")).contains(gid));
    }

    @Test
    public void ownerEditsGroupFromItsPage() throws Exception {
        Map<String, Object> g = group("2001", "改名前的群", "2001", "2002");
        String gid = Store.str(g.get("id"));
        Jobs.login("13800000001");
        TeamInfoActivity page = Jobs.open(TeamInfoActivity.class, new Intent()
                .putExtra("fromGroup", true).putExtra("group_id", gid));
        Jobs.await("owner menu", () -> Market.rows(page.findViewById(R.id.list_recycler)) == 2);
        page.findViewById(R.id.titlebar_right).performClick();
        menuItem(1);
        Intent edit = shadowOf(page).getNextStartedActivity();
        GroupCreateActivity form = Jobs.open(GroupCreateActivity.class, edit);
        assertEquals("改名前的群", ((EditText) form.findViewById(R.id.group_name)).getText().toString());
        ((EditText) form.findViewById(R.id.group_name)).setText("改名后的群");
        form.findViewById(R.id.group_submit).performClick();
        Jobs.await("saved", form::isFinishing);
        assertEquals("改名后的群", g.get("name"));
        assertEquals("group_5101.png", g.get("pics"));
        assertEquals("改名后的群", EMClient.getInstance().groupManager().getGroup(gid).getGroupName());
    }

    @Test
    public void collectiveChatGroupOpensCollectivePage() throws Exception {
        Map<String, Object> t = CollectivesTest.team("2001", "1", "2001", "2002");
        Jobs.login("13800000002");
        TeamInfoActivity page = Jobs.open(TeamInfoActivity.class, new Intent()
                .putExtra("fromGroup", true).putExtra("group_id", Store.str(t.get("group_id"))));
        TextView talk = page.findViewById(R.id.list_talk);
        Jobs.await("collective detail", () -> "退出集体".equals(talk.getText().toString()));
        RecyclerView list = page.findViewById(R.id.list_recycler);
        assertEquals(t.get("name"), text(row(list, 0), R.id.team_name));
        assertEquals("集体全部成员", text(row(list, 0), R.id.normal_all));
    }

    @Test
    public void memberLeavesGroup() throws Exception {
        Map<String, Object> g = group("2001", "退出测试群", "2001", "2002");
        String gid = Store.str(g.get("id"));
        Jobs.login("13800000002");
        Jobs.await("chat sign-in", () -> "2002".equals(EMClient.getInstance().getCurrentUser()));
        TeamInfoActivity page = Jobs.open(TeamInfoActivity.class, new Intent()
                .putExtra("fromGroup", true).putExtra("group_id", gid));
        TextView talk = page.findViewById(R.id.list_talk);
        Jobs.await("detail", () -> "退出群组".equals(talk.getText().toString()));
        talk.performClick();
        confirm();
        Jobs.await("left", page::isFinishing);
        assertFalse(GroupApi.members(g).contains("2002"));
        assertNull(EMClient.getInstance().groupManager().getGroup(gid));
    }

    @Test
    public void ownerDismissesGroup() throws Exception {
        Map<String, Object> g = group("2001", "解散测试群", "2001", "2002");
        String gid = Store.str(g.get("id"));
        Jobs.login("13800000001");
        TeamInfoActivity page = Jobs.open(TeamInfoActivity.class, new Intent()
                .putExtra("fromGroup", true).putExtra("group_id", gid));
        TextView talk = page.findViewById(R.id.list_talk);
        Jobs.await("detail", () -> "解散群组".equals(talk.getText().toString()));
        talk.performClick();
        confirm();
        Jobs.await("dismissed", page::isFinishing);
        assertNull(Jobs.server().store.find("groups", gid));
        assertNull(EMClient.getInstance().groupManager().getGroup(gid));
    }

    @Test
    public void ownerTransfersGroup() throws Exception {
        Map<String, Object> g = group("2001", "转让测试群", "2001", "2002");
        String gid = Store.str(g.get("id"));
        Jobs.login("13800000001");
        TeamInfoActivity page = Jobs.open(TeamInfoActivity.class, new Intent()
                .putExtra("fromGroup", true).putExtra("group_id", gid));
        RecyclerView list = page.findViewById(R.id.list_recycler);
        Jobs.await("settings row", () -> list.getAdapter() != null && gid.equals(text(row(list, 1), R.id.team_id)));
        row(list, 1).findViewById(R.id.set_give).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        ChooseFriendActivity chooser = Jobs.open(ChooseFriendActivity.class, pick);
        RecyclerView members = chooser.findViewById(R.id.list_recycler);
        assertEquals(1, members.getAdapter().getItemCount());
        row(members, 0).findViewById(R.id.itemClick).performClick();
        chooser.findViewById(R.id.list_clear).performClick();
        returnResult(page, pick, chooser);
        Jobs.await("transferred", page::isFinishing);
        assertEquals("2002", g.get("uid"));
        assertEquals("2002", EMClient.getInstance().groupManager().getGroup(gid).getOwner());
    }

    @Test
    public void ownerInvitesFriendIntoGroup() throws Exception {
        Map<String, Object> g = group("2001", "邀请测试群", "2001");
        String gid = Store.str(g.get("id"));
        Jobs.login("13800000001");
        MembersActivity members = Jobs.open(MembersActivity.class, new Intent().putExtra("group_id", gid));
        RecyclerView list = members.findViewById(R.id.list_recycler);
        Jobs.await("owner and add cell", () -> list.getAdapter().getItemCount() == 2);
        row(list, 1).findViewById(R.id.member_avatar).performClick();
        Intent pick = shadowOf(members).getNextStartedActivityForResult().intent;
        ChooseFriendActivity chooser = Jobs.open(ChooseFriendActivity.class, pick);
        RecyclerView friends = chooser.findViewById(R.id.list_recycler);
        // row 0 heads the mutual friends; 2002 is 2001's mutual friend
        Jobs.await("friends", () -> friends.getAdapter().getItemCount() > 2);
        row(friends, 1).findViewById(R.id.itemClick).performClick();
        chooser.findViewById(R.id.list_clear).performClick();
        returnResult(members, pick, chooser);
        Jobs.await("invited", () -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(GroupApi.members(g).contains("2002"));
        Jobs.await("list shows the new member", () -> list.getAdapter().getItemCount() == 3);
        EMGroup chat = EMClient.getInstance().groupManager().getGroup(gid);
        assertTrue(chat.getMembers().contains("2002"));
    }

    @Test
    public void ownerRemovesMember() throws Exception {
        Map<String, Object> g = group("2001", "移除测试群", "2001", "2002");
        String gid = Store.str(g.get("id"));
        Jobs.login("13800000001");
        MembersActivity members = Jobs.open(MembersActivity.class, new Intent().putExtra("group_id", gid));
        RecyclerView list = members.findViewById(R.id.list_recycler);
        Jobs.await("members", () -> list.getAdapter().getItemCount() == 3);
        row(list, 1).findViewById(R.id.member_delete).performClick();
        confirm();
        Jobs.await("removed", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("2001"), GroupApi.members(g));
        Jobs.await("chat cloud", () -> !EMClient.getInstance().groupManager().getGroup(gid).getMembers().contains("2002"));
    }

    @Test
    public void membersScreenWithoutGroupIdCloses() {
        assertTrue(Jobs.open(MembersActivity.class, new Intent()).isFinishing());
    }

    /** A member sends a text into a seeded group chat (TalkActivity, chatType 2). */
    @Test
    public void sendIntoSeededGroupChat() throws Exception {
        Jobs.login("13800000002");
        Jobs.await("chat sign-in", () -> "2002".equals(EMClient.getInstance().getCurrentUser()));
        TalkActivity talk = Jobs.open(TalkActivity.class, new Intent()
                .putExtra("userId", "5101").putExtra("chatType", 2));
        ((EditText) talk.findViewById(R.id.talk_edit)).setText("大家好");
        talk.findViewById(R.id.talk_send).performClick();
        EMConversation chat = EMClient.getInstance().chatManager()
                .getConversation("5101", EMConversation.EMConversationType.GroupChat, false);
        Jobs.await("sent", () -> chat.getLastMessage().status() == EMMessage.Status.SUCCESS);
        assertEquals(EMMessage.ChatType.GroupChat, chat.getLastMessage().getChatType());
    }

    @Test
    public void groupChatOfOthersIsClosed() throws Exception {
        Jobs.login("13800000004");
        Jobs.await("chat sign-in", () -> "2004".equals(EMClient.getInstance().getCurrentUser()));
        TalkActivity talk = Jobs.open(TalkActivity.class, new Intent()
                .putExtra("userId", "5103").putExtra("chatType", 2));
        assertEquals("该群不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(talk.isFinishing());
    }

    // ---- helpers for the job tests of this package ----

    /** A fresh normal group in the API stand-in, registered with the chat cloud as the backend does. */
    static Map<String, Object> group(String owner, String name, String... members) {
        Store st = Jobs.server().store;
        String id = st.nextId();
        Map<String, Object> g = st.insert("groups", Store.map("id", id, "group_id", id, "type", "1",
                "agedness_group_id", "", "uid", owner, "name", name, "cover_img", "group_5101.png", "city", "1",
                "area", "104", "tags_ids", "", "pics", "group_5101.png", "members", Arrays.asList(members),
                "add_time", Store.now()));
        GroupApi.toChat(g);
        return g;
    }

    /** The view of a list row, laid out as it would be on screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? new View(list.getContext()) : holder.itemView;
    }

    static String text(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** Taps the first visible view under root whose text is the given one. */
    static boolean tap(View root, String label) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps an entry of the drop-down menu on screen. */
    static void menuItem(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    /** Answers yes in the latest confirm dialog. */
    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no confirm dialog", dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Hands what a picker screen set as its result back to the screen that started it. */
    static void returnResult(Activity caller, Intent started, Activity picker) {
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps a city field; the city picker answers 1237 with the city's code and name. */
    static void pickCity(Activity screen, View field, String code, String city) {
        field.performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, 1237, new Intent().putExtra("code", code).putExtra("city", city));
    }

    /** Taps the add cell of a photo grid; the photo picker answers 3001 with n new pictures. */
    static void pickPhotos(Activity screen, int grid, int n) throws Exception {
        RecyclerView photos = screen.findViewById(grid);
        row(photos, photos.getAdapter().getItemCount() - 1).findViewById(R.id.fl_all).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CSPhotoActivity.class.getName(), picker.getComponent().getClassName());
        CSPhotoActivity.selectList.clear();
        for (int i = 0; i < n; i++) {
            File f = File.createTempFile("pick", ".png", RuntimeEnvironment.getApplication().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            CSPhotoActivity.selectList.add(f.getAbsolutePath());
        }
        shadowOf(screen).receiveResult(picker, 3001, new Intent());
    }
}
