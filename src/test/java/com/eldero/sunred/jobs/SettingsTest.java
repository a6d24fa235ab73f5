/*
 * Covers the settings page, the feedback and customer-service screens and the knowledge article
 * list, each driven through its activity under Robolectric. Settings changes are checked in
 * SharedpUtil preferences and by opening a fresh SettingActivity, which must read them back.
 * Dialogs are answered through press, which also runs the main looper so the click handler has
 * acted before the assertions. The version check uses PgyUpdateManager.publish to set which build
 * the update check will find. Feedback and article tests read their results from the test server's
 * store or from the intent the screen starts.
 */
package com.eldero.sunred.jobs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eldero.sunred.Jobs;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.FeedbackActivity;
import com.eldero.sunred.activities.MainActivity;
import com.eldero.sunred.activities.OldsActivity;
import com.eldero.sunred.activities.SettingActivity;
import com.eldero.sunred.activities.WebActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.SharedpUtil;
import com.pgyersdk.update.PgyUpdateManager;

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
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2.14: settings, feedback and customer service, elderly-care knowledge; driven through the app's screens
 * against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final TestRule quiet = Jobs.quiet();

    @Test
    public void largerFontAfterConfirmRestartsTheApp() throws Exception {
        // set_size opens the size panel; dragging to step 1 asks for confirmation before anything
        // is saved.
        SettingActivity settings = Jobs.open(SettingActivity.class, null);
        settings.findViewById(R.id.set_size).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.set_sizell).getVisibility());
        drag(settings, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否修改字体大小", shadowOf(dialog).getTitle().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Confirming saves size step 1 and restarts MainActivity with FLAG_ACTIVITY_CLEAR_TASK,
        // finishing this page.
        assertEquals(1, SharedpUtil.getInt(KeyBean.size, 0));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
        // A new SettingActivity reads the saved step back: step 1 shows as font scale 1.2, within
        // 0.001.
        assertEquals(1.2f, Jobs.open(SettingActivity.class, null).getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void fontChangeCancelledPutsTheBarBack() throws Exception {
        SettingActivity settings = Jobs.open(SettingActivity.class, null);
        SeekBar bar = drag(settings, 1);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancelling moves the bar back to 0, saves nothing and starts no activity.
        assertEquals(0, bar.getProgress());
        assertEquals(0, SharedpUtil.getInt(KeyBean.size, 0));
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void clearTheCache() throws Exception {
        // Writes 50 * 1024 = 51200 bytes into the cache dir, so the cache size shown before
        // clearing differs from the one shown after.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[50 * 1024]);
        }
        SettingActivity settings = Jobs.open(SettingActivity.class, null);
        String before = text(settings, R.id.set_clear);
        settings.findViewById(R.id.set_clearll).performClick();
        assertEquals("清理完毕", ShadowToast.getTextOfLatestToast());
        // Clearing deletes the file and changes the set_clear label; the exact label texts are not
        // checked.
        assertFalse(cached.exists());
        assertNotEquals(before, text(settings, R.id.set_clear));
    }

    @Test
    public void turnNewMessageNotificationsOff() {
        SettingActivity settings = Jobs.open(SettingActivity.class, null);
        View notify = settings.findViewById(R.id.set_notify);
        // Notifications start on when the preference is absent; one tap turns them off and saves
        // false, and a fresh page shows them off.
        assertTrue(notify.isSelected());
        notify.performClick();
        assertFalse(notify.isSelected());
        assertFalse(SharedpUtil.getBoolean(KeyBean.user_notification, true));
        assertFalse(Jobs.open(SettingActivity.class, null).findViewById(R.id.set_notify).isSelected());
    }

    @Test
    public void settingsShowTheInstalledVersion() {
        SettingActivity settings = Jobs.open(SettingActivity.class, null);
        assertEquals("当前版本 1.0.0", text(settings, R.id.set_version));
    }

    /** Nothing newer than the installed build (version code 1): 已是最新版本; a newer one is downloaded and installed. */
    @Test
    public void checkForANewVersion() throws Exception {
        SettingActivity settings = Jobs.open(SettingActivity.class, null);
        // Version code 1 is the same as the installed build, so the check reports 已是最新版本 and shows
        // no dialog.
        PgyUpdateManager.publish(1, Jobs.server().baseUrl() + "/upload/none.apk");
        settings.findViewById(R.id.set_versionll).performClick();
        Jobs.await("answer", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Build 2 is served with known bytes so the downloaded file can be compared byte for byte.
        byte[] apk = "PK-sunred-2".getBytes("UTF-8");
        PgyUpdateManager.publish(2, Jobs.server().saveFile(apk, "sunred.apk"));
        settings.findViewById(R.id.set_versionll).performClick();
        Jobs.settle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
        press(offer, DialogInterface.BUTTON_POSITIVE);
        // The one-element array lets the lambda store the intent it finds. The installer is
        // started from the application, so the application's shadow is polled, not the activity's.
        Intent[] install = new Intent[1];
        Jobs.await("installer", () -> (install[0] = shadowOf(settings.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // Exactly one file lands in cache/pgy, and the installer's data URI ends with that file's
        // name.
        File[] downloaded = new File(settings.getCacheDir(), "pgy").listFiles();
        assertEquals(1, downloaded.length);
        assertArrayEquals(apk, Files.readAllBytes(downloaded[0].toPath()));
        assertEquals(downloaded[0].getName(), install[0].getData().getLastPathSegment());
        // a build that can't be fetched: 下载失败, and the earlier download is gone
        PgyUpdateManager.publish(3, Jobs.server().baseUrl() + "/upload/missing.apk");
        settings.findViewById(R.id.set_versionll).performClick();
        Jobs.settle();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Jobs.await("failure", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed download of build 3 leaves cache/pgy empty, so the build 2 file from before
        // is removed as well.
        assertEquals(0, new File(settings.getCacheDir(), "pgy").list().length);
    }

    @Test
    public void sendFeedback() throws Exception {
        Jobs.login("13800000004");
        FeedbackActivity feedback = Jobs.open(FeedbackActivity.class, null);
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("字再大一点就好了");
        // The counter shows characters typed out of 1000: the text has 8 characters, giving
        // 8/1000.
        assertEquals("8/1000", text(feedback, R.id.feedback_count));
        feedback.findViewById(R.id.feedback_submit).performClick();
        Jobs.await("sent", feedback::isFinishing);
        List<Map<String, Object>> sent = Jobs.server().store.where("feedback", "content", "字再大一点就好了");
        // where may also return earlier feedback with the same content, so the last match is the
        // one checked; it must belong to user 2004.
        assertEquals("2004", sent.get(sent.size() - 1).get("uid"));
    }

    @Test
    public void callCustomerServiceAfterConfirming() throws Exception {
        MainActivity main = Jobs.open(MainActivity.class, null);
        shadowOf(main).getNextStartedActivity();   // the location permission request
        // Opening MainActivity fills the kefu preference with the service number, which the
        // feedback page reads.
        Jobs.await("service number", () -> !SharedpUtil.getString(KeyBean.kefu, "").isEmpty());
        FeedbackActivity feedback = Jobs.open(FeedbackActivity.class, null);
        feedback.findViewById(R.id.titlebar_right).performClick();
        // The number is the dialog title. Nothing is dialled until the positive button is pressed,
        // and then ACTION_DIAL starts with a tel: URI.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("400-600-8080", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(feedback).getNextStartedActivity());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-600-8080", dial.getData().toString());
    }

    @Test
    public void readAKnowledgeArticle() throws Exception {
        OldsActivity olds = Jobs.open(OldsActivity.class, new Intent().putExtra("title", "陪老公益"));
        RecyclerView list = olds.findViewById(R.id.list_recycler);
        Jobs.await("articles", () -> list.getChildCount() > 0);
        // The knowledge page shows three category tabs; tapping 健康养生 by its text reloads the list,
        // which is ready once 太极拳的好处 appears.
        assertEquals(3, ((ViewGroup) olds.findViewById(R.id.old_tops)).getChildCount());
        click(olds.findViewById(R.id.old_tops), "健康养生");
        Jobs.await("category", () -> list.getChildCount() > 0 && find(list, "太极拳的好处") != null);
        // The first article opens WebActivity titled 详情, with a URL for either of the two article
        // pages 1953 or 1954 under /h5/knowledge/.
        list.getChildAt(0).findViewById(R.id.itemClick).performClick();
        Intent web = shadowOf(olds).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("详情", web.getStringExtra("webviewtitle"));
        assertTrue(web.getStringExtra("webviewurl").matches(".*/h5/knowledge/195[34]\\.html"));
    }

    // ---- rules and error paths ----

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        FeedbackActivity feedback = Jobs.open(FeedbackActivity.class, null);
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("   ");
        feedback.findViewById(R.id.feedback_submit).performClick();
        Jobs.settle();
        assertEquals(feedback.getString(R.string.feedback_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void noServiceNumberMeansNoCall() {
        // No screen here loads the service number first, so the tap toasts 号码不存在 and starts
        // nothing.
        FeedbackActivity feedback = Jobs.open(FeedbackActivity.class, null);
        feedback.findViewById(R.id.titlebar_right).performClick();
        assertEquals("号码不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());
    }

    // ---- helpers ----

    /** Drags the font-size bar to the step, as a finger does: start, move, let go. */
    private static SeekBar drag(SettingActivity settings, int step) {
        SeekBar bar = settings.findViewById(R.id.size_progress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // setProgress alone does not call the tracking hooks, and the page reacts to a drag
        // through this listener, so both hooks are called around it.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(step);
        listener.onStopTrackingTouch(bar);
        return bar;
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs the posted click handler, so the dialog's effect is visible
        // as soon as press returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search from root for a TextView whose text equals the given string. The root
     * itself is tested first, then the children in order, and null comes back when none matches.
     */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Fails the test with the text in its message when no such view is shown, instead of a
     * NullPointerException on the click.
     */
    private static void click(View root, String text) {
        TextView view = find(root, text);
        assertTrue("no \"" + text + "\" shown", view != null);
        view.performClick();
    }
}
