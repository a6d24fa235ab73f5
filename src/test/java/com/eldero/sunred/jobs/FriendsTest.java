package com.eldero.sunred.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eldero.sunred.Jobs;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.ChooseCityActivity;
import com.eldero.sunred.activities.FindActivity;
import com.eldero.sunred.activities.LoginActivity;
import com.eldero.sunred.activities.MainActivity;
import com.eldero.sunred.activities.QuanShareActivity;
import com.eldero.sunred.activities.ShareDialog;
import com.eldero.sunred.activities.TalkActivity;
import com.eldero.sunred.activities.UserInfoActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.fragments.FriendFragment;
import com.eldero.sunred.server.Store;
import com.eldero.sunred.utils.SharedpUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * §2.3 making friends (finding people, a profile, adding a friend, forwarding a post) and §2.16
 * sharing the app, through the app's screens against the API stand-in. Each test makes its own
 * users, so the order of the tests does not matter.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Rule
    public final TestRule quiet = Jobs.quiet();

    @Test
    public void findListsRecommendedPeopleAndFindsOneByAccountId() throws Exception {
        // Each test makes its own users with names unique to it, so rows can be told apart by
        // nickname.
        String me = newUser("找友甲");
        String other = newUser("找友乙");
        Jobs.login(mobile(me));
        FindActivity find = Jobs.open(FindActivity.class, new Intent().putExtra("index", 0));
        RecyclerView list = find.findViewById(R.id.list_recycler);
        Jobs.await("recommended people", () -> list.getAdapter().getItemCount() > 0);

        ((TabLayout) find.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ((EditText) find.findViewById(R.id.find_edit)).setText(account(other));
        // The search tab takes an account id. newUser stores it as "77" plus the user id, so it
        // matches exactly one user and the list must shrink to one row.
        find.findViewById(R.id.find_search).performClick();
        Jobs.await("the one found", () -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("找友乙", ((TextView) row.findViewById(R.id.find_name)).getText().toString());
        row.findViewById(R.id.itemClick).performClick();
        // A tapped row opens the profile with that user's id as the "id" extra.
        assertEquals(other, started(find, UserInfoActivity.class).getStringExtra("id"));
    }

    @Test
    public void filterFindsPeopleBySexEducationProfessionAndCity() throws Exception {
        String me = newUser("筛友甲");
        String her = newUser("筛友乙");
        // These override newUser's defaults ("4" and "41"), so of the two users made here only she
        // matches the education and profession picked below.
        Jobs.server().store.user(her).put("highest_education_id", "7");  // 博士
        Jobs.server().store.user(her).put("profession_id", "43");        // 农民
        Jobs.login(mobile(me));
        // The filter panel builds its options from the lists that start() waits to be cached.
        start();
        FindActivity find = Jobs.open(FindActivity.class, new Intent().putExtra("index", 2));
        RecyclerView filters = find.findViewById(R.id.find_recycler);
        // Panel rows: 0 holds sex, 4 education, 5 profession and 6 the city. Tag "2" matches the
        // sex newUser gives every user.
        pickTag(filters, 0, "2");
        pickTag(filters, 4, "7");
        pickTag(filters, 5, "43");
        row(filters, 6).findViewById(R.id.flow_cityll).performClick();   // 常住城市 → the city picker
        started(find, ChooseCityActivity.class);
        // This plays back the city picker's answer. 1237 is the result code the picker sets, and
        // "9" is the city id newUser stores.
        shadowOf(find).receiveResult(new Intent(find, ChooseCityActivity.class), 1237,
                new Intent().putExtra("code", "9").putExtra("city", "武汉市"));
        assertEquals("武汉市", ((TextView) row(filters, 6).findViewById(R.id.flow_city)).getText().toString());
        find.findViewById(R.id.find_over).performClick();
        RecyclerView list = find.findViewById(R.id.list_recycler);
        Jobs.await("filter results", () -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("筛友乙", ((TextView) row(list, 0).findViewById(R.id.find_name)).getText().toString());
        // The picks are saved in order: the sex in slot 1, education in slot 5, profession in slot
        // 6 and the city code in slot 7. Every other slot holds what the panel starts with.
        assertEquals("2,18-91,0,0,7,43,9,0,0", SharedpUtil.getString("find_keys", ""));

        // A second filter screen reads "find_keys" back, so the earlier picks must show as
        // selected.
        FindActivity again = Jobs.open(FindActivity.class, new Intent().putExtra("index", 2));
        RecyclerView kept = again.findViewById(R.id.find_recycler);
        assertTrue(row(kept, 0).findViewWithTag("2").isSelected());
        assertTrue(row(kept, 5).findViewWithTag("43").isSelected());
    }

    @Test
    public void recommendationsLoadMorePagesUntilTheLast() throws Exception {
        String me = newUser("页友甲");
        // Ten more users push the recommendations past one page of 10.
        for (int i = 0; i < 10; i++) newUser("页友" + i);
        int everyone = 0;
        // This counts every user in the store that has a nickname, a sex and a nonzero birthday,
        // other than me. Users left by other tests count too, so the total is never assumed.
        for (Map<String, Object> u : Jobs.server().store.table("users"))
            if (!Store.str(u.get("user_nickname")).isEmpty() && !Store.str(u.get("sex")).isEmpty()
                    && Store.seconds(Store.str(u.get("birthday"))) != 0 && !me.equals(Store.str(u.get("id")))) everyone++;
        Jobs.login(mobile(me));
        FindActivity find = Jobs.open(FindActivity.class, new Intent().putExtra("index", 0));
        RecyclerView list = find.findViewById(R.id.list_recycler);
        Jobs.await("page 1", () -> list.getAdapter().getItemCount() == 10);
        // For example, with 23 people it waits for 20 and then 23, and then stops.
        for (int shown = 10; shown < everyone; shown += 10) {
            int expected = Math.min(shown + 10, everyone);
            pullUp(find, list);
            Jobs.await("next page", () -> list.getAdapter().getItemCount() == expected);
        }
        assertEquals(everyone, list.getAdapter().getItemCount());
    }

    @Test
    public void someonesPostsLoadMoreBelowTheFirstPage() throws Exception {
        String me = newUser("翻页甲");
        String other = newUser("翻页乙");
        // Twelve posts fill the first page of 10 and leave 2 for the next.
        for (int i = 0; i < 12; i++) PostsTest.post(other, "动态" + i);
        Jobs.login(mobile(me));
        start();
        UserInfoActivity info = Jobs.open(UserInfoActivity.class, new Intent().putExtra("id", other));
        RecyclerView list = info.findViewById(R.id.list_recycler);
        Jobs.await("profile", () -> info.findViewById(R.id.list_mark).getVisibility() == View.VISIBLE);
        // The second title switches the profile from its header to the list of posts.
        row(list, 0).findViewById(R.id.userinfo_title2).performClick();
        Jobs.await("page 1", () -> list.getAdapter().getItemCount() == 12);     // the header, 10 posts, the footer
        pullUp(info, list);
        // 14 is the header, 12 posts and the footer, which shows page 2 was appended rather than
        // replacing page 1.
        Jobs.await("page 2 below page 1", () -> list.getAdapter().getItemCount() == 14);
    }

    @Test
    public void profileWithoutAUserCloses() throws Exception {
        start();
        // With a name but no "id", the profile has no user to load and finishes at once.
        UserInfoActivity info = Jobs.open(UserInfoActivity.class, new Intent().putExtra("name", "无名"));
        assertTrue(info.isFinishing());
    }

    @Test
    public void filterWithoutAMatchSaysSo() throws Exception {
        Jobs.login(mobile(newUser("筛友丙")));
        start();
        FindActivity find = Jobs.open(FindActivity.class, new Intent().putExtra("index", 2));
        RecyclerView filters = find.findViewById(R.id.find_recycler);
        pickTag(filters, 0, "1");    // 男
        pickTag(filters, 4, "1");    // 小学
        pickTag(filters, 5, "12");   // 教授
        find.findViewById(R.id.find_over).performClick();
        // the loading dialog shows first; the no-match dialog follows the answer
        Jobs.await("the no-match dialog", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("抱歉，没有找到符合条件的人，请改变筛选条件重新操作。"));
    }

    @Test
    public void profileShowsTheUserAndAddsThemAsAFriend() throws Exception {
        String me = newUser("加友甲");
        String other = newUser("加友乙");
        Jobs.login(mobile(me));
        start();
        UserInfoActivity info = Jobs.open(UserInfoActivity.class, new Intent().putExtra("id", other).putExtra("name", "加友乙"));
        TextView mark = info.findViewById(R.id.list_mark);
        Jobs.await("profile", () -> mark.getVisibility() == View.VISIBLE);
        View top = row(info.findViewById(R.id.list_recycler), 0);
        assertEquals("加友乙", ((TextView) top.findViewById(R.id.userinfo_name)).getText().toString());
        // "加单" shows before following and "备注" after, so the label change marks the add as done.
        assertEquals("加单", mark.getText().toString());
        mark.performClick();
        Jobs.await("added", () -> "备注".equals(mark.getText().toString()));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // Friend type "1" records my one-way follow.
        assertEquals("1", Jobs.server().store.friendType(me, other));
    }

    @Test
    public void chatFromAProfileNeedsALogin() throws Exception {
        // No login happens here, so tapping chat has to send the user to the login screen.
        start();
        UserInfoActivity info = Jobs.open(UserInfoActivity.class, new Intent().putExtra("id", "2002"));
        Jobs.settle();
        info.findViewById(R.id.list_talk).performClick();
        started(info, LoginActivity.class);
    }

    @Test
    public void forwardsAPostToAFriendInAChat() throws Exception {
        String me = newUser("转友甲");
        String friend = newUser("转友乙");
        // Only mutual friends are expected in the forward screen's list.
        befriend(me, friend);
        // The post goes straight into the store; its id and text must come back as attributes of
        // the chat message.
        Map<String, Object> post = Jobs.server().store.insert("dynamics", Store.map("uid", friend, "type", "1",
                "rel_id", "", "content", "院子里的桂花开了", "attachment", "", "attachment_type", "", "ext", "",
                "add_time", Store.now()));
        Jobs.login(mobile(me));
        start();
        UserInfoActivity info = Jobs.open(UserInfoActivity.class, new Intent().putExtra("id", friend));
        RecyclerView rows = info.findViewById(R.id.list_recycler);
        Jobs.await("profile", () -> rows.getAdapter() != null);
        row(rows, 0).findViewById(R.id.userinfo_title2).performClick();
        // 3 is the header, the single post and the footer.
        Jobs.await("posts", () -> rows.getAdapter().getItemCount() == 3);
        row(rows, 1).findViewById(R.id.quan_share).performClick();
        QuanShareActivity share = Jobs.open(QuanShareActivity.class, started(info, QuanShareActivity.class));
        RecyclerView friends = share.findViewById(R.id.list_recycler);
        Jobs.await("friend row", () -> friends.getAdapter().getItemCount() == 3
                && "转友乙".equals(title(row(friends, 1))));
        row(friends, 1).findViewById(R.id.itemClick).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定转发此动态给转友乙"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This lets the confirm action start the chat screen before it is looked for.
        Jobs.settle();
        Jobs.open(TalkActivity.class, started(share, TalkActivity.class));
        Jobs.settle();
        // Conversations are keyed by the friend's id, and the forwarded post is the last message.
        EMMessage sent = EMClient.getInstance().chatManager().getAllConversations().get(friend).getLastMessage();
        assertTrue(sent.getBooleanAttribute("em_is_quan", false));
        assertEquals(Store.str(post.get("id")), sent.getStringAttribute("em_is_quan_id", ""));
        assertEquals("院子里的桂花开了", sent.getStringAttribute("em_is_quan_content", ""));
    }

    @Test
    public void sharesTheAppToMomentsFromTheFriendsTab() throws Exception {
        Jobs.login(mobile(newUser("分享甲")));
        MainActivity main = start();
        friendTab(main).getView().findViewById(R.id.old_share).performClick();
        ShareDialog dialog = Jobs.open(ShareDialog.class, started(main, ShareDialog.class));
        Jobs.settle();
        dialog.findViewById(R.id.share_wxp).performClick();
        Jobs.await("share result", dialog::isFinishing);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.lastPlatform);
        assertEquals("桑榆红 - 老年人的交友养老平台", ShareAction.lastMedia.getTitle());
        assertEquals("找老友、结伴养老、爱心租房，都在桑榆红", ShareAction.lastMedia.getDescription());
        assertTrue(ShareAction.lastMedia.getUrl().endsWith("/h5/single_article/2.html"));
    }

    // ---- shared by the tests of this area ----

    /** Opens the launcher, as the app starts, so the option lists other screens read get cached. */
    static MainActivity start() throws Exception {
        MainActivity main = Jobs.open(MainActivity.class, null);
        // The cached "use_work" list is the signal that the launcher's option lists have arrived.
        Jobs.await("option lists", () -> !SharedpUtil.getString(KeyBean.use_work, "").isEmpty());
        return main;
    }

    static FriendFragment friendTab(MainActivity main) {
        // The tab is found by type. The test fails if the launcher has not added it.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof FriendFragment) return (FriendFragment) f;
        throw new AssertionError("no friends tab");
    }

    /** A fresh user with a complete profile in the API stand-in; returns the id. */
    static String newUser(String name) {
        Store st = Jobs.server().store;
        String id = st.nextId();
        // The profile is complete, with a nickname, a sex and a nonzero birthday, so the user also
        // counts as someone to recommend.
        st.insert("users", Store.map("id", id, "mobile", mobile(id), "password", "123456", "user_nickname", name,
                "avatar", "", "sex", "2", "birthday", Store.seconds("1956-03-08"), "highest_education_id", "4",
                "cz_city_id", "9", "home_city_id", "9", "profession_id", "41", "signature", "", "tags_ids", "",
                "account_id", "77" + id, "invite_code", "T" + id, "balance", "0.00", "coin", 0,
                "hx_passwd", "hx" + id, "lat", "30.5928", "lng", "114.3055"));
        return id;
    }

    /** The two follow each other (a mutual friendship). */
    static void befriend(String a, String b) {
        Jobs.server().store.follow(a, b);
        Jobs.server().store.follow(b, a);
    }

    static String mobile(String id) {
        // The id is padded to 8 digits, so id "2001" gives "13900002001". An id that is not a
        // number throws.
        return "139" + String.format("%08d", Long.parseLong(id));
    }

    static String account(String id) {
        return "77" + id;
    }

    /** The row at a position of a list, once it is laid out. */
    static View row(RecyclerView list, int position) throws Exception {
        // RecyclerView binds only rows near the screen. Until the scroll is laid out, the holder
        // is null.
        list.scrollToPosition(position);
        Jobs.await("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The next screen the activity started, passing over the system's permission requests. */
    static Intent started(Activity activity, Class<? extends Activity> screen) {
        // Each started intent is used up once read. Intents without a component, and other
        // screens, are skipped, so asking twice for the same screen fails.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) return next;
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.friend_title)).getText().toString();
    }

    /** Drags the list's refresh layout up from the end of the list, as a user asks for more. */
    static void pullUp(Activity screen, RecyclerView list) throws Exception {
        // The refresh layout loads more only when an upward drag starts at the end of the list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Jobs.settle();
        View layout = screen.findViewById(R.id.list_smart);
        long t = SystemClock.uptimeMillis();
        // The gesture presses at y 600, moves up in 20 px steps to 100 with each step 20 ms later,
        // and lifts at t+600: a 500 px drag.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        for (int y = 580; y >= 100; y -= 20)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 600 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** Taps the option tagged with the id in one row of the filter panel. */
    private static void pickTag(RecyclerView filters, int position, String id) throws Exception {
        View option = row(filters, position).findViewWithTag(id);
        option.performClick();
        // The row is fetched again on each check because selecting an option may rebind it.
        Jobs.await("option " + id, () -> row(filters, position).findViewWithTag(id).isSelected());
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // The '|' keeps neighbouring texts apart, so a contains check cannot match across two
        // views.
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }
}
