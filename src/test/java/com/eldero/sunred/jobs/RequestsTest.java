/*
 * Exercises the screens for applications to join a collective under Robolectric: the filtered
 * list, the create form, and the detail page seen by a visitor or by the applicant. Tests log in
 * through Jobs where needed and drive views with clicks and with helpers imported from GroupsTest
 * and CollectivesTest. They wait on Jobs.await, then check the next started intent, the latest
 * toast or the agedness_applies rows in the test server's store. Tests that need a known
 * application insert one with apply, using a unique description, rather than relying on the seeded
 * rows.
 */
package com.eldero.sunred.jobs;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldero.sunred.Jobs;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.LoginActivity;
import com.eldero.sunred.activities.RequestCreateActivity;
import com.eldero.sunred.activities.RequestInfoActivity;
import com.eldero.sunred.activities.RequestsActivity;
import com.eldero.sunred.activities.TalkActivity;
import com.eldero.sunred.server.Store;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.views.FlowLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.eldero.sunred.jobs.CollectivesTest.wheelDone;
import static com.eldero.sunred.jobs.GroupsTest.confirm;
import static com.eldero.sunred.jobs.GroupsTest.pickCity;
import static com.eldero.sunred.jobs.GroupsTest.pickPhotos;
import static com.eldero.sunred.jobs.GroupsTest.row;
import static com.eldero.sunred.jobs.GroupsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * §2.6 Applications to join a collective: browse and filter, publish, view one.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    @Rule
    public final TestRule quiet = Jobs.quiet();

    @Test
    public void browseFilterBySexAndOpenOne() throws Exception {
        RequestsActivity requests = Jobs.open(RequestsActivity.class, new Intent().putExtra("title", "饭局聚谈"));
        RecyclerView list = requests.findViewById(R.id.list_recycler);
        // the sex badge is selected for women: the seeded applicants are of both sexes
        Jobs.await("applications", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1
                && !allWomen(list));
        requests.findViewById(R.id.choose_text3).performClick();
        RecyclerView choices = requests.findViewById(R.id.choose_recycler);
        // The sex filter has three choices; row 2 must be 女, and tapping it reloads the list.
        Jobs.await("sex choices", () -> choices.getAdapter().getItemCount() == 3);
        assertEquals("女", text(row(choices, 2), R.id.shaixuan_title));
        row(choices, 2).findViewById(R.id.shaixuan_title).performClick();
        // allWomen is true on an empty list, so the count check is what keeps an empty result from
        // passing.
        Jobs.await("only women", () -> list.getAdapter().getItemCount() > 0 && allWomen(list));
        row(list, 0).findViewById(R.id.itemClick).performClick();
        Intent open = shadowOf(requests).getNextStartedActivity();
        assertEquals(RequestInfoActivity.class.getName(), open.getComponent().getClassName());
        // The first row is opened; only a non-empty id extra is required of the intent.
        assertFalse(open.getStringExtra("id").isEmpty());
    }

    @Test
    public void publishNeedsLogin() {
        // Nobody is logged in here, so the add button must start LoginActivity instead of the
        // form.
        RequestsActivity requests = Jobs.open(RequestsActivity.class, new Intent());
        requests.findViewById(R.id.teams_add).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(requests).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void publishApplication() throws Exception {
        Jobs.login("13800000005");
        RequestCreateActivity create = Jobs.open(RequestCreateActivity.class, null);
        String intro = "想找几位老友一起住" + System.nanoTime();
        // The city picker is given code 5 for 杭州市, the city value expected in the stored row.
        pickCity(create, create.findViewById(R.id.tv_choose_city), "5", "杭州市");
        create.findViewById(R.id.tv_pub_scale).performClick();
        // The scale wheel is confirmed as opened; the stored scale_id 1 comes from this step.
        wheelDone();
        ((FlowLayout) create.findViewById(R.id.fl_gender)).getChildAt(2).findViewById(R.id.textView).performClick();
        ((FlowLayout) create.findViewById(R.id.fl_stay_req)).getChildAt(0).findViewById(R.id.textView).performClick();
        ((EditText) create.findViewById(R.id.et_collective_detail)).setText(intro);
        // Gender tag 2 and stay-requirement tag 0 above come back as sex_preference 3 and
        // residence_tags_ids 1, and one picked photo gives a pics list of one entry.
        pickPhotos(create, R.id.recyclerView1, 1);
        create.findViewById(R.id.tv_next).performClick();
        Jobs.await("published", create::isFinishing);
        // The row is found by the nanoTime-stamped description, so get(0) is this test's
        // application.
        Map<String, Object> a = Jobs.server().store.where("agedness_applies", "description", intro).get(0);
        assertEquals("2005", a.get("uid"));
        assertEquals("5", a.get("city"));
        assertEquals("1", a.get("scale_id"));
        assertEquals("3", a.get("sex_preference"));
        assertEquals("1", a.get("residence_tags_ids"));
        assertEquals(1, Store.split(a.get("pics")).size());
    }

    @Test
    public void publishRefusesMissingScale() throws Exception {
        Jobs.login("13800000005");
        RequestCreateActivity create = Jobs.open(RequestCreateActivity.class, null);
        pickCity(create, create.findViewById(R.id.tv_choose_city), "5", "杭州市");
        // Only the city is chosen, so the toast names the missing scale; it is read at once, with
        // no settle, and the form must stay open.
        create.findViewById(R.id.tv_next).performClick();
        assertEquals(CsUtil.getString(R.string.please_choose) + CsUtil.getString(R.string.pub_scale),
                ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }

    @Test
    public void viewApplicationAndChatWithApplicant() throws Exception {
        // The application belongs to user 2002 while user 2005 logs in, so the page shows the chat
        // button meant for a visitor.
        Map<String, Object> a = apply("2002", "喜欢热闹的申请" + System.nanoTime());
        Jobs.login("13800000005");
        RequestInfoActivity info = Jobs.open(RequestInfoActivity.class, new Intent().putExtra("id", Store.str(a.get("id"))));
        RecyclerView list = info.findViewById(R.id.list_recycler);
        // Waits until row 0 shows this application's own description, not just any loaded row.
        Jobs.await("detail", () -> list.getAdapter().getItemCount() > 0
                && a.get("description").equals(text(row(list, 0), R.id.request_content)));
        // The scale_id 2 set by apply is shown as 3-5人.
        assertEquals("3-5人", text(row(list, 0), R.id.request_scale));
        TextView talk = info.findViewById(R.id.list_talk);
        assertEquals("聊天", talk.getText().toString());
        talk.performClick();
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals(TalkActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2002", chat.getStringExtra("userId"));
    }

    @Test
    public void applicantEditsOwnApplication() throws Exception {
        // The assertions read the map that insert returned, so they see the edit only if the store
        // updates that same map.
        Map<String, Object> a = apply("2005", "要修改的申请" + System.nanoTime());
        Jobs.login("13800000005");
        RequestInfoActivity info = Jobs.open(RequestInfoActivity.class, new Intent().putExtra("id", Store.str(a.get("id"))));
        Jobs.await("own detail", () -> info.findViewById(R.id.titlebar_right).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.titlebar_right).performClick();
        RequestCreateActivity form = Jobs.open(RequestCreateActivity.class, shadowOf(info).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.et_collective_detail)).setText("改过的简介");
        pickPhotos(form, R.id.recyclerView1, 1);
        form.findViewById(R.id.tv_next).performClick();
        Jobs.await("saved", form::isFinishing);
        // Only the description and photos were touched; scale, sex preference and city must keep
        // the values apply gave them.
        assertEquals("改过的简介", a.get("description"));
        assertEquals("2", a.get("scale_id"));
        assertEquals("2,3", a.get("sex_preference"));
        assertEquals("1", a.get("city"));
    }

    @Test
    public void applicantDeletesOwnApplication() throws Exception {
        Map<String, Object> a = apply("2005", "要删除的申请" + System.nanoTime());
        Jobs.login("13800000005");
        RequestInfoActivity info = Jobs.open(RequestInfoActivity.class, new Intent().putExtra("id", Store.str(a.get("id"))));
        TextView talk = info.findViewById(R.id.list_talk);
        // The button reads 删除 only on the applicant's own page, and the mark view is hidden there.
        Jobs.await("own detail", () -> "删除".equals(talk.getText().toString()));
        assertEquals(View.GONE, info.findViewById(R.id.list_mark).getVisibility());
        talk.performClick();
        confirm();
        Jobs.await("deleted", info::isFinishing);
        assertEquals(1236, shadowOf(info).getResultCode());
        assertNull(Jobs.server().store.find("agedness_applies", Store.str(a.get("id"))));
    }

    @Test
    public void applicationPageWithoutIdCloses() {
        // With no id extra the detail page finishes right away instead of loading.
        assertTrue(Jobs.open(RequestInfoActivity.class, new Intent()).isFinishing());
    }

    // ---- helpers ----

    /** A fresh application in the API stand-in. */
    private static Map<String, Object> apply(String uid, String description) {
        // Inserts straight into the store, skipping the form, and returns the stored map. City 1,
        // scale 2 and sex preference 2,3 are the values the view and edit tests check afterwards;
        // the description is the only field meant to be unique.
        return Jobs.server().store.insert("agedness_applies", Store.map("uid", uid, "city", "1", "area", "103",
                "scale_id", "2", "sex_preference", "2,3", "residence_tags_ids", "2", "description", description,
                "pics", "", "tags_ids", "", "add_time", Store.now()));
    }

    private static boolean allWomen(RecyclerView list) {
        // True when every row's request_sex badge is selected, the state used for women; an
        // adapter with no items also gives true.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (!row(list, i).findViewById(R.id.request_sex).isSelected()) {
                return false;
            }
        }
        return true;
    }
}
