/*
 * Tests the per-friend settings screen, remark editing and user reports. Each test makes fresh
 * users with FriendsTest.newUser and links them with befriend where needed. It logs in by mobile,
 * opens UserSetActivity through settings(), and follows started intents into EditActivity or
 * ReportCreateActivity. Results are checked in the store's remarks, friend type, complaints and
 * blacklist rows, in SharedpUtil preferences, and in toasts. Distinct user names per test keep
 * store lookups from matching other tests' rows.
 */
package com.eldero.sunred.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldero.sunred.Jobs;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.EditActivity;
import com.eldero.sunred.activities.ReportCreateActivity;
import com.eldero.sunred.activities.UserSetActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.server.Store;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.wheel.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.eldero.sunred.jobs.FriendsTest.befriend;
import static com.eldero.sunred.jobs.FriendsTest.mobile;
import static com.eldero.sunred.jobs.FriendsTest.newUser;
import static com.eldero.sunred.jobs.FriendsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * §2.3 managing one friend (UserSetActivity, EditActivity) and reporting a user
 * (ReportCreateActivity), through the app's screens against the API and chat stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendSetTest {

    @Rule
    public final TestRule quiet = Jobs.quiet();

    @Test
    public void remarkIsSavedFromTheFriendsSettings() throws Exception {
        String me = newUser("备友甲");
        String friend = newUser("备友乙");
        befriend(me, friend);
        Jobs.login(mobile(me));
        UserSetActivity set = settings(friend);
        // set_mark becomes visible only when the screen has loaded the pair as friends.
        Jobs.await("friend settings", () -> set.findViewById(R.id.set_mark).getVisibility() == View.VISIBLE);
        set.findViewById(R.id.set_mark).performClick();
        // started returns the intent the settings screen sent to EditActivity, so the editor runs
        // with the same extras the app gives it.
        EditActivity edit = Jobs.open(EditActivity.class, started(set, EditActivity.class));
        assertEquals("备注", ((TextView) edit.findViewById(R.id.titlebar_text)).getText().toString());
        // Lets the editor's pending work finish before the text is typed.
        Jobs.settle();
        ((EditText) edit.findViewById(R.id.feedback_content)).setText("老同学");
        edit.findViewById(R.id.titlebar_right).performClick();
        Jobs.await("saved", edit::isFinishing);
        assertEquals("备注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("老同学", remark(me, friend));
    }

    @Test
    public void anEmptyRemarkIsRefused() throws Exception {
        String me = newUser("备友丙");
        String friend = newUser("备友丁");
        befriend(me, friend);
        Jobs.login(mobile(me));
        // The extras are built by hand the way the settings screen passes them: friend id, title,
        // hang and count.
        EditActivity edit = Jobs.open(EditActivity.class, new Intent().putExtra("id", friend)
                .putExtra("title", "备注").putExtra("hang", 3).putExtra("count", 200));
        Jobs.settle();
        ((EditText) edit.findViewById(R.id.feedback_content)).setText("   ");
        edit.findViewById(R.id.titlebar_right).performClick();
        Jobs.settle();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("", remark(me, friend));
    }

    @Test
    public void muteAndPinStayOnThisPhoneAndTheBlacklistInTheChatCloud() throws Exception {
        String me = newUser("设友甲");
        String friend = newUser("设友乙");
        befriend(me, friend);
        Jobs.login(mobile(me));
        UserSetActivity set = settings(friend);
        Jobs.settle();
        // Mute and pin apply right away to local preferences, while the blacklist goes through the
        // chat and is awaited.
        set.findViewById(R.id.set_noring).performClick();
        set.findViewById(R.id.set_top).performClick();
        set.findViewById(R.id.set_black).performClick();
        Jobs.await("blacklisted", () -> set.findViewById(R.id.set_black).isSelected());
        // Muted ids share one preference string, hence the contains check, while the pinned id is
        // stored under a key prefixed with the user's id.
        assertTrue(SharedpUtil.getString(KeyBean.user_noring, "").contains(friend));
        assertEquals(friend, SharedpUtil.getString(me + KeyBean.user_top, ""));

        // A second screen instance shows that all three states are read back rather than held by
        // the first screen.
        UserSetActivity again = settings(friend);
        Jobs.await("blacklist read back", () -> again.findViewById(R.id.set_black).isSelected());
        assertTrue(again.findViewById(R.id.set_noring).isSelected());
        assertTrue(again.findViewById(R.id.set_top).isSelected());
        // Pin is left on; only mute and blacklist are switched off again.
        again.findViewById(R.id.set_noring).performClick();
        again.findViewById(R.id.set_black).performClick();
        Jobs.await("off the blacklist", () -> !again.findViewById(R.id.set_black).isSelected());
        assertFalse(again.findViewById(R.id.set_noring).isSelected());
        assertFalse(SharedpUtil.getString(KeyBean.user_noring, "").contains(friend));
    }

    @Test
    public void deletingAFriendAndFollowingAgain() throws Exception {
        String me = newUser("删友甲");
        String friend = newUser("删友乙");
        befriend(me, friend);
        Jobs.login(mobile(me));
        UserSetActivity set = settings(friend);
        Jobs.await("friend settings", () -> set.findViewById(R.id.set_delete).getVisibility() == View.VISIBLE);
        set.findViewById(R.id.set_delete).performClick();
        Jobs.await("deleted", set::isFinishing);
        // Deleting finishes the screen with result code 1236.
        assertEquals(1236, shadowOf(set).getResultCode());
        // After deletion the pair's friend type is "0"; following back later sets "2", along with
        // the mutual-follow toast.
        assertEquals("0", Jobs.server().store.friendType(me, friend));

        UserSetActivity again = settings(friend);
        // Stranger layout: set_type shows and set_mark is hidden.
        Jobs.await("stranger settings", () -> again.findViewById(R.id.set_type).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.set_mark).getVisibility());
        again.findViewById(R.id.set_type).performClick();
        Jobs.await("followed", again::isFinishing);
        assertEquals("关注成功，你们已互相关注", ShadowToast.getTextOfLatestToast());
        assertEquals("2", Jobs.server().store.friendType(me, friend));
    }

    @Test
    public void aReportIsFiledWithItsReasonAndWithoutBlocking() throws Exception {
        String me = newUser("举友甲");
        String bad = newUser("举友乙");
        Jobs.login(mobile(me));
        UserSetActivity set = settings(bad);
        set.findViewById(R.id.set_report).performClick();
        ReportCreateActivity report = Jobs.open(ReportCreateActivity.class, started(set, ReportCreateActivity.class));
        TextView cause = report.findViewById(R.id.report_cause);
        // The first loaded reason shows as the default cause text.
        Jobs.await("reasons", () -> "色情低俗".equals(cause.getText().toString()));
        cause.performClick();
        PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) wheel.getContentView().findViewById(R.id.list1)).setCurrentItem(2);
        wheel.getContentView().findViewById(R.id.list_yes).performClick();
        assertEquals("诈骗钱财", cause.getText().toString());
        ((EditText) report.findViewById(R.id.report_des)).setText("冒充医生推销保健品");
        report.findViewById(R.id.report_black).performClick();       // on by default: turn blocking off
        report.findViewById(R.id.report_submit).performClick();
        // report_overll appears only after the complaint has been filed.
        Jobs.await("filed", () -> report.findViewById(R.id.report_overll).getVisibility() == View.VISIBLE);

        List<Map<String, Object>> filed = Jobs.server().store.where("complaints", "complaint_uid", bad);
        assertEquals(1, filed.size());
        assertEquals(me, Store.str(filed.get(0).get("uid")));
        assertEquals("3", Store.str(filed.get(0).get("type_id")));
        assertEquals("冒充医生推销保健品", Store.str(filed.get(0).get("content")));
        // Blocking was switched off, so the report adds no blacklist row.
        assertTrue(Jobs.server().store.where("blacklist", "uid", me).isEmpty());
    }

    @Test
    public void aReportWithoutADescriptionIsRefused() throws Exception {
        String me = newUser("举友丙");
        String bad = newUser("举友丁");
        Jobs.login(mobile(me));
        ReportCreateActivity report = Jobs.open(ReportCreateActivity.class, new Intent().putExtra("id", bad));
        // Waiting for the reasons ensures the refusal comes from the missing description alone.
        Jobs.await("reasons", () -> ((TextView) report.findViewById(R.id.report_cause)).length() > 0);
        report.findViewById(R.id.report_submit).performClick();
        assertEquals("请详细说明举报内容", ShadowToast.getTextOfLatestToast());
        Jobs.settle();
        assertTrue(Jobs.server().store.where("complaints", "complaint_uid", bad).isEmpty());
    }

    @Test
    public void aReportWithoutAReasonIsRefused() throws Exception {
        String me = newUser("举友戊");
        String bad = newUser("举友己");
        Jobs.login(mobile(me));
        // The test empties the store's own reason list and restores it in finally, whether or not
        // the assertions pass.
        List<Map<String, Object>> reasons = Jobs.server().store.table("complaint_types");
        List<Map<String, Object>> kept = new ArrayList<>(reasons);
        reasons.clear();                                   // the server offers no reason to pick
        try {
            ReportCreateActivity report = Jobs.open(ReportCreateActivity.class, new Intent().putExtra("id", bad));
            Jobs.settle();
            ((EditText) report.findViewById(R.id.report_des)).setText("骚扰");
            report.findViewById(R.id.report_submit).performClick();
            // With no reason selected, the toast shows the coll_city_choose string resource.
            assertEquals(CsUtil.getString(R.string.coll_city_choose), ShadowToast.getTextOfLatestToast());
            Jobs.settle();
            assertTrue(Jobs.server().store.where("complaints", "complaint_uid", bad).isEmpty());
        } finally {
            reasons.addAll(kept);
        }
    }

    // ---- helpers ----

    /** The friend settings screen, as the chat menu's "设置" opens it. */
    private static UserSetActivity settings(String friend) {
        return Jobs.open(UserSetActivity.class, new Intent().putExtra("id", friend));
    }

    /**
     * Scans me's remark rows for the friend and returns the first match, or "" when none exists,
     * which the empty-remark test relies on.
     */
    private static String remark(String me, String friend) {
        for (Map<String, Object> r : Jobs.server().store.where("remarks", "uid", me))
            if (friend.equals(Store.str(r.get("fuid")))) return Store.str(r.get("remark"));
        return "";
    }
}
