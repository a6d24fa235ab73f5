/*
 * Shows a title and a message from string resources with an OK button and an optional cancel
 * button, then passes the choice and the caller's bundle to the AlertDialogUser. The constructor
 * only stores the settings; the views are found and wired in onCreate, which runs when the dialog
 * is first shown.
 */
package com.eldero.hyphenate.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eldero.sunred.R;

/**
 * A title, a message and OK (and, if asked, cancel). The user is told which was chosen, along with
 * the bundle given at creation.
 */
public class EaseAlertDialog extends Dialog {

    public interface AlertDialogUser {
        void onResult(boolean confirmed, Bundle bundle);
    }

    private final int titleRes;
    private final int msgRes;
    private final Bundle bundle;
    private final AlertDialogUser user;
    private final boolean showCancel;

    public EaseAlertDialog(Context context, int titleRes, int msgRes, Bundle bundle, AlertDialogUser user, boolean showCancel) {
        super(context);
        this.titleRes = titleRes;
        this.msgRes = msgRes;
        this.bundle = bundle;
        this.user = user;
        this.showCancel = showCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses a window feature requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ease_alert_dialog);
        ((TextView) findViewById(R.id.ease_alert_title)).setText(titleRes);
        ((TextView) findViewById(R.id.ease_alert_message)).setText(msgRes);
        View cancel = findViewById(R.id.ease_alert_cancel);
        // GONE rather than INVISIBLE, so a hidden cancel button takes no room; its listener is
        // still set but cannot be tapped.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first and the result sent after; with no AlertDialogUser a
                // tap only closes it.
                dismiss();
                if (user != null) {
                    user.onResult(false, bundle);
                }
            }
        });
        findViewById(R.id.ease_alert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (user != null) {
                    user.onResult(true, bundle);
                }
            }
        });
    }
}
