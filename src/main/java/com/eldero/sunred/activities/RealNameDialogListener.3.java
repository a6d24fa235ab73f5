package com.eldero.sunred.activities;

import android.content.Intent;

import com.eldero.sunred.app.BaseActivity;

/**
 * Opens the real-name screen only when the dialog is confirmed, and passes a "from" extra that
 * names this page.
 */
class RealNameDialogListener implements BaseActivity.OnDialogClickListener {
    final TeamsActivity activity;

    RealNameDialogListener(TeamsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDialogClick(boolean sure) {
        if (sure) {
            activity.startActivity(new Intent(activity, RealNameActivity.class).putExtra("from",
                "养老集体页面"));
        }
    }
}
