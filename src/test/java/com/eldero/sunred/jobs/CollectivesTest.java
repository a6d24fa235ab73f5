/*
 * Drives the elderly-collective screens under Robolectric against the test server's store and the
 * chat client. Each test opens an activity with Jobs.open, clicks views, and waits with Jobs.await
 * for asynchronous loads, dialogs or toasts to settle. It then checks the rows in
 * Jobs.server().store, or the group in EMClient. The team helper seeds a collective row and its
 * matching groups row, then registers that group with the chat, so the detail, join, chat and
 * owner tests start from a known record. Jobs.login has to run before a screen is opened, and
 * tests that expect a redirect to LoginActivity leave it out.
 */
package com.eldero.sunred.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldero.sunred.Jobs;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.CreateActivity;
import com.eldero.sunred.activities.LoginActivity;
import com.eldero.sunred.activities.TalkActivity;
import com.eldero.sunred.activities.TeamCreateActivity;
import com.eldero.sunred.activities.TeamInfoActivity;
import com.eldero.sunred.activities.TeamsActivity;
import com.eldero.sunred.activities.WorkerInfoActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.server.GroupApi;
import com.eldero.sunred.server.Store;
import com.eldero.sunred.views.FlowLayout;
import com.hyphenate.chat.EMClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.eldero.sunred.jobs.GroupsTest.confirm;
import static com.eldero.sunred.jobs.GroupsTest.pickCity;
import static com.eldero.sunred.jobs.GroupsTest.pickPhotos;
import static com.eldero.sunred.jobs.GroupsTest.row;
import static com.eldero.sunred.jobs.GroupsTest.tap;
import static com.eldero.sunred.jobs.GroupsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * §2.5 Elderly collectives: browse and filter, publish, view one, join, chat with the owner, manage.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectivesTest {

    @Rule
    public final TestRule quiet = Jobs.quiet();

    @Test
    public void browseFilterByHiringAndOpenOne() throws Exception {
        TeamsActivity teams = Jobs.open(TeamsActivity.class, new Intent().putExtra("title", "组队会友"));
        RecyclerView list = teams.findViewById(R.id.list_recycler);
        // The list fills asynchronously. The null check comes first because names() calls
        // getAdapter().getItemCount() and would throw before the adapter is attached.
        Jobs.await("collectives", () -> list.getAdapter() != null && names(list).contains("海淀书香养老院落"));
        // choose_text3 opens the filter choices. The third choice's label is asserted before it is
        // clicked, so a reordered filter list fails here rather than as a confusing list mismatch
        // later.
        teams.findViewById(R.id.choose_text3).performClick();
        RecyclerView choices = teams.findViewById(R.id.choose_recycler);
        assertEquals("已招满", text(row(choices, 2), R.id.shaixuan_title));
        row(choices, 2).findViewById(R.id.shaixuan_title).performClick();
        // Both conditions are needed: a full collective appearing and the open one disappearing
        // together show that the filter replaced the list rather than just adding to it.
        Jobs.await("only full ones", () -> names(list).contains("浦东姐妹互助家") && !names(list).contains("海淀书香养老院落"));
        row(list, 0).findViewById(R.id.itemClick).performClick();
        // The click starts TeamInfoActivity, and its "name" extra must equal the first row's
        // teams_name text.
        Intent open = shadowOf(teams).getNextStartedActivity();
        assertEquals(TeamInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(names(list).get(0), open.getStringExtra("name"));
    }

    @Test
    public void publishNeedsLogin() {
        // No login happens in this test, so the title bar's right button redirects to
        // LoginActivity instead of opening the form.
        TeamsActivity teams = Jobs.open(TeamsActivity.class, new Intent());
        teams.findViewById(R.id.titlebar_right).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(teams).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void publishCollective() throws Exception {
        Jobs.login("13800000004");
        TeamCreateActivity create = Jobs.open(TeamCreateActivity.class, null);
        // The nanoTime suffix makes the name unique, so the store lookup after submitting finds
        // only this run's row.
        String name = "测试集体" + System.nanoTime();
        ((EditText) create.findViewById(R.id.et_name_input)).setText(name);
        pickCity(create, create.findViewById(R.id.tv_choose_city), "7", "上海市");
        ((EditText) create.findViewById(R.id.et_scale_input)).setText("5");
        ((EditText) create.findViewById(R.id.et_collective_detail)).setText("三居室，找两位老姐妹。");
        // Tapping the gender field opens a wheel popup; wheelDone confirms its first entry, which
        // the store records as sex_preference "1".
        create.findViewById(R.id.tv_male_persion).performClick();
        wheelDone();
        ((FlowLayout) create.findViewById(R.id.fl_lives)).getChildAt(1).findViewById(R.id.textView).performClick();
        // Three environment pictures is the minimum the form accepts, as the refusal test shows
        // with two.
        pickPhotos(create, R.id.recyclerView1, 3);
        pickPhotos(create, R.id.recyclerView2, 1);
        create.findViewById(R.id.tv_next).performClick();
        // tap's result is part of the condition, so the wait keeps retrying until the dialog is
        // showing and its 确定 button was actually found and pressed.
        Jobs.await("review notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // The form finishes only after a successful submit, so this wait marks the end of the
        // request.
        Jobs.await("closed", create::isFinishing);
        Map<String, Object> t = Jobs.server().store.where("agedness_groups", "name", name).get(0);
        // A newly published collective is stored with status "0", the in-review state the team
        // helper also uses.
        assertEquals("0", t.get("status"));
        assertEquals("1", t.get("sex_preference"));
        assertEquals("2", t.get("residence_tags_ids"));
        assertEquals(3, Store.split(t.get("environment_pics")).size());
        assertEquals(1, Store.split(t.get("prove_pics")).size());
        // its chat group is registered with the chat cloud, the owner in it
        assertEquals("2004", EMClient.getInstance().groupManager().getGroup(Store.str(t.get("group_id"))).getOwner());
    }

    @Test
    public void publishRefusesTooManyPeopleAndTooFewPhotos() throws Exception {
        Jobs.login("13800000004");
        TeamCreateActivity create = Jobs.open(TeamCreateActivity.class, null);
        ((EditText) create.findViewById(R.id.et_name_input)).setText("人太多的集体");
        pickCity(create, create.findViewById(R.id.tv_choose_city), "7", "上海市");
        ((EditText) create.findViewById(R.id.et_scale_input)).setText("301");
        create.findViewById(R.id.tv_next).performClick();
        assertEquals("最大人数不得超过300人", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_scale_input)).setText("300");
        ((EditText) create.findViewById(R.id.et_collective_detail)).setText("简介");
        create.findViewById(R.id.tv_male_persion).performClick();
        wheelDone();
        ((FlowLayout) create.findViewById(R.id.fl_lives)).getChildAt(0).findViewById(R.id.textView).performClick();
        pickPhotos(create, R.id.recyclerView1, 2);
        // With scale 300 and only two environment pictures, the refusal now comes from the photo
        // count, which shows that 300 itself is accepted.
        create.findViewById(R.id.tv_next).performClick();
        assertEquals("房屋环境至少选择三张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }

    @Test
    public void viewCollectiveAndApplyToJoin() throws Exception {
        // The owner is 2001, hiring is "1", and the chat group's only member is the owner.
        Map<String, Object> t = team("2001", "1", "2001");
        Jobs.login("13800000003");
        TeamInfoActivity page = Jobs.open(TeamInfoActivity.class, new Intent().putExtra("id", Store.str(t.get("id"))));
        TextView join = page.findViewById(R.id.list_mark);
        // The label is set only after the detail loads, so both visibility and text are awaited.
        Jobs.await("detail", () -> join.getVisibility() == View.VISIBLE && "申请加入".equals(join.getText().toString()));
        RecyclerView list = page.findViewById(R.id.list_recycler);
        assertEquals(t.get("name"), text(row(list, 0), R.id.team_name));
        join.performClick();
        Jobs.await("applied", () -> "申请已提交，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        // A join application is stored as a notice keyed by the collective's chat group id,
        // carrying the applicant's uid.
        Map<String, Object> ask = Jobs.server().store.where("notices", "group_id", Store.str(t.get("group_id"))).get(0);
        assertEquals("2003", ask.get("uid"));
    }

    @Test
    public void fullCollectiveRefusesApplication() throws Exception {
        // Hiring "0": the join button still shows, but clicking it must give the full toast and no
        // application.
        Map<String, Object> t = team("2001", "0", "2001");
        Jobs.login("13800000003");
        TeamInfoActivity page = Jobs.open(TeamInfoActivity.class, new Intent().putExtra("id", Store.str(t.get("id"))));
        TextView join = page.findViewById(R.id.list_mark);
        // Two rows in the detail list is the signal that the page has loaded.
        Jobs.await("detail", () -> Market.rows(page.findViewById(R.id.list_recycler)) == 2);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        Jobs.await("refused", () -> "该集体已招满".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void chatWithOwner() throws Exception {
        Map<String, Object> t = team("2001", "1", "2001");
        Jobs.login("13800000003");
        TeamInfoActivity page = Jobs.open(TeamInfoActivity.class, new Intent().putExtra("id", Store.str(t.get("id"))));
        TextView talk = page.findViewById(R.id.list_talk);
        Jobs.await("detail", () -> Market.rows(page.findViewById(R.id.list_recycler)) == 2);
        assertEquals("聊天", talk.getText().toString());
        talk.performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(TalkActivity.class.getName(), chat.getComponent().getClassName());
        // The chat targets the owner's id, the first argument given to team().
        assertEquals("2001", chat.getStringExtra("userId"));
        assertEquals(1, chat.getIntExtra("chatType", 0));
    }

    @Test
    public void joinNeedsLogin() throws Exception {
        Map<String, Object> t = team("2001", "1", "2001");
        TeamInfoActivity page = Jobs.open(TeamInfoActivity.class, new Intent().putExtra("id", Store.str(t.get("id"))));
        TextView join = page.findViewById(R.id.list_mark);
        Jobs.await("detail", () -> Market.rows(page.findViewById(R.id.list_recycler)) == 2);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The login redirect happens before any request, so no notice exists for the group.
        assertTrue(Jobs.server().store.where("notices", "group_id", Store.str(t.get("group_id"))).isEmpty());
    }

    @Test
    public void ownerEditsCollective() throws Exception {
        Map<String, Object> t = team("2001", "1", "2001");
        Jobs.login("13800000001");
        Activity page = ownerMenu(Store.str(t.get("id")), 1);                  // 编辑资料
        // Reopens the intent the menu started, so the form gets the same extras and is prefilled
        // from the seeded record.
        TeamCreateActivity form = Jobs.open(TeamCreateActivity.class, shadowOf(page).getNextStartedActivity());
        // the picture grids keep one environment picture: two more are needed
        pickPhotos(form, R.id.recyclerView1, 2);
        ((EditText) form.findViewById(R.id.et_scale_input)).setText("8");
        form.findViewById(R.id.tv_next).performClick();
        Jobs.await("review notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        Jobs.await("closed", form::isFinishing);
        // The sex preference and minimum age assertions below still hold the seeded values,
        // showing the edit kept fields it did not touch.
        assertEquals(8, t.get("scale"));
        assertEquals("3", t.get("sex_preference"));
        assertEquals(60, t.get("min_age"));
        assertEquals(3, Store.split(t.get("environment_pics")).size());
        // The seeded picture stays first and the two picked ones follow it, giving three.
        assertEquals("team_5201_a.png", Store.split(t.get("environment_pics")).get(0));
    }

    @Test
    public void ownerStopsHiring() throws Exception {
        Map<String, Object> t = team("2001", "1", "2001", "2002");
        Jobs.login("13800000001");
        TeamInfoActivity page = Jobs.open(TeamInfoActivity.class, new Intent().putExtra("id", Store.str(t.get("id"))));
        RecyclerView list = page.findViewById(R.id.list_recycler);
        TextView talk = page.findViewById(R.id.list_talk);
        // The talk button reads 解散集体 only in the owner's view, which confirms the detail loaded
        // for the owner.
        Jobs.await("detail", () -> "解散集体".equals(talk.getText().toString()));
        // team_setll on the first row exposes the settings row, whose set_noadd switch starts
        // selected because hiring is "1".
        row(list, 0).findViewById(R.id.team_setll).performClick();
        View recruiting = row(list, 1).findViewById(R.id.set_noadd);
        assertTrue(recruiting.isSelected());
        recruiting.performClick();
        // The wait reads t itself, so it passes once the store's update shows in the map that
        // insert returned.
        Jobs.await("stopped", () -> "0".equals(t.get("hiring_status")));
        // The row is looked up again on each check because the list may rebind after the update.
        Jobs.await("switch off", () -> !row(list, 1).findViewById(R.id.set_noadd).isSelected());
    }

    @Test
    public void ownerDismissesCollective() throws Exception {
        Map<String, Object> t = team("2001", "1", "2001", "2002");
        String gid = Store.str(t.get("group_id"));
        Jobs.login("13800000001");
        TeamInfoActivity page = Jobs.open(TeamInfoActivity.class, new Intent().putExtra("id", Store.str(t.get("id"))));
        TextView talk = page.findViewById(R.id.list_talk);
        Jobs.await("detail", () -> "解散集体".equals(talk.getText().toString()));
        talk.performClick();
        // confirm accepts the dismissal dialog; the page finishes only after the server call
        // returns.
        confirm();
        Jobs.await("dismissed", page::isFinishing);
        // Dismissal must remove the collective row, its groups row and the chat group together.
        assertNull(Jobs.server().store.find("agedness_groups", Store.str(t.get("id"))));
        assertNull(Jobs.server().store.find("groups", gid));
        assertNull(EMClient.getInstance().groupManager().getGroup(gid));
    }

    /**
     * Rule: without an approved real name, 免费发布, an owner's 发布动态 and a volunteer's 聊天 ask for it first, and
     * 去认证 opens the verification named after the screen; an approved user goes straight on.
     */
    @Test
    public void publishPostAndVolunteerChatAskForRealNameFirst() throws Exception {
        Jobs.login("13800000003");                                        // 2003, rejected
        assertEquals("养老集体页面", Market.realName(publish()));
        // The collective is owned by 2003, so the logged-in user sees the owner menu; entry 0 is
        // 发布动态.
        assertEquals("养老集体", Market.realName(ownerMenu(Store.str(team("2003", "1", "2003").get("id")), 0)));
        assertEquals("爱老义工详情页面", Market.realName(chatWithVolunteer()));
        KeyBean.setLoginState(false);                                    // so the next login is awaited
        Market.loginApproved();                                          // 2001, owner of 5201
        // Market.next returns the class name of the activity the screen started.
        assertEquals(TeamCreateActivity.class.getName(), Market.next(publish()));
        assertEquals(CreateActivity.class.getName(), Market.next(ownerMenu("5201", 0)));
        assertEquals(TalkActivity.class.getName(), Market.next(chatWithVolunteer()));
    }

    @Test
    public void collectivePageWithoutIdCloses() {
        // With no "id" extra the detail page finishes straight away, and Jobs.open still returns
        // the instance.
        assertTrue(Jobs.open(TeamInfoActivity.class, new Intent()).isFinishing());
    }

    // ---- helpers ----

    private static Activity publish() {
        // Returns the list screen after tapping teams_add, so callers can inspect whatever it
        // showed or started.
        TeamsActivity teams = Jobs.open(TeamsActivity.class, new Intent());
        teams.findViewById(R.id.teams_add).performClick();
        return teams;
    }

    /** Taps an entry of the owner's menu on a collective's page (0 发布动态, 1 编辑资料). */
    private static Activity ownerMenu(String id, int position) throws Exception {
        TeamInfoActivity page = Jobs.open(TeamInfoActivity.class, new Intent().putExtra("id", id));
        // The title bar menu is opened only after the detail's two rows load.
        Jobs.await("owner menu", () -> Market.rows(page.findViewById(R.id.list_recycler)) == 2);
        page.findViewById(R.id.titlebar_right).performClick();
        // GroupsTest.menuItem picks the entry at the given position in the opened menu.
        GroupsTest.menuItem(position);
        return page;
    }

    /** 聊天 on volunteer 5702 (2005's). */
    private static Activity chatWithVolunteer() throws Exception {
        WorkerInfoActivity info = Jobs.open(WorkerInfoActivity.class, new Intent().putExtra("id", "5702"));
        Jobs.await("detail", () -> Market.rows(info.findViewById(R.id.list_recycler)) == 2);
        info.findViewById(R.id.list_talk).performClick();
        return info;
    }

    /** A fresh collective (still in review, so no list shows it) with its chat group, as the backend keeps them. */
    static Map<String, Object> team(String owner, String hiring, String... members) {
        Store st = Jobs.server().store;
        // The two ids come one after the other from the store, so they differ. gid is both the
        // groups row's id and its group_id, and the collective row points to it through group_id.
        String id = st.nextId();
        String gid = st.nextId();
        String name = "测试集体" + id;
        // status "0" keeps the collective out of every list. scale is stored as an Integer, which
        // the edit test compares against 8.
        Map<String, Object> t = st.insert("agedness_groups", Store.map("id", id, "uid", owner, "group_id", gid,
                "name", name, "cover_img", "team_5201_a.png", "city", "1", "area", "104", "scale", 6,
                "sex_preference", "3", "min_age", 60, "max_age", 80, "residence_tags_ids", "2", "nature_type", "1",
                "description", "测试用集体", "environment_pics", "team_5201_a.png", "prove_pics", "team_5201_prove.png",
                "tags_ids", "", "status", "0", "hiring_status", hiring, "add_time", Store.now()));
        // The members array is stored as a List, and GroupApi.toChat is handed the inserted groups
        // row to create its chat group.
        GroupApi.toChat(st.insert("groups", Store.map("id", gid, "group_id", gid, "type", "2",
                "agedness_group_id", id, "uid", owner, "name", name, "cover_img", "team_5201_a.png", "city", "1",
                "area", "104", "tags_ids", "", "pics", "", "members", Arrays.asList(members), "add_time", Store.now())));
        return t;
    }

    /** Picks the wheel's first entry in the bottom popup. */
    static void wheelDone() {
        // Takes the application's latest popup, so it must be called right after the click that
        // opened the wheel.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.list_yes).performClick();
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // The adapter must already be attached; each row's teams_name text is read in adapter
        // order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(list, i), R.id.teams_name));
        }
        return names;
    }
}
