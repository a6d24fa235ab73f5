/*
 * Robolectric tests of the launcher activity's tabs, run against the store that `Jobs.server()`
 * exposes. Each test starts `MainActivity`, moves its `ViewPager` to a page and finds that page's
 * fragment through `tab`. It then checks what the fragment shows and which screen a click starts.
 * Started activities are read one at a time from the application shadow. `drain` therefore empties
 * that queue before the clicks under test, so that `next` returns the intent the click produced.
 * `newUser` and `idOf` seed and look up a fresh user, so that counters start from values the test
 * controls.
 */
package com.eldero.sunred.jobs;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.eldero.sunred.Jobs;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.CSPhotoActivity;
import com.eldero.sunred.activities.CommentsActivity;
import com.eldero.sunred.activities.CreatesActivity;
import com.eldero.sunred.activities.LivesActivity;
import com.eldero.sunred.activities.LoginActivity;
import com.eldero.sunred.activities.MainActivity;
import com.eldero.sunred.activities.MyInfoActivity;
import com.eldero.sunred.activities.OldsActivity;
import com.eldero.sunred.activities.RequestsActivity;
import com.eldero.sunred.activities.TeamsActivity;
import com.eldero.sunred.activities.TravelActivity;
import com.eldero.sunred.activities.WebActivity;
import com.eldero.sunred.activities.WorkerActivity;
import com.eldero.sunred.fragments.MeFragment;
import com.eldero.sunred.fragments.OldFragment;
import com.eldero.sunred.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * §2.2 the launcher's tabs: home (people and the feature grid), news, me, and the login gate of
 * the own tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Rule
    public final TestRule quiet = Jobs.quiet();

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Every test that needs the launcher comes through here, with an explicit intent aimed at
     * `MainActivity`.
     */
    private static MainActivity start() {
        return Jobs.open(MainActivity.class, new Intent(app(), MainActivity.class));
    }

    /** The next screen the app started, skipping none. */
    private static Intent next() {
        // Each call consumes one entry from the application's queue of started activities and
        // returns null once the queue is empty.
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Discards every intent started so far, including any the launcher started while opening.
     * Assertions that follow then see only intents caused by later clicks.
     */
    private static void drain() {
        // The empty body is deliberate: the loop condition calls `next`, and that call does the
        // consuming.
        while (next() != null) {
        }
    }

    /**
     * Returns the first fragment held by the support fragment manager that is an instance of
     * `cls`. The page must already have been created, for example by `setCurrentItem`; otherwise
     * the error names the missing class.
     */
    private static <T extends Fragment> T tab(MainActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no tab " + cls.getSimpleName());
    }

    /** A complete profile of a new user, for counters no other test changes; returns the mobile. */
    static String newUser(String name) {
        // The id comes from `nextId` and the mobile is 137 followed by the id zero-padded to eight
        // digits. For example, id 2101 gives 13700002101. `Long.parseLong` throws if the id is not
        // numeric.
        Store st = Jobs.server().store;
        String id = st.nextId();
        String mobile = "137" + String.format("%08d", Long.parseLong(id));
        st.insert("users", Store.map("id", id, "mobile", mobile, "password", "123456", "user_nickname", name,
                "avatar", "avatar_2001.png", "sex", "1", "birthday", Store.seconds("1956-03-01"),
                "highest_education_id", "5", "cz_city_id", "1", "home_city_id", "1", "profession_id", "11",
                "account_id", "6600" + id, "invite_code", "T" + id, "balance", "0.00", "coin", 0, "hx_passwd", "hx" + id));
        // One avatar photo row for the same uid, with the same file name as the users row's
        // avatar. `changeAvatarFromTheMeTab` waits for that file name to change.
        st.insert("photos", Store.map("uid", id, "pic", "avatar_2001.png", "is_avatar", "1"));
        return mobile;
    }

    static String idOf(String mobile) {
        // Takes the first user with this mobile. `get(0)` throws if none exists.
        return Store.str(Jobs.server().store.where("users", "mobile", mobile).get(0).get("id"));
    }

    @Test
    public void homeShowsPeopleAndGridOpensEachScreen() throws Exception {
        MainActivity main = start();
        RecyclerView people = main.findViewById(R.id.main_recycler);
        // Waits until the adapter has more than one item, at least two children are laid out, and
        // the second child (index 1) shows a non-empty name.
        Jobs.await("recommended people", () -> people.getAdapter().getItemCount() > 1
                && people.getChildCount() > 1
                && ((TextView) people.getChildAt(1).findViewById(R.id.main_name1)).getText().length() > 0);
        GridView grid = main.findViewById(R.id.main_table);
        Class<?>[] screens = {TeamsActivity.class, RequestsActivity.class, TravelActivity.class,
                WorkerActivity.class, OldsActivity.class, LivesActivity.class};
        int[] titles = {R.string.main_table1, R.string.main_table2, R.string.main_table3,
                R.string.main_table4, R.string.main_table5, R.string.main_table6};
        // Empties the started-activity queue so that each `next()` in the loop returns the intent
        // of that loop's click.
        drain();
        // `screens` and `titles` are parallel: grid position `i` must open `screens[i]` with the
        // string `titles[i]` as its "title" extra. For example, position 2 opens `TravelActivity`
        // titled `main_table3`.
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(grid.getChildAt(i), i, 0);
            Intent opened = next();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(main.getString(titles[i]), opened.getStringExtra("title"));
        }
    }

    @Test
    public void newsTabShowsNewsAndOpensArticles() throws Exception {
        MainActivity main = start();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2);
        // Pager page 2 hosts `OldFragment`. Its view must exist once the page is selected, or
        // `getView()` is null.
        RecyclerView news = tab(main, OldFragment.class).getView().findViewById(R.id.list_recycler);
        Jobs.await("news rows", () -> news.getChildCount() > 1);
        // Newest first: the seeded news with the latest upd_time heads the list.
        RecyclerView.ViewHolder row = news.findViewHolderForAdapterPosition(1);
        // The first news item sits at adapter position 1. Position 0 holds the `old_old` entry
        // that is clicked further down.
        assertEquals("重阳节敬老活动预告", ((TextView) row.itemView.findViewById(R.id.news_title)).getText().toString());
        drain();
        // The article opens in `WebActivity` with the `old_detail` title and a URL ending in
        // `1912.html`. The URL is the assertion's failure message.
        row.itemView.findViewById(R.id.itemClick).performClick();
        Intent article = next();
        assertEquals(WebActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(main.getString(R.string.old_detail), article.getStringExtra("webviewtitle"));
        assertTrue(article.getStringExtra("webviewurl"), article.getStringExtra("webviewurl").endsWith("1912.html"));
        // Position 0 of the same list carries the `old_old` button, which opens `WebActivity` with
        // the `old_old` title.
        news.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.old_old).performClick();
        Intent guide = next();
        assertEquals(WebActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(main.getString(R.string.old_old), guide.getStringExtra("webviewtitle"));
    }

    @Test
    public void meTabShowsOwnCountersAndOpensPersonalScreens() throws Exception {
        // A new user, so that the counters read back come only from the rows inserted below.
        String mobile = newUser("周小满");
        String me = idOf(mobile);
        Store st = Jobs.server().store;
        // A follow row in each direction with 2002 gives one mutual follow (`me_double` reads 1)
        // and no one-way follow (`me_single` reads 0). The single gift row addressed to me gives
        // `me_gift` 1.
        st.insert("follows", Store.map("uid", me, "fuid", "2002"));
        st.insert("follows", Store.map("uid", "2002", "fuid", me));
        st.insert("gift_sends", Store.map("uid", "2003", "rev_uid", me, "gift_id", "1", "num", 1, "price", 1));
        // Logging in before the launcher starts lets page 3 open directly instead of going to
        // login, as `ownTabLoggedOutOpensLoginThenTheTab` shows.
        Jobs.login(mobile);
        MainActivity main = start();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(3);
        MeFragment meTab = tab(main, MeFragment.class);
        TextView name = meTab.getView().findViewById(R.id.me_name);
        // The name appearing marks the loaded profile; only after that are the counters compared.
        Jobs.await("own name", () -> "周小满".equals(name.getText().toString()));
        assertEquals("1", ((TextView) meTab.getView().findViewById(R.id.me_double)).getText().toString());
        assertEquals("0", ((TextView) meTab.getView().findViewById(R.id.me_single)).getText().toString());
        assertEquals("1", ((TextView) meTab.getView().findViewById(R.id.me_gift)).getText().toString());
        drain();
        // `entries[i]` must open `screens[i]`, each checked through the next started intent.
        int[] entries = {R.id.me_namell, R.id.me_comment, R.id.me_create};
        Class<?>[] screens = {MyInfoActivity.class, CommentsActivity.class, CreatesActivity.class};
        for (int i = 0; i < entries.length; i++) {
            meTab.getView().findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void changeAvatarFromTheMeTab() throws Exception {
        String mobile = newUser("吴小梅");
        Jobs.login(mobile);
        MainActivity main = start();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(3);
        MeFragment meTab = tab(main, MeFragment.class);
        drain();
        meTab.getView().findViewById(R.id.me_headpic).performClick();
        Intent pick = next();
        assertEquals(CSPhotoActivity.class.getName(), pick.getComponent().getClassName());
        // A real 8×8 PNG on disk gives the activity an existing image file to upload.
        File png = File.createTempFile("avatar", ".png");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        // `selectList` is static, so it is cleared first to leave this file as the only selection.
        CSPhotoActivity.selectList.clear();
        CSPhotoActivity.selectList.add(png.getPath());
        // Hands the picker's result back to `MainActivity` with this result code and an empty data
        // intent. The chosen path travels through `selectList`, not the intent.
        shadowOf(main).receiveResult(pick, 3001, new Intent());
        // Passes once the user's stored avatar no longer equals the seeded file name.
        Jobs.await("new avatar stored", () -> !"avatar_2001.png".equals(
                Store.str(Jobs.server().store.where("users", "mobile", mobile).get(0).get("avatar"))));
    }

    @Test
    public void ownTabLoggedOutOpensLoginThenTheTab() throws Exception {
        MainActivity main = start();
        ViewPager pager = main.findViewById(R.id.main_pager);
        drain();
        // Page 3 is chosen while no one is logged in.
        pager.setCurrentItem(3);
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The pager stays on page 0 while login is pending.
        assertEquals(0, pager.getCurrentItem());
        // After a login, a result for the login intent with code 1235 moves the pager on to page
        // 3.
        Jobs.login("13800000005");
        shadowOf(main).receiveResult(login, 1235, null);
        assertEquals(3, pager.getCurrentItem());
    }
}
