/*
 * Covers a user's own profile and posts. The tests seed rows in the test server's `Store`, drive
 * the screens, and check both the UI and the stored rows. Three helpers are shared with other test
 * classes: `post` seeds a post directly, `myInfo` logs in, waits for the option lists and opens
 * the profile page, and `postRow` switches that page to its posts and finds one post's row.
 * `follow` turns the last started intent into an opened activity after checking its target class.
 * Most tests follow the same order: seed data, log in, open a screen, act, then wait on either the
 * store or the views, because the screens load asynchronously.
 */
package com.eldero.sunred.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.sunred.Jobs;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.CSPhotoActivity;
import com.eldero.sunred.activities.CommentsActivity;
import com.eldero.sunred.activities.CreateActivity;
import com.eldero.sunred.activities.CreatesActivity;
import com.eldero.sunred.activities.MainActivity;
import com.eldero.sunred.activities.MyInfoActivity;
import com.eldero.sunred.activities.LoginActivity;
import com.eldero.sunred.activities.MyInfoEditActivity;
import com.eldero.sunred.activities.MyInfoSetActivity;
import com.eldero.sunred.activities.QuanDetailActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.server.Store;
import com.eldero.sunred.utils.MediaUtils;
import com.eldero.sunred.utils.SharedpUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * §2.13 own profile and posts: the profile page with its posts, editing the profile, publishing,
 * liking and commenting (QuanDetailActivity), deleting, my comments and my publications.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    /**
     * Applies the shared rule from `Jobs` to every test in this class as well.
     */
    @Rule
    public final TestRule quiet = Jobs.quiet();

    /**
     * Every call returns the store of whatever `Jobs.server()` returns at that moment, so seeded
     * rows and the app's writes are read from the same place.
     */
    private static Store store() {
        return Jobs.server().store;
    }

    /** A post of the given user, as the server keeps it; returns its id. */
    static String post(String uid, String content) {
        // Inserts the post straight into the "dynamics" table with two image attachments and
        // attachment type "3", then returns the id taken from the inserted row. Other test classes
        // also call this to seed posts.
        return Store.str(store().insert("dynamics", Store.map("uid", uid, "type", "1", "rel_id", "", "content", content,
                "attachment", "dyn_5401_a.png,dyn_5401_b.png", "attachment_type", "3", "ext", "", "add_time", Store.now())).get("id"));
    }

    /** Logs in, lets the start load the option lists, and opens my profile page as the me tab does. */
    static MyInfoActivity myInfo(String mobile, String name) throws Exception {
        Jobs.login(mobile);
        Jobs.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Waits until the `use_work` preference is filled, which marks that the start screen has
        // loaded its option lists. Profile screens opened before that could show empty choices.
        Jobs.await("option lists", () -> !SharedpUtil.getString(KeyBean.use_work, "").isEmpty());
        MyInfoActivity my = Jobs.open(MyInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyInfoActivity.class));
        RecyclerView list = my.findViewById(R.id.list_recycler);
        // Row 0 is the profile header, so the page counts as loaded only once that header shows
        // the expected name. A stale or empty header would not match.
        Jobs.await("my profile", () -> list.getChildCount() > 0
                && name.equals(((TextView) list.getChildAt(0).findViewById(R.id.userinfo_name)).getText().toString()));
        return my;
    }

    /** Switches my profile page to its posts and waits for the given post's row. */
    static View postRow(MyInfoActivity my, String content) throws Exception {
        RecyclerView list = my.findViewById(R.id.list_recycler);
        // The second title in the header switches the list to the user's posts.
        list.getChildAt(0).findViewById(R.id.userinfo_title2).performClick();
        // A one-element array carries the found row out of the lambda, because a lambda may only
        // capture effectively final locals.
        View[] row = new View[1];
        Jobs.await("post " + content, () -> {
            // Below the tall profile header: scroll each post into view.
            for (int p = 1; p < list.getAdapter().getItemCount() - 1; p++) {
                list.scrollToPosition(p);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
                TextView text = holder == null ? null : holder.itemView.findViewById(R.id.quan_content);
                if (text != null && content.equals(text.getText().toString())) {
                    row[0] = holder.itemView;
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Fails with a clear class mismatch if the last started intent targets a different screen
        // than expected.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Jobs.open(screen, intent);
    }

    @Test
    public void myProfileShowsMyPosts() throws Exception {
        String mobile = TabsTest.newUser("吴秋菊");
        post(TabsTest.idOf(mobile), "秋天去香山看红叶");
        MyInfoActivity my = myInfo(mobile, "吴秋菊");
        View row = postRow(my, "秋天去香山看红叶");
        assertEquals("吴秋菊", ((TextView) row.findViewById(R.id.quan_name)).getText().toString());
        // The delete button is visible on a post that the viewer owns.
        assertEquals(View.VISIBLE, row.findViewById(R.id.quan_delete).getVisibility());
    }

    @Test
    public void editMyProfileSavesIt() throws Exception {
        String mobile = TabsTest.newUser("郑大山");
        MyInfoActivity my = myInfo(mobile, "郑大山");
        my.findViewById(R.id.titlebar_right).performClick();
        MyInfoEditActivity edit = follow(my, MyInfoEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("郑老山");
        ((EditText) edit.findViewById(R.id.et_userinfo_book1)).setText("红楼梦");
        edit.findViewById(R.id.titlebar_right).performClick();
        // The edit screen finishes only after the server accepts the save, so the test waits on
        // `isFinishing` before reading the store.
        Jobs.await("saved", edit::isFinishing);
        assertEquals(1236, shadowOf(edit).getResultCode());
        Map<String, Object> user = store().user(TabsTest.idOf(mobile));
        assertEquals("郑老山", user.get("user_nickname"));
        assertEquals("红楼梦", user.get("like_book"));
    }

    @Test
    public void voicePostPlays() throws Exception {
        String mobile = TabsTest.newUser("葛大妈");
        store().insert("dynamics", Store.map("uid", TabsTest.idOf(mobile), "type", "1", "rel_id", "", "content", "唱一段",
                "attachment", "voice_1.amr", "attachment_type", "2", "ext", "5", "add_time", Store.now()));
        MyInfoActivity my = myInfo(mobile, "葛大妈");
        View row = postRow(my, "唱一段");
        // The attachment type "2" with the "5" in `ext` marks the post as a voice post. The
        // provider gives every clip a length, so `MediaPlayer` can prepare without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(clip -> new ShadowMediaPlayer.MediaInfo(5000, 0));   // the device decodes the clip
        row.findViewById(R.id.quan_voicell).performClick();
        // `MediaUtils.isPlay` is a static flag. The first click sets it and starts the animated
        // icon, and the second click on the same row stops playback and clears it.
        Jobs.await("playing", () -> MediaUtils.isPlay);
        assertTrue(((ImageView) row.findViewById(R.id.quan_anima)).getDrawable() instanceof AnimationDrawable);
        row.findViewById(R.id.quan_voicell).performClick();
        assertFalse(MediaUtils.isPlay);
    }

    @Test
    public void publishPostWithPhoto() throws Exception {
        String mobile = TabsTest.newUser("孙玉兰");
        MyInfoActivity my = myInfo(mobile, "孙玉兰");
        my.findViewById(R.id.list_talk).performClick();
        CreateActivity create = follow(my, CreateActivity.class);
        ((EditText) create.findViewById(R.id.create_content)).setText("新学的太极拳");
        RecyclerView images = create.findViewById(R.id.create_images);
        images.getChildAt(0).findViewById(R.id.fl_all).performClick();
        Intent picker = shadowOf(create).getNextStartedActivity();
        assertEquals(CSPhotoActivity.class.getName(), picker.getComponent().getClassName());
        File photo = new File(create.getCacheDir(), "taiji.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        // `selectList` is static and survives from earlier tests, so it is cleared before the one
        // photo is added.
        CSPhotoActivity.selectList.clear();
        CSPhotoActivity.selectList.add(photo.getAbsolutePath());
        // A null data intent is enough here, because the create screen reads the chosen paths from
        // `selectList` and not from the result intent.
        shadowOf(create).receiveResult(picker, 3001, null);
        create.findViewById(R.id.create_submit).performClick();
        Jobs.await("published", create::isFinishing);
        assertEquals(1236, shadowOf(create).getResultCode());
        List<Map<String, Object>> mine = store().where("dynamics", "uid", TabsTest.idOf(mobile));
        assertEquals(1, mine.size());
        assertEquals("新学的太极拳", mine.get(0).get("content"));
        assertEquals("3", mine.get(0).get("attachment_type"));
        // Only the one picked photo is stored, even though posts seeded by `post` carry two
        // attachments.
        assertEquals(1, Store.split(mine.get(0).get("attachment")).size());
    }

    @Test
    public void likeAndCommentOnAPost() throws Exception {
        String mobile = TabsTest.newUser("马春生");
        String me = TabsTest.idOf(mobile);
        // The post belongs to user "2003" and not to the logged-in user, so liking is allowed,
        // unlike the own-post case further down.
        String postId = post("2003", "今天钓到一条大鱼");
        Jobs.login(mobile);
        QuanDetailActivity detail = Jobs.open(QuanDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuanDetailActivity.class)
                .putExtra("id", postId).putExtra("fromTeam", false).putExtra("openComment", false).putExtra("from", "我的详情页面"));
        RecyclerView list = detail.findViewById(R.id.list_recycler);
        Jobs.await("the post", () -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.quan_zan).performClick();
        // The like button's text is the like count, which goes from empty or zero to "1" after the
        // server records the like.
        Jobs.await("liked", () -> "1".equals(((TextView) list.getChildAt(0).findViewById(R.id.quan_zan)).getText().toString()));
        assertEquals(me, Store.str(store().where("dynamic_praises", "dynamic_id", postId).get(0).get("uid")));
        ((EditText) detail.findViewById(R.id.quan_input)).setText("恭喜恭喜");
        detail.findViewById(R.id.quan_send).performClick();
        // Row 0 is the post itself, so the new comment is expected at row 1.
        Jobs.await("comment shown", () -> list.getChildCount() > 1
                && "恭喜恭喜".equals(((TextView) list.getChildAt(1).findViewById(R.id.quand_content)).getText().toString()));
        assertEquals(me, Store.str(store().where("dynamic_comments", "dynamic_id", postId).get(0).get("uid")));
        // Result code 1236 tells the caller that the post changed.
        assertEquals(1236, shadowOf(detail).getResultCode());
    }

    @Test
    public void deleteMyPost() throws Exception {
        String mobile = TabsTest.newUser("冯大姐");
        String postId = post(TabsTest.idOf(mobile), "这条要删掉");
        MyInfoActivity my = myInfo(mobile, "冯大姐");
        postRow(my, "这条要删掉").findViewById(R.id.quan_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete is confirmed through the dialog's positive button, then the test waits until
        // the store no longer finds the row.
        Jobs.await("deleted", () -> store().find("dynamics", postId) == null);
        RecyclerView list = my.findViewById(R.id.list_recycler);
        // With the only post gone, just the header and the footer remain, so the count is 2.
        Jobs.await("row gone", () -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void myCommentsListsWhatIWrote() throws Exception {
        String mobile = TabsTest.newUser("黄老伯");
        // The comment is seeded straight into the store, against post "5402" and another user, so
        // this screen only has to list it.
        store().insert("dynamic_comments", Store.map("dynamic_id", "5402", "uid", TabsTest.idOf(mobile), "pid", "0",
                "rev_uid", "2002", "content", "跳得真好看", "add_time", Store.now()));
        Jobs.login(mobile);
        CommentsActivity comments = Jobs.open(CommentsActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class));
        RecyclerView list = comments.findViewById(R.id.list_recycler);
        Jobs.await("my comment", () -> list.getChildCount() == 1
                && "跳得真好看".equals(((TextView) list.getChildAt(0).findViewById(R.id.comment_content)).getText().toString()));
        // The empty-list view is hidden once there is at least one comment.
        assertEquals(View.GONE, comments.findViewById(R.id.list_empty).getVisibility());
    }

    @Test
    public void myPublicationsShowMyCollectiveAndRental() throws Exception {
        String mobile = TabsTest.newUser("钱阿姨");
        String me = TabsTest.idOf(mobile);
        // Copies the seeded collective and its rental, then re-owns each copy. Removing "id" keeps
        // the copy from reusing the seeded row's id.
        Map<String, Object> team = Store.copy(store().find("agedness_groups", "5201"));
        team.remove("id");
        team.put("uid", me);
        team.put("name", "钱阿姨的小院");
        store().insert("agedness_groups", team);
        Map<String, Object> rent = Store.copy(store().find("rents", "5601"));
        rent.remove("id");
        rent.put("uid", me);
        rent.put("title", "钱阿姨家空出一间房");
        store().insert("rents", rent);
        Jobs.login(mobile);
        CreatesActivity creates = Jobs.open(CreatesActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreatesActivity.class).putExtra("index", 0));
        Jobs.await("my collective", () -> shows(creates, "钱阿姨的小院"));
        TabLayout tabs = creates.findViewById(R.id.tabLayout);
        // Tab index 3 is the tab where this test expects the rental to appear.
        tabs.getTabAt(3).select();
        Jobs.await("my rental", () -> shows(creates, "钱阿姨家空出一间房"));
    }

    @Test
    public void emptyPostIsRefused() throws Exception {
        String mobile = TabsTest.newUser("许阿婆");
        Jobs.login(mobile);
        CreateActivity create = Jobs.open(CreateActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateActivity.class));
        ((EditText) create.findViewById(R.id.create_content)).setText("   ");
        create.findViewById(R.id.create_submit).performClick();
        // Lets pending work run, so the toast and the finishing state reflect the click before
        // they are checked.
        Jobs.settle();
        assertEquals("请输入内容或者至少选择一个文件", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        // Whitespace-only text with no file is refused: a toast, the screen stays open, and
        // nothing is stored.
        assertTrue(store().where("dynamics", "uid", TabsTest.idOf(mobile)).isEmpty());
    }

    @Test
    public void likingMyOwnPostIsRefused() throws Exception {
        String mobile = TabsTest.newUser("曹明德");
        String postId = post(TabsTest.idOf(mobile), "自己的动态");
        MyInfoActivity my = myInfo(mobile, "曹明德");
        postRow(my, "自己的动态").findViewById(R.id.quan_zan).performClick();
        Jobs.settle();
        assertEquals("自己不能给自己点赞", ShadowToast.getTextOfLatestToast());
        // The own-post like is refused before any praise row is written.
        assertTrue(store().where("dynamic_praises", "dynamic_id", postId).isEmpty());
    }

    @Test
    public void myPostsLoadMoreKeepsTheEarlierPage() throws Exception {
        String mobile = TabsTest.newUser("褚奶奶");
        // Twelve posts make one full page of ten and a second page of two.
        for (int i = 0; i < 12; i++) post(TabsTest.idOf(mobile), "第" + i + "条");
        MyInfoActivity my = myInfo(mobile, "褚奶奶");
        RecyclerView list = my.findViewById(R.id.list_recycler);
        list.getChildAt(0).findViewById(R.id.userinfo_title2).performClick();
        Jobs.await("page 1", () -> list.getAdapter().getItemCount() == 12);     // the header, 10 posts, the footer
        FriendsTest.pullUp(my, list);
        // The second page appends its two posts instead of replacing the first page: 12 + 2 = 14.
        Jobs.await("page 2 below page 1", () -> list.getAdapter().getItemCount() == 14);
    }

    @Test
    public void profileWithoutNicknameIsNotSaved() throws Exception {
        String mobile = TabsTest.newUser("蒋小梅");
        MyInfoActivity my = myInfo(mobile, "蒋小梅");
        my.findViewById(R.id.titlebar_right).performClick();
        MyInfoEditActivity edit = follow(my, MyInfoEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("蒋大梅");
        edit.findViewById(R.id.titlebar_left).performClick();     // typed but not saved: back asks first
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("");
        edit.findViewById(R.id.titlebar_right).performClick();
        Jobs.settle();
        assertEquals(edit.getString(R.string.please_input) + edit.getString(R.string.nickname), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("蒋小梅", store().user(TabsTest.idOf(mobile)).get("user_nickname"));
    }

    @Test
    public void switchingMediaKindWithAPhotoIsRefused() throws Exception {
        Jobs.login("13800000004");
        CreateActivity create = Jobs.open(CreateActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateActivity.class));
        ((RecyclerView) create.findViewById(R.id.create_images)).getChildAt(0).findViewById(R.id.fl_all).performClick();
        CSPhotoActivity.selectList.clear();
        // The file need not exist, because only the path in `selectList` is needed to switch the
        // screen into its photo state.
        CSPhotoActivity.selectList.add(new File(create.getCacheDir(), "x.png").getAbsolutePath());
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), 3001, null);
        create.findViewById(R.id.create_video).performClick();
        assertEquals("当前已选择内容，请删除后切换", ShadowToast.getTextOfLatestToast());
        // With a photo chosen, the media kind cannot switch: image stays selected and video stays
        // unselected.
        assertTrue(create.findViewById(R.id.create_image).isSelected());
        assertFalse(create.findViewById(R.id.create_video).isSelected());
    }

    @Test
    public void aVoiceThatCapturedNothingIsNotAttached() throws Exception {
        Jobs.login("13800000004");
        CreateActivity create = Jobs.open(CreateActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateActivity.class));
        create.findViewById(R.id.create_voice).performClick();
        // External storage is marked as mounted before the record tap, so the flow gets as far as
        // recording.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatTest.tap(((RecyclerView) create.findViewById(R.id.create_images)).getChildAt(0).findViewById(R.id.fl_all));   // the recorder wrote nothing
        assertEquals("录音失败，请检查录音权限", ShadowToast.getTextOfLatestToast());
        // The voice strip stays hidden when the recording fails.
        assertEquals(View.GONE, create.findViewById(R.id.create_voicell).getVisibility());
    }

    @Test
    public void incompleteProfileLeadsToCompletingIt() throws Exception {
        // A fresh id gives a unique user whose nickname, avatar, sex and birthday are empty.
        String id = store().nextId();
        // The number is "136" followed by the id padded with zeros to 8 digits, so id "42" gives
        // "13600000042".
        String mobile = "136" + String.format("%08d", Long.parseLong(id));
        store().insert("users", Store.map("id", id, "mobile", mobile, "password", "123456", "user_nickname", "",
                "avatar", "", "sex", "", "birthday", "", "balance", "0.00", "coin", 0, "hx_passwd", "hx" + id));
        Jobs.login(mobile);
        Jobs.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Jobs.await("option lists", () -> !SharedpUtil.getString(KeyBean.use_work, "").isEmpty());
        // Drains every intent the start screen already started, so the next one read can only come
        // from the profile screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        Jobs.open(MyInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyInfoActivity.class));
        Intent[] next = new Intent[1];
        // Assigns inside the condition so the intent that ended the wait is kept, again through an
        // array because lambdas capture only effectively final locals.
        Jobs.await("completing the profile", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MyInfoSetActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void commentingLoggedOutOpensLogin() throws Exception {
        // No `Jobs.login` call is made here, so sending a comment is expected to start the login
        // screen and store nothing.
        QuanDetailActivity detail = Jobs.open(QuanDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuanDetailActivity.class)
                .putExtra("id", "5402"));
        ((EditText) detail.findViewById(R.id.quan_input)).setText("路过看看");
        detail.findViewById(R.id.quan_send).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(store().where("dynamic_comments", "content", "路过看看").isEmpty());
    }

    /** Whether a text is on the screen. */
    private static boolean shows(Activity activity, String text) {
        // Searches from the window's decor view, so any visible part of the activity counts, not
        // just one list.
        return shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * A depth-first search: it matches a `TextView` whose whole text equals the given text,
     * otherwise it recurses into each child of a `ViewGroup`, and it stops at the first match.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
