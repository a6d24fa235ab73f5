package com.eldero.sunred.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.eldero.cs.view.LoadDialog;
import com.eldero.sunred.R;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.utils.ToastUtil;

/**
 * Base of the app's screens: creates and attaches the presenter (setPresenter), keeps the loading
 * dialog, toasts, the yes/no dialogs and the status-bar helpers. Subclasses set their own layout.
 */
public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity implements BaseView {
    /**
     * Screen width in pixels, read by adapters to size their cells.
     */
    public static int widthBig;

    /**
     * Stays null when setPresenter creates none; every use below checks for that.
     */
    protected P presenter;
    /**
     * Built on the first showLoading and dropped by closeDialog, so a show after a close builds a
     * fresh dialog.
     */
    private LoadDialog loadDialog;

    public interface OnDialogClickListener {
        void onDialogClick(boolean yes);
    }

    /**
     * Creates the presenter into {@link #presenter}; may leave it null.
     */
    protected abstract void setPresenter();

    /**
     * The font size chosen in the settings (KeyBean.size: 0 standard, 1 large) applies to every
     * screen created after it is saved.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // This is read only while an activity is created, so screens already open keep their size
        // until recreated. With 1.2, 15sp text draws as 18sp.
        if (SharedpUtil.getInt(KeyBean.size, 0) == 1) {
            // A copy is changed so that the shared configuration of newBase stays as it was.
            Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
            configuration.fontScale = 1.2f;
            newBase = newBase.createConfigurationContext(configuration);
        }
        super.attachBaseContext(newBase);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static, so the width of the most recently created screen wins; after a rotation it holds
        // the new width.
        widthBig = getResources().getDisplayMetrics().widthPixels;
        // The presenter is attached here, before the subclass's onCreate goes on, so calls made
        // during setup find mView set.
        setPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity goes would leak its window. Detaching after it
        // makes late callbacks find mView null.
        closeDialog();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void showLoading() {
        showLoading("");
    }

    /**
     * 加载框
     *
     * @param hint 提示文字，为空时不设置
     */
    public void showLoading(String hint) {
        if (loadDialog == null) {
            loadDialog = new LoadDialog(this);
            //设置旋转颜色
            loadDialog.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary);
        }
        // An empty hint keeps whatever text a reused dialog already had.
        if (!TextUtils.isEmpty(hint)) {
            loadDialog.setText(hint);
        }
        // Showing a dialog on a finishing activity can throw a BadTokenException.
        if (!isFinishing()) {
            loadDialog.show();
        }
    }

    /**
     * 关闭加载框
     */
    @Override
    public void closeDialog() {
        if (loadDialog != null) {
            if (loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
            loadDialog = null;
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showToastN(msg, this);
    }

    /**
     * Progress text such as "正在上传第N张", shown like any other toast.
     */
    public void showToastText(String msg) {
        ToastUtil.showToastN(msg, this);
    }

    public void showLog(String msg) {
        CsUtil.e(getClass().getSimpleName() + ": " + msg);
    }

    /**
     * Confirm dialog: the listener gets true on the confirm button, false on cancel. An empty
     * yesText becomes 确定.
     */
    public void showYesNo(String title, String content, String yesText, OnDialogClickListener listener) {
        // One listener serves both buttons; cancelling by back or an outside touch also gives it
        // false.
        showYesNo(true, title, content, yesText, listener, listener);
    }

    /**
     * @param cancelable whether back or an outside touch may close the dialog (as a cancel)
     * @param yes        told true on confirm
     * @param no         told false on cancel
     */
    public void showYesNo(boolean cancelable, String title, String content, String yesText,
                          OnDialogClickListener yes, OnDialogClickListener no) {
        // With cancelable false only the two buttons can close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(cancelable)
                .setPositiveButton(TextUtils.isEmpty(yesText) ? CsUtil.getString(R.string.core_yes) : yesText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (yes != null) {
                                    yes.onDialogClick(true);
                                }
                            }
                        })
                .setNegativeButton(CsUtil.getString(R.string.core_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (no != null) {
                            no.onDialogClick(false);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back and outside touches report false, like the cancel button, so no
                        // hears every kind of close.
                        if (no != null) {
                            no.onDialogClick(false);
                        }
                    }
                });
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            builder.setMessage(content);
        }
        builder.show();
    }

    /**
     * True for a user whose real name is approved (KeyBean.user_real 1); anyone else is asked to
     * verify it first, and the listener hears the answer.
     */
    public boolean checkRealName(OnDialogClickListener listener) {
        // The -1 default means a missing status counts as unverified; logout writes -1 again.
        if (SharedpUtil.getInt(KeyBean.user_real, -1) == 1) {
            return true;
        }
        // The listener's true means the user chose to verify; false covers cancel and back.
        showYesNo("温馨提示", "请先完成实名认证", "去认证", listener);
        return false;
    }

    /**
     * Notice with one confirm button; the listener gets true when it is pressed.
     */
    public void showYes(String title, String content, OnDialogClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setPositiveButton(CsUtil.getString(R.string.core_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDialogClick(true);
                        }
                    }
                });
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            builder.setMessage(content);
        }
        builder.show();
    }

    /**
     * Message with a positive button (given listener) and a cancel button that only closes.
     */
    public void showAlertDialog(String msg, String positiveText, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(positiveText, listener)
                .setNegativeButton(CsUtil.getString(R.string.core_no), null)
                .show();
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public void startCall(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Gives the status-bar placeholder view the height of the status bar, as the layout is drawn
     * under a transparent status bar.
     */
    public void setStatuTop(View view) {
        int height = 0;
        // If the platform dimen is not found, height stays 0 and the placeholder collapses.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            height = getResources().getDimensionPixelSize(id);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet laid out can have no params; a minimum height is the fallback then.
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        } else {
            view.setMinimumHeight(height);
        }
    }

    /**
     * Lays the screen out under a transparent status bar; dark = dark status-bar text (for light
     * title bars).
     */
    public void setStatuDark(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        // These flags draw the content under the status bar, which is why setStatuTop exists.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // Light status-bar text needs API 23; on 21 and 22 dark is ignored and the text stays
            // light.
            if (dark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else {
            // Before Lollipop the status bar can only be translucent, not fully clear.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // This replaces all system UI flags, so a call with dark false also clears an earlier
        // light flag.
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
