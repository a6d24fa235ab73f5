/*
 * Robolectric tests of the volunteer screens: the list with its city filter, the detail with
 * follow, and the publish/edit form. Each checks the screen and then the volunteers or follows
 * tables in the server store. `openWorkers` starts the app with `Market.startApp`, opens
 * `WorkerActivity` with a title extra and waits for the list. `fill` drives every form control
 * through `Market` helpers. The two publish tests therefore differ only in the remark they pass.
 */
package com.eldero.sunred.jobs;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldero.sunred.Jobs;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.WorkerActivity;
import com.eldero.sunred.activities.WorkerCreateActivity;
import com.eldero.sunred.activities.WorkerInfoActivity;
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

/** §2.8 Volunteers: browse, view and contact, publish or edit. */
@RunWith(RobolectricTestRunner.class)
public class VolunteersTest {

    @Rule
    public final TestRule quiet = Jobs.quiet();

    /**
     * `Market.startApp` runs first, before `WorkerActivity` is opened with the title extra it
     * reads.
     */
    private static WorkerActivity openWorkers() throws Exception {
        Market.startApp();
        WorkerActivity workers = Jobs.open(WorkerActivity.class, new Intent().putExtra("title", "爱老义工"));
        RecyclerView list = workers.findViewById(R.id.list_recycler);
        // More than one row is required; the filter check below examines rows from index 1 on.
        Jobs.await("volunteers", () -> Market.rows(list) > 1);
        return workers;
    }

    /**
     * Assumes `id` is a `TextView` inside `row`; otherwise this throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Fills the whole volunteer form (place, items, city, hours, pay, sex, times, stay, photo) and a remark. */
    private static void fill(WorkerCreateActivity form, String remark) throws Exception {
        // Index 0 taps the first tag of the work-place layout and then of the project layout.
        Market.tapTag(form.findViewById(R.id.fl_work_place), 0);
        Market.tapTag(form.findViewById(R.id.fl_project), 0);
        form.findViewById(R.id.tv_city_choose).performClick();
        // City id 901 with its label; `publishVolunteer` expects city 901 in the stored entry.
        Market.pickCity(form, "901", "武汉市、江岸区");
        ((EditText) form.findViewById(R.id.et_work_time)).setText("3");
        ((EditText) form.findViewById(R.id.et_work_money)).setText("30");
        form.findViewById(R.id.tv_gender_choose).performClick();
        Market.confirmWheel(R.id.list_yes);
        // The second work-paragraph tag, after which `publishVolunteer` expects `work_time_ids` to
        // be "2".
        Market.tapTag(form.findViewById(R.id.fl_work_paragraph), 1);
        Market.tapTag(form.findViewById(R.id.fl_stay), 0);
        ((EditText) form.findViewById(R.id.et_remarks)).setText(remark);
        // The first cell of the photo grid followed by `pickPhoto` attaches one photo, so the
        // stored `pics` is non-empty.
        Market.row(form.findViewById(R.id.recyclerView1), 0).findViewById(R.id.fl_all).performClick();
        Market.pickPhoto(form);
    }

    /** Browse: filter by city 成都市; only its volunteers show, and a row opens the entry. */
    @Test
    public void browseAndFilterVolunteers() throws Exception {
        WorkerActivity workers = openWorkers();
        RecyclerView list = workers.findViewById(R.id.list_recycler);
        workers.findViewById(R.id.choose_text1).performClick();
        // The third entry (index 2) of the filter list must read 成都市 before it is tapped.
        View chengdu = Market.row(workers.findViewById(R.id.choose_recycler), 2).findViewById(R.id.shaixuan_title);
        assertEquals("成都市", ((TextView) chengdu).getText().toString());
        chengdu.performClick();
        // Passes when there is at least one entry and every row from index 1 on has a message
        // starting with 成都市.
        Jobs.await("only 成都市 rows", () -> {
            for (int i = 1; i < Market.rows(list); i++) {
                if (!text(Market.row(list, i), R.id.worker_message).startsWith("成都市")) return false;
            }
            return Market.rows(list) > 1;
        });
        // Row 1 after filtering is the expected seeded volunteer, whose click must carry id 5701.
        Jobs.await("王德明 shown", () -> "王德明".equals(text(Market.row(list, 1), R.id.worker_name)));
        Market.row(list, 1).findViewById(R.id.itemClick).performClick();
        Intent opened = shadowOf(workers).getNextStartedActivity();
        assertEquals(WorkerInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5701", opened.getStringExtra("id"));
    }

    /** Publish: 免费发布, the form filled; the entry is stored with its remark as the description. */
    @Test
    public void publishVolunteer() throws Exception {
        // This mobile belongs to user 2004, which is the uid the stored entry must carry.
        Jobs.login("13800000004");
        WorkerActivity workers = openWorkers();
        workers.findViewById(R.id.titlebar_right).performClick();
        WorkerCreateActivity form = Jobs.open(WorkerCreateActivity.class, shadowOf(workers).getNextStartedActivity());
        // The nanoTime suffix makes the remark unique, so looking it up by description finds
        // exactly one entry.
        String remark = "会做饭，能陪老人散步" + System.nanoTime();
        fill(form, remark);
        form.findViewById(R.id.tv_next).performClick();
        Jobs.await("published", form::isFinishing);
        List<Map<String, Object>> mine = Jobs.server().store.where("volunteers", "description", remark);
        assertEquals(1, mine.size());
        Map<String, Object> v = mine.get(0);
        assertEquals("2004", Store.str(v.get("uid")));
        assertEquals("901", Store.str(v.get("city")));
        assertEquals("30.00", Store.str(v.get("salary_per_hour")));
        assertEquals("2", Store.str(v.get("work_time_ids")));
        assertTrue(Store.str(v.get("pics")).length() > 0);
    }

    /** View another user's entry and follow the person (加单); the button turns to 备注. */
    @Test
    public void viewVolunteerAndFollow() throws Exception {
        Jobs.login("13800000005");
        // User 2005 views entry 5701; the follows check afterwards expects 2005 following 2003.
        WorkerInfoActivity info = Jobs.open(WorkerInfoActivity.class, new Intent().putExtra("id", "5701"));
        TextView mark = info.findViewById(R.id.list_mark);
        // Two rows in the detail list mark it as loaded.
        Jobs.await("detail", () -> Market.rows(info.findViewById(R.id.list_recycler)) == 2);
        // Before following, the button shows `userinfo_single`; a click turns it to
        // `userinfo_mark` and adds the follow row.
        assertEquals(info.getString(R.string.userinfo_single), mark.getText().toString());
        mark.performClick();
        Jobs.await("followed", () -> info.getString(R.string.userinfo_mark).equals(mark.getText().toString()));
        assertTrue(Jobs.server().store.follows("2005", "2003"));
    }

    /** Edit: the owner's edit button opens the form filled in; a new hourly pay is stored on the same entry. */
    @Test
    public void ownerEditsVolunteer() throws Exception {
        Jobs.login("13800000003");
        // Copies entry 5701 under a new id with city 6 and an empty area. The copy is the one that
        // gets edited, and entry 5701 keeps its seeded fields.
        Map<String, Object> v = Store.copy(Jobs.server().store.find("volunteers", "5701"));
        String id = Jobs.server().store.nextId();
        v.put("id", id);
        v.put("city", "6");
        v.put("area", "");
        Jobs.server().store.insert("volunteers", v);
        WorkerInfoActivity info = Jobs.open(WorkerInfoActivity.class, new Intent().putExtra("id", id));
        Jobs.await("owner detail", () -> Market.rows(info.findViewById(R.id.list_recycler)) == 2);
        info.findViewById(R.id.titlebar_right).performClick();
        WorkerCreateActivity form = Jobs.open(WorkerCreateActivity.class, shadowOf(info).getNextStartedActivity());
        // The form opens filled from the stored entry: work time 4.
        assertEquals("4", ((EditText) form.findViewById(R.id.et_work_time)).getText().toString());
        ((EditText) form.findViewById(R.id.et_work_money)).setText("22.5");
        // Only the pay changes; the rest of the prefilled form is submitted as it stands.
        form.findViewById(R.id.tv_next).performClick();
        Jobs.await("edited", form::isFinishing);
        Map<String, Object> stored = Jobs.server().store.find("volunteers", id);
        // "22.5" is stored as 22.50 on the same id, and the copied description is unchanged.
        assertEquals("22.50", Store.str(stored.get("salary_per_hour")));
        assertEquals("身体硬朗，会做川菜，可以帮忙做饭和跑腿。", Store.str(stored.get("description")));
    }

    /** Rule: without a remark the form refuses (请输入 + the intro field) and stores nothing. */
    @Test
    public void publishWithoutRemarkRefused() throws Exception {
        Jobs.login("13800000004");
        WorkerCreateActivity form = Jobs.open(WorkerCreateActivity.class, null);
        // The form is complete except for the empty remark.
        fill(form, "");
        int before = Jobs.server().store.table("volunteers").size();
        form.findViewById(R.id.tv_next).performClick();
        Jobs.settle();
        // The message joins `please_input` and `pub_intro`, and the volunteers table keeps its
        // earlier size.
        assertEquals(form.getString(R.string.please_input) + form.getString(R.string.pub_intro),
                ShadowToast.getTextOfLatestToast());
        assertEquals(before, Jobs.server().store.table("volunteers").size());
    }
}
