/*
 * Each test drives the screens with typed text and clicks, waits through Jobs for the app's calls
 * to the API server to answer, and then checks both the screen and the server's store. When one
 * screen starts another, awaitStarted catches the intent and Jobs.open runs it; results are handed
 * back with receiveResult as the system would. Accounts come either from the seeded users or from
 * newly registered random mobiles, so tests that change an account leave the seeded data alone.
 * KeyBean and SharedpUtil hold the app's stored state, which the tests read directly.
 */
package com.eldero.sunred.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.webkit.WebView;
import android.widget.TextView;

import com.eldero.sunred.Jobs;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.CSPhotoActivity;
import com.eldero.sunred.activities.CancelActivity;
import com.eldero.sunred.activities.ChooseCityActivity;
import com.eldero.sunred.activities.ChooseTagActivity;
import com.eldero.sunred.activities.ForgetActivity;
import com.eldero.sunred.activities.LoginActivity;
import com.eldero.sunred.activities.MainActivity;
import com.eldero.sunred.activities.MyInfoSetActivity;
import com.eldero.sunred.activities.RealNameActivity;
import com.eldero.sunred.activities.SettingActivity;
import com.eldero.sunred.activities.WebActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.service.LocationService;
import com.eldero.sunred.server.Store;
import com.eldero.sunred.utils.SharedpUtil;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.permissions.PermissionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2.0 (app start), 2.1 (account) and 2.12 (real-name verification), driven through the app's screens
 * against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public final TestRule quiet = Jobs.quiet();

    // ---- 2.0 App start ----

    @Test
    public void startFillsTheCachesOtherScreensRead() throws Exception {
        // Opening the main screen is enough to start filling these cached values; no login is
        // needed.
        Jobs.open(MainActivity.class, null);
        // Waits until every one of the five cached values is non-empty, whatever order they are
        // written in.
        Jobs.await("caches", () -> !SharedpUtil.getString(KeyBean.use_study, "").isEmpty()
                && !SharedpUtil.getString(KeyBean.use_city, "").isEmpty()
                && !SharedpUtil.getString(KeyBean.use_person, "").isEmpty()
                && !SharedpUtil.getString(KeyBean.kefu, "").isEmpty()
                && !SharedpUtil.getString(KeyBean.advert_old, "").isEmpty());
        // The values compared here come from the server's seed data.
        assertEquals("400-600-8080", SharedpUtil.getString(KeyBean.kefu, ""));
        assertTrue(SharedpUtil.getString(KeyBean.use_study, "").contains("本科"));
        assertEquals("1", SharedpUtil.getString(KeyBean.other_person, ""));
    }

    @Test
    public void startSendsAnIncompleteProfileToMyInfoSet() throws Exception {
        // This seeded account's profile is incomplete, which the main screen checks after login.
        Jobs.login("13800000006");
        MainActivity main = Jobs.open(MainActivity.class, null);
        awaitStarted(main, MyInfoSetActivity.class);
        assertEquals("请先完善个人资料", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startWithAnExpiredTokenLogsOut() throws Exception {
        // The token is written straight into preferences instead of coming from a login, so the
        // server sees a token it did not issue.
        KeyBean.setLoginState(true);
        SharedpUtil.putString(KeyBean.token, "expired");
        Jobs.open(MainActivity.class, null);
        Jobs.await("logout", () -> !KeyBean.getLoginState());
        // A default of "x" means the assert passes only if the token was written as an empty
        // string, not merely removed.
        assertEquals("", SharedpUtil.getString(KeyBean.token, "x"));
    }

    @Test
    public void startKeepsTheLocationCurrent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted and a last known GPS fix is set before the main
        // screen starts, so the service has a position to report.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location shanghai = new Location(LocationManager.GPS_PROVIDER);
        shanghai.setLatitude(31.2304);
        shanghai.setLongitude(121.4737);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, shanghai);
        Jobs.login("13800000003");
        MainActivity main = Jobs.open(MainActivity.class, null);
        // Robolectric only records the service start, so the test builds and creates
        // LocationService itself from that intent.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, service).create();
        // The lng field in the store shows that the service's upload reached the server.
        Jobs.await("position sent", () -> "121.4737".equals(userByMobile("13800000003").get("lng")));
        // the home list asks with this position: the seeded user in Shanghai comes first
        RecyclerView people = Jobs.open(MainActivity.class, null).findViewById(R.id.main_recycler);
        Jobs.await("people nearest first", () -> people.getChildCount() > 1 && "刘桂芳".equals(
                ((TextView) people.getChildAt(1).findViewById(R.id.main_name1)).getText().toString()));
    }

    @Test
    public void refusedLocationStartsNoService() throws Exception {
        MainActivity main = Jobs.open(MainActivity.class, null);
        // The main screen asks for location through PermissionActivity; the test builds that
        // screen from the caught intent and answers it with a refusal.
        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class,
                awaitStarted(main, PermissionActivity.class)).setup().get();
        ask.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // After the refusal, no service start is recorded on the main screen.
        assertNull(shadowOf(main).getNextStartedService());
    }

    @Test
    public void privacyPolicyLoadsFromTheServer() throws Exception {
        LoginActivity login = Jobs.open(LoginActivity.class, null);
        login.findViewById(R.id.register_xieyiweb).performClick();
        // The web screen is opened with the very intent the login screen started.
        WebActivity web = Jobs.open(WebActivity.class, shadowOf(login).getNextStartedActivity());
        String url = shadowOf((WebView) web.findViewById(R.id.web_webview)).getLastLoadedUrl();
        assertEquals(Jobs.server().baseUrl() + "/h5/single_article/1.html", url);
        // A real HTTP request checks that the loaded page exists on the server, not just that the
        // URL was built.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    // ---- 2.1 Account ----

    @Test
    public void logIn() throws Exception {
        LoginActivity login = Jobs.open(LoginActivity.class, null);
        type(login, R.id.login_mobile, "13800000001");
        type(login, R.id.login_pass, "123456");
        login.findViewById(R.id.login_button).performClick();
        // The login screen finishing is the signal to check; its result code and the stored values
        // are read afterwards.
        Jobs.await("login", login::isFinishing);
        // The same result code is expected after login, registration and password reset.
        assertEquals(1235, shadowOf(login).getResultCode());
        assertTrue(KeyBean.getLoginState());
        assertEquals("2001", SharedpUtil.getString(KeyBean.id, ""));
        assertEquals("13800000001", SharedpUtil.getString(KeyBean.lastMobile, ""));
        // The stored token must be the one the server holds for user 2001.
        assertEquals(Jobs.server().store.user("2001").get("token"), SharedpUtil.getString(KeyBean.token, ""));
    }

    @Test
    public void registerWithTheCodeTheAppFillsIn() throws Exception {
        String mobile = freshMobile();
        LoginActivity login = register(mobile, "654321", "654321", true);
        Jobs.await("registered", login::isFinishing);
        assertEquals(1235, shadowOf(login).getResultCode());
        assertTrue(KeyBean.getLoginState());
        Map<String, Object> user = userByMobile(mobile);
        // The store keeps the password as it was typed, which lets the test compare it directly.
        assertEquals("654321", user.get("password"));
        assertEquals(user.get("id"), SharedpUtil.getString(KeyBean.id, ""));
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        String mobile = registered();
        // Login state is cleared by hand, so the login screen opens as for a logged-out user while
        // the account itself stays.
        KeyBean.setLoginState(false);
        LoginActivity login = Jobs.open(LoginActivity.class, null);
        login.findViewById(R.id.login_forgot).performClick();
        ForgetActivity forget = Jobs.open(ForgetActivity.class, awaitStarted(login, ForgetActivity.class));
        type(forget, R.id.forget_mobile, mobile);
        forget.findViewById(R.id.forget_getcode).performClick();
        // The app fills the code field itself once the code request answers, so a non-empty field
        // means the code arrived.
        Jobs.await("code", () -> text(forget, R.id.forget_code).length() > 0);
        type(forget, R.id.forget_new, "newpass1");
        type(forget, R.id.forget_sure, "newpass1");
        forget.findViewById(R.id.forget_submit).performClick();
        Jobs.await("reset", forget::isFinishing);
        assertEquals(1235, shadowOf(forget).getResultCode());
        assertEquals("newpass1", userByMobile(mobile).get("password"));
    }

    @Test
    public void changePasswordWhileLoggedIn() throws Exception {
        String mobile = registered();
        SettingActivity settings = Jobs.open(SettingActivity.class, null);
        settings.findViewById(R.id.set_safe).performClick();
        Intent intent = awaitStarted(settings, ForgetActivity.class);
        // isForget must be false for the change-password mode; the default of true makes a missing
        // extra fail.
        assertFalse(intent.getBooleanExtra("isForget", true));
        ForgetActivity forget = Jobs.open(ForgetActivity.class, intent);
        // Masking keeps the first three digits, adds four stars and keeps everything from index 7,
        // so 13912345678 becomes 139****5678.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(forget, R.id.forget_mobile));
        // The mobile field is disabled, so this mode changes only the logged-in account's
        // password.
        assertFalse(forget.findViewById(R.id.forget_mobile).isEnabled());
        forget.findViewById(R.id.forget_getcode).performClick();
        Jobs.await("code", () -> text(forget, R.id.forget_code).length() > 0);
        type(forget, R.id.forget_new, "changed1");
        type(forget, R.id.forget_sure, "changed1");
        forget.findViewById(R.id.forget_submit).performClick();
        Jobs.await("changed", forget::isFinishing);
        assertEquals("changed1", userByMobile(mobile).get("password"));
    }

    @Test
    public void cancelTheAccount() throws Exception {
        String mobile = registered();
        SettingActivity settings = Jobs.open(SettingActivity.class, null);
        settings.findViewById(R.id.set_cancel).performClick();
        CancelActivity cancel = Jobs.open(CancelActivity.class, awaitStarted(settings, CancelActivity.class));
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(cancel, R.id.cancel_mobile));
        cancel.findViewById(R.id.cancel_getcode).performClick();
        Jobs.await("code", () -> text(cancel, R.id.cancel_code).length() > 0);
        cancel.findViewById(R.id.cancel_submit).performClick();
        Jobs.await("cancelled", () -> !KeyBean.getLoginState());
        // The account row is gone from the store, and the remembered mobile is cleared to an empty
        // string (a non-empty default proves the key was written).
        assertTrue(Jobs.server().store.where("users", "mobile", mobile).isEmpty());
        assertEquals("", SharedpUtil.getString(KeyBean.lastMobile, "x"));
    }

    @Test
    public void logOut() throws Exception {
        Jobs.login("13800000002");
        SettingActivity settings = Jobs.open(SettingActivity.class, null);
        settings.findViewById(R.id.set_logout).performClick();
        // Logout asks first; the dialog title is checked before its positive button is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.logout_hint), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // There is no single condition to wait for here, so a fixed settle gives the logout work
        // time to run before the state is checked.
        Jobs.settle();
        assertFalse(KeyBean.getLoginState());
        assertEquals("", SharedpUtil.getString(KeyBean.token, "x"));
    }

    @Test
    public void completeTheProfileAfterFirstLogin() throws Exception {
        String mobile = registered();
        // A newly registered account has no profile, so the main screen sends it to
        // MyInfoSetActivity; the intent is kept and opened only once the lists are cached.
        MainActivity main = Jobs.open(MainActivity.class, null);
        Intent toSet = awaitStarted(main, MyInfoSetActivity.class);
        // The form's pickers read these cached lists, so the form opens only after they are
        // filled.
        Jobs.await("lists", () -> !SharedpUtil.getString(KeyBean.use_city, "").isEmpty()
                && !SharedpUtil.getString(KeyBean.use_study, "").isEmpty()
                && !SharedpUtil.getString(KeyBean.use_person, "").isEmpty());
        MyInfoSetActivity set = Jobs.open(MyInfoSetActivity.class, toSet);
        pickAvatar(set);
        type(set, R.id.set_nickname, "新用户");
        set.findViewById(R.id.set_sex).performClick();
        // Each popup is confirmed without scrolling, so the first entry of each list is what gets
        // saved, and the sex and education asserts below follow from that.
        popupClick(R.id.list_yes);
        set.findViewById(R.id.set_birthday).performClick();
        popupClick(R.id.wheel_yes);
        set.findViewById(R.id.set_study).performClick();
        popupClick(R.id.list_yes);
        set.findViewById(R.id.set_city).performClick();
        Intent toCity = awaitStarted(set, ChooseCityActivity.class);
        ChooseCityActivity city = Jobs.open(ChooseCityActivity.class, toCity);
        click(city.findViewById(R.id.list_recycler), "北京市");
        city.findViewById(R.id.titlebar_right).performClick();
        // The city screen's result is handed back to the form by hand, as the system would deliver
        // it.
        shadowOf(set).receiveResult(toCity, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("北京市", text(set, R.id.set_city));
        set.findViewById(R.id.set_submit).performClick();
        // Submitting the form leads on to the tag picker; the profile is checked in the store only
        // after the tag screen finishes.
        ChooseTagActivity tags = Jobs.open(ChooseTagActivity.class, awaitStarted(set, ChooseTagActivity.class));
        click(tags.findViewById(R.id.choose_tags), "书法");
        tags.findViewById(R.id.choose_button).performClick();
        Jobs.await("tags saved", tags::isFinishing);
        Map<String, Object> user = userByMobile(mobile);
        assertEquals("新用户", user.get("user_nickname"));
        // The avatar is stored as a path ending in .jpg even though the picked image is a PNG.
        assertTrue(Store.str(user.get("avatar")).endsWith(".jpg"));
        assertEquals("1", user.get("sex"));
        assertEquals("1", user.get("highest_education_id"));
        assertEquals("1", user.get("cz_city_id"));
        assertEquals("23", user.get("tags_ids"));
    }

    // ---- 2.1 rules and error paths ----

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = Jobs.open(LoginActivity.class, null);
        type(login, R.id.login_mobile, "13800000001");
        type(login, R.id.login_pass, "wrong-pass");
        login.findViewById(R.id.login_button).performClick();
        // The toast text is the server's own message, so the wait ends only once that answer has
        // been shown.
        Jobs.await("message", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // On a failed login the screen stays open and the login state stays false.
        assertFalse(login.isFinishing());
        assertFalse(KeyBean.getLoginState());
    }

    @Test
    public void loginOffersTheLastMobile() throws Exception {
        Jobs.login("13800000005");
        // Login state is cleared but the saved last mobile stays, so the login screen fills it in
        // while the password field stays empty.
        KeyBean.setLoginState(false);
        LoginActivity login = Jobs.open(LoginActivity.class, null);
        assertEquals("13800000005", text(login, R.id.login_mobile));
        assertEquals("", text(login, R.id.login_pass));
    }

    @Test
    public void registerRefusesMismatchedPasswords() throws Exception {
        String mobile = freshMobile();
        // The two passwords differ in one digit; the screen refuses them, so a settle is enough,
        // and no user may exist afterwards.
        LoginActivity login = register(mobile, "654321", "654322", true);
        Jobs.settle();
        assertEquals(login.getString(R.string.pass_input_same), ShadowToast.getTextOfLatestToast());
        assertNoUser(mobile);
    }

    @Test
    public void registerNeedsTheAgreementTicked() throws Exception {
        String mobile = freshMobile();
        // The agreement is left unticked, which alone must block registration.
        LoginActivity login = register(mobile, "654321", "654321", false);
        Jobs.settle();
        assertEquals(login.getString(R.string.xieyi_input), ShadowToast.getTextOfLatestToast());
        assertNoUser(mobile);
    }

    @Test
    public void registerWithAWrongCodeShowsTheServersMessage() throws Exception {
        String mobile = freshMobile();
        LoginActivity login = Jobs.open(LoginActivity.class, null);
        // As in register, login_bottom2 is tapped first to reach the registration form.
        login.findViewById(R.id.login_bottom2).performClick();
        type(login, R.id.login_mobile, mobile);
        login.findViewById(R.id.login_getcode).performClick();
        Jobs.await("code", () -> text(login, R.id.login_code).length() > 0);
        String sent = text(login, R.id.login_code);
        // The sent code plus one, wrapped to six digits, always differs from it: 123456 gives
        // 123457, and 999999 gives 000000.
        type(login, R.id.login_code, String.format("%06d", (Integer.parseInt(sent) + 1) % 1000000));
        type(login, R.id.login_pass, "654321");
        type(login, R.id.login_sure, "654321");
        login.findViewById(R.id.register_xieyi).performClick();
        login.findViewById(R.id.login_button).performClick();
        Jobs.await("message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(KeyBean.getLoginState());
        assertNoUser(mobile);
    }

    @Test
    public void resetRefusesAPasswordShorterThanSix() throws Exception {
        // The new password has five characters; the screen must refuse it itself, leaving the
        // seeded password unchanged.
        ForgetActivity forget = Jobs.open(ForgetActivity.class, null);
        type(forget, R.id.forget_mobile, "13800000003");
        type(forget, R.id.forget_code, "123456");
        type(forget, R.id.forget_new, "12345");
        type(forget, R.id.forget_sure, "12345");
        forget.findViewById(R.id.forget_submit).performClick();
        Jobs.settle();
        assertEquals(forget.getString(R.string.pass_input), ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());
        // The seeded password is still the one all seeded users share.
        assertEquals("123456", userByMobile("13800000003").get("password"));
    }

    @Test
    public void profileNeedsAnAvatarFirst() throws Exception {
        // No avatar is picked, so submit must stop with a toast and start no next screen.
        MyInfoSetActivity set = Jobs.open(MyInfoSetActivity.class, null);
        type(set, R.id.set_nickname, "某人");
        set.findViewById(R.id.set_submit).performClick();
        assertEquals(set.getString(R.string.please_choose) + set.getString(R.string.avatar),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    @Test
    public void tagPickerAllowsAtMostThreeAGroup() throws Exception {
        // The main screen is opened only to fill the tag cache the picker reads.
        Jobs.open(MainActivity.class, null);
        Jobs.await("tags", () -> !SharedpUtil.getString(KeyBean.use_person, "").isEmpty());
        ChooseTagActivity tags = Jobs.open(ChooseTagActivity.class, null);
        View group = tags.findViewById(R.id.choose_tags);
        // The first three taps select their tags; the fourth is refused with a toast and stays
        // unselected, while the earlier ones keep their selection.
        for (String tag : new String[]{"开朗", "稳重", "热心", "幽默"}) {
            click(group, tag);
        }
        assertEquals("最多选择三个标签", ShadowToast.getTextOfLatestToast());
        assertFalse(find(group, "幽默").isSelected());
        assertTrue(find(group, "热心").isSelected());
    }

    // ---- 2.12 Real-name verification ----

    @Test
    public void submitRealNameAndSeeItInReview() throws Exception {
        String mobile = registered();
        // The "from" extra is stored with the attestation, as the assert on its from field shows.
        RealNameActivity real = Jobs.open(RealNameActivity.class, new Intent().putExtra("from", "个人中心"));
        Jobs.settle();
        type(real, R.id.real_name, "赵新民");
        type(real, R.id.real_card, "11010119500101001X");
        // pickPhoto fills each card slot through the photo screen's result and waits for that
        // photo's upload.
        pickPhoto(real, R.id.real_card1, image("front"));
        pickPhoto(real, R.id.real_card2, image("back"));
        real.findViewById(R.id.real_submit).performClick();
        Jobs.await("submitted", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("实名认证提交成功"));
        String uid = Store.str(userByMobile(mobile).get("id"));
        Map<String, Object> a = Jobs.server().store.where("attestations", "uid", uid).get(0);
        assertEquals("赵新民", a.get("name"));
        // A new attestation has status "0", and opening the screen again then shows the in-review
        // label on the submit button.
        assertEquals("0", a.get("status"));
        assertEquals("个人中心", a.get("from"));
        // Both uploaded pictures, front and back, are kept in one pics field that Store.split
        // breaks into two.
        assertEquals(2, Store.split(a.get("pics")).size());
        RealNameActivity again = Jobs.open(RealNameActivity.class, null);
        Jobs.await("status", () -> "审核中".equals(text(again, R.id.real_submit)));
    }

    @Test
    public void realNameRefusesAMissingBackPhoto() throws Exception {
        registered();
        RealNameActivity real = Jobs.open(RealNameActivity.class, null);
        Jobs.settle();
        type(real, R.id.real_name, "赵新民");
        type(real, R.id.real_card, "11010119500101001X");
        pickPhoto(real, R.id.real_card1, image("front"));
        // Only the front photo is picked, so submit stops at the missing back photo with a toast.
        real.findViewById(R.id.real_submit).performClick();
        assertEquals("请选择身份证反面", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRejectedRealNameSaysSoAndCanBeResubmitted() throws Exception {
        // This seeded account has a rejected attestation, so the screen shows the error, fills the
        // name back in and keeps the form editable.
        Jobs.login("13800000003");
        RealNameActivity real = Jobs.open(RealNameActivity.class, null);
        Jobs.await("status", () -> real.findViewById(R.id.real_error).getVisibility() == View.VISIBLE);
        assertEquals("审核未通过，请修改后重新提交", text(real, R.id.real_error));
        assertEquals("王德明", text(real, R.id.real_name));
        assertEquals("提交", text(real, R.id.real_submit));
        assertTrue(real.findViewById(R.id.real_name).isEnabled());
    }

    // ---- helpers ----

    private static final Random RANDOM = new Random();

    /**
     * "139" plus eight zero-padded digits, for example 7 gives 13900000007, always eleven digits
     * and outside the seeded 138 range.
     */
    private static String freshMobile() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** Fills the register form (after "get code" fills the code) and taps register. */
    private static LoginActivity register(String mobile, String pass, String again, boolean agree) throws Exception {
        // Each call opens a new login screen through Jobs.open, so it is destroyed when the test
        // ends.
        LoginActivity login = Jobs.open(LoginActivity.class, null);
        login.findViewById(R.id.login_bottom2).performClick();
        type(login, R.id.login_mobile, mobile);
        login.findViewById(R.id.login_getcode).performClick();
        // Waits for the app to fill in the code before the passwords are typed and register is
        // tapped.
        Jobs.await("code", () -> text(login, R.id.login_code).length() > 0);
        type(login, R.id.login_pass, pass);
        type(login, R.id.login_sure, again);
        // Tapping ticks the agreement; leaving it untapped lets a test check the refusal.
        if (agree) {
            login.findViewById(R.id.register_xieyi).performClick();
        }
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** A new account, registered and logged in through the login screen; its mobile. */
    private static String registered() throws Exception {
        String mobile = freshMobile();
        // Registers with the seeded users' password and waits for the login screen to finish,
        // which also leaves the new account logged in.
        LoginActivity login = register(mobile, "123456", "123456", true);
        Jobs.await("registered", login::isFinishing);
        return mobile;
    }

    private static Map<String, Object> userByMobile(String mobile) {
        // Fails with the mobile in the message when no row matches; when several match, the first
        // is used.
        List<Map<String, Object>> users = Jobs.server().store.where("users", "mobile", mobile);
        assertFalse("no user " + mobile, users.isEmpty());
        return users.get(0);
    }

    private static void assertNoUser(String mobile) {
        assertTrue(Jobs.server().store.where("users", "mobile", mobile).isEmpty());
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next screen the activity starts of the given class, waiting for it. */
    private static Intent awaitStarted(Activity a, Class<?> screen) throws Exception {
        // The one-element array lets the lambda hand the matched intent out.
        Intent[] found = new Intent[1];
        Jobs.await(screen.getSimpleName(), () -> {
            Intent next;
            // Intents for other classes are taken off the queue and dropped while searching, so a
            // later awaitStarted for them would not find them.
            while ((next = shadowOf(a).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The view under root that shows the text. */
    private static TextView find(View root, String text) {
        // Depth-first search that returns the first match in child order, or null if none.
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

    private static void click(View root, String text) {
        TextView view = find(root, text);
        assertNotNull("no \"" + text + "\" shown", view);
        view.performClick();
    }

    /** Taps a button of the wheel popup showing now (its first entry stays picked). */
    private static void popupClick(int id) {
        // Takes the latest popup recorded for the application and requires it to still be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
    }

    /** Taps the avatar, grants the permissions, picks "相册选择" and answers the picker with a gallery image. */
    private static void pickAvatar(MyInfoSetActivity set) throws Exception {
        // Storage and camera permissions are granted before the tap, then the gallery entry of the
        // avatar dialog is chosen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        set.findViewById(R.id.set_avatar).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册选择");
        Intent pickIntent = awaitStarted(set, PictureSelectorActivity.class);
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pickIntent).setup().get();
        // The picker starts a gallery request; answering it with the avatar file's URI makes the
        // picker finish, and its own result is then passed back to the form.
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("avatar"))));
        Jobs.await("picked", picker::isFinishing);
        shadowOf(set).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps an ID-card slot and answers the photo screen as it does: the pick in selectList, code 3001. */
    private static void pickPhoto(RealNameActivity real, int slot, File photo) throws Exception {
        real.findViewById(slot).performClick();
        Intent intent = awaitStarted(real, CSPhotoActivity.class);
        // selectList is static, so it is cleared first, leaving only this slot's photo and none
        // from earlier picks.
        CSPhotoActivity.selectList.clear();
        CSPhotoActivity.selectList.add(photo.getPath());
        shadowOf(real).receiveResult(intent, 3001, null);
        // The dialog shown right after the result is taken as the upload's progress; the wait ends
        // when it closes.
        Dialog loading = ShadowDialog.getLatestDialog();
        Jobs.await("upload", () -> !loading.isShowing());
    }

    /** A small PNG in the app's files, as a gallery or camera would leave one. */
    private static File image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
        // A 40 by 30 bitmap filled with one colour and written as PNG at quality 100; each call
        // overwrites any file of the same name.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
