/*
 * Drives one screen for both phone-number sign-in and sign-up, with isRegister switching the
 * layout between login mode and register mode (code, confirm password, invite code, agreement
 * tick). Clicks go through onClick to local checks in login or submit, which hand the input to the
 * presenter. The presenter calls back getSuccess, which fills the code and starts a 60-second
 * resend countdown, or loginSuccess, which parses the JSON reply. A reply whose code is 0 is
 * stored by initLoginInfo into SharedpUtil and KeyBean, then the activity sets result 1235 and
 * finishes. The static mobile field carries the typed number from login or submit to the static
 * initLoginInfo, and initMyInfo later refreshes the same stored profile keys.
 */
package com.eldero.sunred.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.action.BaiduAction;
import com.eldero.cs.textwatcher.EmojiTextWatcher;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.LoginContract;
import com.eldero.sunred.activities.presenter.LoginPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.utils.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LoginContract.View for the presenter's callbacks and is itself the single click
 * listener for every control wired in initView.
 */
public class LoginActivity extends BaseActivity<LoginPresenter> implements LoginContract.View, View.OnClickListener {

    @ViewInject(R.id.login_ll)
    FrameLayout login_ll;//整个activity布局
    @ViewInject(R.id.login_mobile)
    EditText login_mobile;//手机号
    @ViewInject(R.id.login_code)
    EditText login_code;//验证码
    @ViewInject(R.id.login_codell)
    LinearLayout login_codell;//验证码页面
    @ViewInject(R.id.login_getcode)
    TextView login_getcode;//获取验证码

    @ViewInject(R.id.login_see)
    ImageView login_see;//查看密码图标
    @ViewInject(R.id.login_seee)
    ImageView login_seee;//查看密码图标
    @ViewInject(R.id.login_pass)
    EditText login_pass;//密码
    @ViewInject(R.id.login_pass_hint)
    TextInputLayout login_pass_hint;//密码输入框
    @ViewInject(R.id.login_sure)
    EditText login_sure;//确认密码
    @ViewInject(R.id.login_invita)
    EditText login_invita;//邀请码
    @ViewInject(R.id.login_registerll)
    LinearLayout login_registerll;//注册页面
    @ViewInject(R.id.register_xieyi)
    TextView register_xieyi;//协议
    @ViewInject(R.id.register_xieyiweb)
    TextView register_xieyiweb;//协议web
    @ViewInject(R.id.register_yhxy)
    TextView register_yhxy;
    @ViewInject(R.id.login_button)
    TextView login_button;//登录按钮
    @ViewInject(R.id.login_forgotll)
    LinearLayout login_forgotll;//忘记密码切换注册和登录
    @ViewInject(R.id.login_forgot)
    TextView login_forgot;//忘记密码
    @ViewInject(R.id.login_bottom1)
    TextView login_bottom1;//切换注册和登录
    @ViewInject(R.id.login_bottom2)
    TextView login_bottom2;//切换注册和登录

    /**
     * Read from the isRegister intent extra in onCreate, flipped by login_bottom2, and read by
     * showView and by the login button to choose submit or login.
     */
    private boolean isRegister = false;//是否注册

    /**
     * Cleared for the length of the countdown in getSuccess, so taps on login_getcode are ignored
     * until it is set back to true.
     */
    private boolean isGet = true;//true==获取验证码

    /**
     * Static so the static initLoginInfo can save it; login and submit set it to the trimmed input
     * before their empty checks.
     */
    static String mobile;

    /**
     * The last server response of a login or register.
     */
    public static String result;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);//注入控件
        setStatuDark(this, false);
        // Defaults to login mode when the starting intent has no isRegister extra.
        isRegister = getIntent().getBooleanExtra("isRegister", false);
        // Runtime permission requests exist from API 23 (Android 6.0); below that, permissions are
        // granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            // This reports the permission as granted under the same 1024 code used for the real
            // request.
            BaiduAction.onRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        initView();
    }

    @Override
    protected void setPresenter() {
        presenter = LoginPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //重写onSaveInstanceState方法，保存数据
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the UMShareAPI instance after the base class has torn down.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Forwarded first, for every request code, so UMShareAPI still receives its own results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // 1235 matches the value initLogin passes to setResult.
        if (requestCode == 1235) {
            isRegister = true;
            // With an empty string, initLogin only closes the dialog; no JSON is parsed and the
            // activity stays open.
            initLogin("");
        }
    }

    private void initView() {
        // The root layout also has this listener, so a tap anywhere on it runs onClick and hides
        // the soft keyboard even though no case matches its id.
        login_ll.setOnClickListener(this);
        login_see.setOnClickListener(this);
        login_seee.setOnClickListener(this);
        login_getcode.setOnClickListener(this);
        register_xieyi.setOnClickListener(this);
        register_xieyiweb.setOnClickListener(this);
        register_yhxy.setOnClickListener(this);
        login_forgot.setOnClickListener(this);
        login_button.setOnClickListener(this);
        login_bottom2.setOnClickListener(this);
        // The agreement starts unticked; submit refuses to register until a tap on register_xieyi
        // selects it.
        register_xieyi.setSelected(false);

        // Only the mobile and password fields get a watcher; the confirm and invite fields have
        // none.
        login_mobile.addTextChangedListener(new EmojiTextWatcher(login_mobile));
        login_pass.addTextChangedListener(new EmojiTextWatcher(login_pass));
        // showView clears the mobile, password and confirm fields, so it runs before the pre-fill
        // below.
        showView();
        // Pre-fills the number that initLoginInfo saved last time, with the cursor placed after
        // its last character.
        String lastMobile = SharedpUtil.getString(KeyBean.lastMobile,"");
        if (!TextUtils.isEmpty(lastMobile)){
            login_mobile.setText(lastMobile);
            login_mobile.setSelection(lastMobile.length());
        }
    }


    /**
     * 检查并申请读取手机状态权限
     */
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        // READ_PHONE_STATE is the only permission checked, so lackedPermission holds zero or one
        // entry.
        boolean phone = checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (!phone) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        boolean recordAudio = shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
        // The system dialog is requested only when the permission is missing and
        // shouldShowRequestPermissionRationale returns false; in any other case BaiduAction is
        // told it is granted.
        if (lackedPermission.size() > 0 && !recordAudio) {
            // 有权限没有通过，需要申请
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // 1024 is the request code that onRequestPermissionsResult matches on.
            requestPermissions(requestPermissions, 1024);
        } else {
            // 无需申请，直接按已授权通知
            BaiduAction.onRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        }

    }

    /**
     * Returns true when no entry equals PERMISSION_DENIED, so an empty array counts as all
     * granted; for example, {GRANTED, DENIED} gives false.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // BaiduAction receives every result, whatever its request code, before the 1024 check.
        BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024) {
            // On a denial, shows a long toast and opens this app's system settings page through a
            // package: URI built from getPackageName.
            if (!hasAllPermissionsGranted(grantResults)) {
                Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG)
                        .show();

                // 未全部授权，提示并跳转到应用设置页
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }

    }


    @Override
    public void onClick(View view) {
        // The keyboard is hidden before the switch, so every click, matched or not, dismisses it.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(login_forgot.getWindowToken(), 0); //强制隐藏键盘
        switch (view.getId()) {

            case R.id.titlebar_left:
                finish();
                break;
            case R.id.register_xieyi:
                // The selected state serves as the agreement tick box that submit checks.
                register_xieyi.setSelected(!register_xieyi.isSelected());
                break;
            case R.id.register_xieyiweb:
                startActivity(new Intent(LoginActivity.this, WebActivity.class).putExtra("webview", 1).putExtra("webviewtitle", "隐私政策").putExtra("webviewurl", "https://api.app.example/h5/single_article/1.html"));
                break;
            case R.id.register_yhxy:
                startActivity(new Intent(LoginActivity.this, WebActivity.class).putExtra("webview", 1).putExtra("webviewtitle", "用户协议").putExtra("webviewurl", "https://api.app.example/h5/single_article/5.html"));
                break;
            case R.id.login_getcode:
                // Taps during the countdown do nothing because getSuccess has cleared isGet.
                if (isGet)
                    getcode();
                break;
            case R.id.login_bottom2:
                // Switching mode runs showView, which also clears the typed mobile number and
                // passwords.
                isRegister = !isRegister;
                showView();
                break;
            case R.id.login_see:
                // The text is read before the transformation changes and set back afterwards so
                // the cursor can go to its end; an empty field is left alone.
                String pass = login_pass.getText().toString();
                // Selected means the password is shown as plain text; each tap flips it.
                if (login_see.isSelected()) {
                    login_see.setSelected(false);
                    login_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    login_see.setSelected(true);
                    login_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                if (!TextUtils.isEmpty(pass)) {
                    login_pass.setText(pass);
                    login_pass.setSelection(pass.length());
                }
                break;
            case R.id.login_seee:
                // Same toggle as login_see, applied to the confirm-password field.
                String surePass = login_sure.getText().toString();
                if (login_seee.isSelected()) {
                    login_seee.setSelected(false);
                    login_sure.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    login_seee.setSelected(true);
                    login_sure.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                if (!TextUtils.isEmpty(surePass)) {
                    login_sure.setText(surePass);
                    login_sure.setSelection(surePass.length());
                }
                break;
            case R.id.login_forgot:
                startActivity(new Intent(LoginActivity.this, ForgetActivity.class));
                break;
            case R.id.login_button:
                // One button registers or logs in depending on the current mode.
                if (isRegister)
                    submit();
                else
                    login();
                break;
        }
    }

    public void showView() {
        // Both password fields are cleared on every call, including the first one from initView,
        // so a typed password never carries over to the other mode.
        login_pass.setText("");
        login_sure.setText("");
        login_mobile.setText("");
        // Register mode shows the code row and the confirm, invite and agreement block, hides the
        // forgot-password row, and swaps the button and bottom texts; login mode reverses each of
        // these.
        if (isRegister) {
            login_codell.setVisibility(View.VISIBLE);
            login_registerll.setVisibility(View.VISIBLE);
            login_pass_hint.setHint(getResources().getString(R.string.pass_input_word));
            login_button.setText(getResources().getString(R.string.register));
            login_forgotll.setVisibility(View.GONE);
            login_bottom1.setText(getResources().getString(R.string.register_login));
            login_bottom2.setText(getResources().getString(R.string.login));
        } else {
            login_codell.setVisibility(View.GONE);
            login_registerll.setVisibility(View.GONE);
            login_pass_hint.setHint(getResources().getString(R.string.pass_input));
            login_button.setText(getResources().getString(R.string.login));
            login_forgotll.setVisibility(View.VISIBLE);
            login_bottom1.setText(getResources().getString(R.string.login_register));
            login_bottom2.setText(getResources().getString(R.string.register));
                // Runs only in login mode, including the first showView from initView when the
                // screen opens for login.
                BaiduAction.setPrivacyStatus(1);
        }
    }

    public void getcode() {
        String mobile = login_mobile.getText().toString();
        // A number made only of spaces is rejected, but the untrimmed text is what goes to the
        // presenter.
        if (TextUtils.isEmpty(mobile.trim())) {
            ToastUtil.showToastN(CsUtil.getString(R.string.mobile_input), this);
            return;
        }
        presenter.getCode(mobile);
    }

    @Override
    public void getSuccess(final String code) {
        // A code that comes back with the reply is filled in for the user; an empty one leaves the
        // field as it was.
        if (!TextUtils.isEmpty(code))
            login_code.setText(code);
        // The countdown runs on a background thread so sleep does not block the UI; each view
        // change is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isGet = false;
                        login_getcode.setSelected(true);
                    }
                });

                // Posts 60S, 59S, down to 1S, one second apart, so the button stays locked for
                // about 60 seconds.
                for (int i = 60; i > 0; i--) {
                    final int temp = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            login_getcode.setText(temp + "S");
                        }
                    });
                    try {
                        // An interrupt only prints the trace, and the loop keeps counting.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Restores the label and re-enables getcode once the loop ends.
                        isGet = true;
                        login_getcode.setText(CsUtil.getString(R.string.code_get));
                        login_getcode.setSelected(false);
                    }
                });
            }
        }).start();
    }

    private void login() {
        // Stored in the static field before validation so initLoginInfo can save it after a
        // successful reply.
        mobile = login_mobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.mobile_input), this);
            return;
        }
        // Both values are trimmed before their empty checks, so surrounding spaces do not reach
        // the presenter.
        String pass = login_pass.getText().toString().trim();
        if (TextUtils.isEmpty(pass)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.pass_input), this);
            return;
        }
        presenter.login(mobile, pass);
    }

    public void submit() {
        mobile = login_mobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.mobile_input), this);
            return;
        }
        // Checks run in the order mobile, code, password, confirm, match, agreement, and the first
        // failure shows its toast and stops; for example, a filled form with the agreement
        // unticked fails only the last check.
        String code = login_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.code_input), this);
            return;
        }
        String pass = login_pass.getText().toString().trim();
        if (TextUtils.isEmpty(pass)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.pass_input), this);
            return;
        }
        String surepass = login_sure.getText().toString().trim();
        if (TextUtils.isEmpty(surepass)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.pass_input_again), this);
            return;
        }
        // The invite code is optional: it is read but not checked, and may be empty.
        String pinvite = login_invita.getText().toString().trim();
        // Compared after trimming, so "abc " and "abc" count as equal.
        if (!pass.equals(surepass)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.pass_input_same), this);
            return;
        }
        if (!register_xieyi.isSelected()) {
            ToastUtil.showToastN(CsUtil.getString(R.string.xieyi_input), this);
            return;
        }
        presenter.register(mobile, pass, code, pinvite);
    }

    @Override
    public void loginSuccess(final String data) {
        initLogin(data);

    }

    private void initLogin(String data) {
        // The dialog is closed before parsing, so it goes away on success, on a non-zero code and
        // on malformed JSON alike.
        closeDialog();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // optInt returns 0 when code is missing, so a reply with no code field takes the
                // success branch.
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                if (code == 0) {
                    JSONObject obj = jsonObject.optJSONObject("data");
                    initLoginInfo(obj);
                    // 1235 is the same value onActivityResult here compares against.
                    setResult(1235);
                    finish();
                } else if (!TextUtils.isEmpty(msg))
                    ToastUtil.showToastN(msg, this);
            } catch (JSONException e) {
                // Malformed JSON shows the generic service-error string.
                ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror), this);
            }
        }
    }

    /**
     * Expects a non-null object holding token and user, as it reads from obj directly.
     */
    public static void initLoginInfo(JSONObject obj) {
        // The number is saved only when login or submit left a non-empty value in the static
        // mobile field.
        if (!TextUtils.isEmpty(mobile)){
            SharedpUtil.putString(KeyBean.mobile, mobile);
            SharedpUtil.putString(KeyBean.lastMobile,mobile);
        }
        String token = obj.optString("token");
        SharedpUtil.putString(KeyBean.token, token);
        JSONObject user = obj.optJSONObject("user");
        // With these empty defaults, a reply without user still overwrites every stored profile
        // key with empty values.
        String uid = "";
        String avatar = "";
        String gender = "";
        String age = "";
        String name = "";
        String balance = "";
        String hxpass = "";
        if (user != null) {
            uid = user.optString("id");
            avatar = user.optString("avatar");
            gender = user.optString("sex");
            age = user.optString("age");
            name = user.optString("user_nickname");
            balance = user.optString("balance");
            hxpass = user.optString("hx_passwd");
        }
        SharedpUtil.putString(KeyBean.id, uid);
        // Profile keys are prefixed with the user id so each account keeps its own sex, age, name
        // and avatar; for example, id 42 stores its name under "42" + KeyBean.user_name.
        SharedpUtil.putString(uid + KeyBean.user_sex, gender);
        SharedpUtil.putString(uid + KeyBean.user_age, age);
        SharedpUtil.putString(uid + KeyBean.user_name, name);
        SharedpUtil.putString(uid + KeyBean.user_avatar, avatar);
        SharedpUtil.putString(KeyBean.balance, balance);
        // The user id doubles as the hx id, and the hx password comes from hx_passwd.
        KeyBean.setHxId(uid);
        KeyBean.setHxPass(hxpass);
        // Login state is set only when a token came back; an empty uid skips the analytics sign-in
        // but still marks the user logged in.
        if (!TextUtils.isEmpty(token)) {
            KeyBean.setLoginState(true);
            if (!TextUtils.isEmpty(uid))
                MobclickAgent.onProfileSignIn(uid);
        }


    }

    public static void initMyInfo(JSONObject obj) {
        // An empty object leaves every stored value unchanged.
        if (obj.length() == 0)
            return;
        String uid = obj.optString("id");
        // Falls back to the id stored by initLoginInfo when the object has no id.
        if (TextUtils.isEmpty(uid))
            uid = SharedpUtil.getString(KeyBean.id, "");
        String name = obj.optString("user_nickname");
        String avatar = obj.optString("avatar");
        // The push nickname is updated only for a non-empty name, while the stored name is written
        // even when empty.
        if(!TextUtils.isEmpty(name))
            EMClient.getInstance().pushManager().updatePushNickname(name);
        SharedpUtil.putString(uid + KeyBean.user_name, name);
        SharedpUtil.putString(uid + KeyBean.user_avatar, avatar);
        SharedpUtil.putString(uid + KeyBean.user_sex, obj.optString("sex"));
        SharedpUtil.putString(uid + KeyBean.user_age, obj.optString("age"));
        // Balance and the counters use keys without the id prefix, so whichever user is current
        // shares them.
        SharedpUtil.putString(KeyBean.balance, obj.optString("balance"));
        SharedpUtil.putString(KeyBean.dynamic_num, obj.optString("dynamic_num"));
        SharedpUtil.putString(KeyBean.friend_mutual_num, obj.optString("friend_mutual_num"));
        SharedpUtil.putString(KeyBean.friend_num, obj.optString("friend_num"));
        SharedpUtil.putString(KeyBean.group_num, obj.optString("group_num"));
        SharedpUtil.putString(KeyBean.gift_num, obj.optString("gift_num"));
        SharedpUtil.putString(KeyBean.agedness_group_num, obj.optString("agedness_group_num"));
    }

}
