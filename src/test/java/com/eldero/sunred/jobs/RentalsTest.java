/*
 * Drives the rental screens under Robolectric against the test server's store: the list with its
 * filters, the publish form, the detail page seen by the owner or by a visitor, and the login and
 * real-name rules before publishing. Each test opens activities through Jobs and taps views as a
 * user would. It waits with Jobs.await for asynchronous loads, then checks the next started
 * intent, a toast, or the rows in the store. Tests that change a listing first insert the seeded
 * rental 5601 again under a fresh id from nextId, so the delete or edit lands on that new row and
 * not on 5601.
 */
package com.eldero.sunred.jobs;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldero.sunred.Jobs;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.LiveCreateActivity;
import com.eldero.sunred.activities.LiveInfoActivity;
import com.eldero.sunred.activities.LivesActivity;
import com.eldero.sunred.activities.LoginActivity;
import com.eldero.sunred.activities.TalkActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** §2.7 Rentals: browse and filter, publish, view and contact the owner. */
@RunWith(RobolectricTestRunner.class)
public class RentalsTest {

    @Rule
    public final TestRule quiet = Jobs.quiet();

    private static final String OWNER = "13800000001";   // 2001, owner of rental 5601

    /**
     * Starts the app and opens the list with the 生活互助 title extra. It returns only once the list
     * holds more than one row: the loops below skip row 0, so a second row means at least one
     * rental has arrived.
     */
    private static LivesActivity openLives() throws Exception {
        Market.startApp();
        LivesActivity lives = Jobs.open(LivesActivity.class, new Intent().putExtra("title", "生活互助"));
        RecyclerView list = lives.findViewById(R.id.list_recycler);
        Jobs.await("rentals", () -> Market.rows(list) > 1);
        return lives;
    }

    /**
     * Reads the text of the view with the given id inside a list row; a view there that is not a
     * TextView throws ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Browse: filter by room kind 单间; only such rentals show, and a row opens its detail. */
    @Test
    public void browseAndFilterRentals() throws Exception {
        LivesActivity lives = openLives();
        RecyclerView list = lives.findViewById(R.id.list_recycler);
        // Opening the first filter shows its panel choose_miss1, which the next tap must hide
        // again.
        lives.findViewById(R.id.choose_text1).performClick();
        assertEquals(View.VISIBLE, lives.findViewById(R.id.choose_miss1).getVisibility());
        lives.findViewById(R.id.choose_text3).performClick();      // another filter takes the city panel's place
        assertEquals(View.GONE, lives.findViewById(R.id.choose_miss1).getVisibility());
        RecyclerView choices = lives.findViewById(R.id.choose_recycler);
        // Row 2 of the choice list must be the 单间 option; the assertion fails early if the order
        // of choices changes.
        View single = Market.row(choices, 2).findViewById(R.id.shaixuan_title);
        assertEquals("单间", ((TextView) single).getText().toString());
        single.performClick();
        // Passes only when every rental row from index 1 on carries the 单间 tag and at least one
        // such row is present, so an empty list after filtering does not count as success.
        Jobs.await("only 单间 rows", () -> {
            for (int i = 1; i < Market.rows(list); i++) {
                if (!"单间".equals(text(Market.row(list, i), R.id.live_tag1))) return false;
            }
            return Market.rows(list) > 1;
        });
        // Stays -1 unless a row title starts with 海淀两居室; with several matches the last one wins,
        // which is enough to open the detail.
        int at = -1;
        for (int i = 1; i < Market.rows(list); i++) {
            if (text(Market.row(list, i), R.id.live_title).startsWith("海淀两居室")) at = i;
        }
        assertTrue("rental 5601 not listed", at > 0);
        Market.row(list, at).findViewById(R.id.itemClick).performClick();
        // The click only starts an activity, so the test checks the recorded intent: its target
        // class and the id extra 5601.
        Intent opened = shadowOf(lives).getNextStartedActivity();
        assertEquals(LiveInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5601", opened.getStringExtra("id"));
    }

    /** Publish: every field of the form filled; the listing is stored with its worked-off rent. */
    @Test
    public void publishRental() throws Exception {
        // Publishing needs an approved real name, so the approved login comes before the list is
        // opened.
        Market.loginApproved();
        LivesActivity lives = openLives();
        lives.findViewById(R.id.titlebar_right).performClick();
        LiveCreateActivity form = Jobs.open(LiveCreateActivity.class, shadowOf(lives).getNextStartedActivity());
        Market.tapTag(form.findViewById(R.id.fl_type), 0);
        Market.tapTag(form.findViewById(R.id.fl_lease_type), 1);
        Market.row(form.findViewById(R.id.recyclerView1), 0).findViewById(R.id.fl_all).performClick();
        Market.pickPhoto(form);
        // nanoTime makes the title unique, so the where lookup at the end finds exactly this
        // listing even if the store already holds earlier test listings.
        String title = "测试房源" + System.nanoTime();
        ((EditText) form.findViewById(R.id.et_title_input)).setText(title);
        form.findViewById(R.id.tv_choose_address).performClick();
        Market.pickCity(form, "104", "北京市、海淀区");
        // Waits until the room-type list is saved in preferences before the apartment picker below
        // is opened.
        Jobs.await("room types", () -> !com.eldero.sunred.utils.SharedpUtil
                .getString(com.eldero.sunred.beans.KeyBean.use_room, "").isEmpty());
        form.findViewById(R.id.tv_choose_apartment).performClick();
        Market.confirmWheel(R.id.list_yes);
        ((EditText) form.findViewById(R.id.et_apartment_choose)).setText("60");
        form.findViewById(R.id.tv_gender).performClick();
        // The gender wheel is confirmed as it opens; the stored sex_preference of 1 checked at the
        // end comes from this choice.
        Market.confirmWheel(R.id.list_yes);
        form.findViewById(R.id.tv_time_choose).performClick();
        Market.confirmWheel(R.id.wheel_yes);
        ((EditText) form.findViewById(R.id.et_yg_wages)).setText("20");
        Market.tapTag(form.findViewById(R.id.fl_yg_word_time), 0);
        ((EditText) form.findViewById(R.id.et_yg_work_daily)).setText("2");
        ((EditText) form.findViewById(R.id.et_rent)).setText("1500");
        // The actual rent is already shown before submitting: with 1500 entered and 300.00
        // expected, the wage, work-time and daily-hour entries above take 1200 off.
        assertEquals("300.00", ((TextView) form.findViewById(R.id.et_actual_rent)).getText().toString());
        ((EditText) form.findViewById(R.id.et_other_des)).setText("朝南，带阳台");
        ((EditText) form.findViewById(R.id.et_remarks)).setText("早上帮忙买菜");
        Market.row(form.findViewById(R.id.recyclerView2), 0).findViewById(R.id.fl_all).performClick();
        Market.pickPhoto(form);
        // tv_next submits, and the await below treats the form finishing as the sign that the post
        // went through.
        form.findViewById(R.id.tv_next).performClick();
        Jobs.await("published", form::isFinishing);
        // The listing is checked in the store itself: one row, owned by uid 2001, with the same
        // 300.00 actual rent the form showed and a non-empty photo list from the second photo
        // picker.
        List<Map<String, Object>> mine = Jobs.server().store.where("rents", "title", title);
        assertEquals(1, mine.size());
        assertEquals("2001", Store.str(mine.get(0).get("uid")));
        assertEquals("300.00", Store.str(mine.get(0).get("real_money")));
        assertEquals("1", Store.str(mine.get(0).get("sex_preference")));
        assertTrue(Store.str(mine.get(0).get("environment_pics")).length() > 0);
    }

    /** View a rental as another user, and open a chat with its owner. */
    @Test
    public void viewRentalAndChatWithOwner() throws Exception {
        Market.loginApproved();
        // Rental 5602 belongs to another user, so the bottom button offers chat; the detail list
        // is ready when it holds exactly two rows.
        LiveInfoActivity info = Jobs.open(LiveInfoActivity.class, new Intent().putExtra("id", "5602"));
        TextView talk = info.findViewById(R.id.list_talk);
        RecyclerView list = info.findViewById(R.id.list_recycler);
        Jobs.await("detail", () -> Market.rows(list) == 2);
        assertEquals(info.getString(R.string.userinfo_talk), talk.getText().toString());
        // Row 0 shows the price of 5602 with two decimals and the 元/月 unit.
        assertEquals("0.00元/月", ((TextView) Market.row(list, 0).findViewById(R.id.live_price)).getText().toString());
        talk.performClick();
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals(TalkActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens with the owner's user id 2004, not the viewer's.
        assertEquals("2004", chat.getStringExtra("userId"));
    }

    /** The owner sees 删除 instead of chat; confirming removes the listing. */
    @Test
    public void ownerDeletesRental() throws Exception {
        Jobs.login(OWNER);
        // Only the new row under the fresh id is deleted and checked, so 5601 stays in the store.
        Map<String, Object> rent = Store.copy(Jobs.server().store.find("rents", "5601"));
        String id = Jobs.server().store.nextId();
        rent.put("id", id);
        Jobs.server().store.insert("rents", rent);
        LiveInfoActivity info = Jobs.open(LiveInfoActivity.class, new Intent().putExtra("id", id));
        TextView talk = info.findViewById(R.id.list_talk);
        Jobs.await("detail", () -> Market.rows(info.findViewById(R.id.list_recycler)) == 2);
        // For the owner the same button reads 删除 instead of the chat label.
        assertEquals(info.getString(R.string.delete), talk.getText().toString());
        talk.performClick();
        // The delete goes through the confirm dialog before the page finishes.
        Market.confirmDialog();
        Jobs.await("deleted", info::isFinishing);
        assertEquals(null, Jobs.server().store.find("rents", id));
    }

    /** Edit: the owner's edit button opens the form filled in; a new rent is stored on the same listing. */
    @Test
    public void ownerEditsRental() throws Exception {
        Jobs.login(OWNER);
        Map<String, Object> rent = Store.copy(Jobs.server().store.find("rents", "5601"));
        String id = Jobs.server().store.nextId();
        rent.put("id", id);
        Jobs.server().store.insert("rents", rent);
        LiveInfoActivity info = Jobs.open(LiveInfoActivity.class, new Intent().putExtra("id", id));
        Jobs.await("owner detail", () -> Market.rows(info.findViewById(R.id.list_recycler)) == 2);
        // titlebar_right, the publish button on the list page, is the edit button on the owner's
        // detail page and opens the same LiveCreateActivity.
        info.findViewById(R.id.titlebar_right).performClick();
        LiveCreateActivity form = Jobs.open(LiveCreateActivity.class, shadowOf(info).getNextStartedActivity());
        // The form comes filled from the copied 5601 record: its title and its apartment text
        // 2室1厅1卫.
        assertEquals("海淀两居室出租一间，求义工租客", ((EditText) form.findViewById(R.id.et_title_input)).getText().toString());
        assertEquals("2室1厅1卫", ((TextView) form.findViewById(R.id.tv_choose_apartment)).getText().toString());
        ((EditText) form.findViewById(R.id.et_rent)).setText("2600");
        form.findViewById(R.id.tv_next).performClick();
        Jobs.await("edited", form::isFinishing);
        Map<String, Object> stored = Jobs.server().store.find("rents", id);
        assertEquals("2600.00", Store.str(stored.get("rent_money")));
        assertEquals("1400.00", Store.str(stored.get("real_money")));
        // Fields the form never touched, the check-in time and the environment photos, must be
        // saved unchanged from the 5601 record.
        assertEquals(Store.str(Jobs.server().store.find("rents", "5601").get("checkin_time")), Store.str(stored.get("checkin_time")));
        assertEquals(Store.str(Jobs.server().store.find("rents", "5601").get("environment_pics")), Store.str(stored.get("environment_pics")));
    }

    /**
     * Rule: without an approved real name, 免费发布 asks for it first and 去认证 opens the verification; a logout
     * clears an earlier user's approval.
     */
    @Test
    public void publishAsksForRealNameFirst() throws Exception {
        // An approved user logs in, the login state is cleared and another user logs in; the rule
        // checked is that the first approval does not carry over to the second.
        Market.loginApproved();
        KeyBean.setLoginState(false);
        Jobs.login("13800000003");
        LivesActivity lives = Jobs.open(LivesActivity.class, new Intent().putExtra("title", "生活互助"));
        lives.findViewById(R.id.titlebar_right).performClick();
        assertEquals("零元起租", Market.realName(lives));
    }

    /** Rule: logged out, 免费发布 opens the login screen, not the form. */
    @Test
    public void publishNeedsLogin() throws Exception {
        // openLives does not log in, so the publish tap must go to LoginActivity.
        LivesActivity lives = openLives();
        lives.findViewById(R.id.titlebar_right).performClick();
        assertEquals(LoginActivity.class.getName(), Market.next(lives));
    }

    /** Rule: the form refuses a listing without a title, naming the field, and posts nothing. */
    @Test
    public void publishWithoutTitleRefused() throws Exception {
        // The user is logged in, and type, lease type and a photo are set while the title stays
        // empty, so the title is the field the toast names.
        Jobs.login("13800000003");
        LiveCreateActivity form = Jobs.open(LiveCreateActivity.class, null);
        Market.tapTag(form.findViewById(R.id.fl_type), 0);
        Market.tapTag(form.findViewById(R.id.fl_lease_type), 0);
        Market.row(form.findViewById(R.id.recyclerView1), 0).findViewById(R.id.fl_all).performClick();
        Market.pickPhoto(form);
        // Rows are counted before the tap, so an unchanged count shows nothing was posted.
        int before = Jobs.server().store.table("rents").size();
        form.findViewById(R.id.tv_next).performClick();
        // settle lets posted work finish before the toast and the store are read.
        Jobs.settle();
        assertEquals(form.getString(R.string.please_input) + form.getString(R.string.house_title),
                ShadowToast.getTextOfLatestToast());
        assertEquals(before, Jobs.server().store.table("rents").size());
    }
}
