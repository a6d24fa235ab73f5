package com.eldero.sunred.activities;

import android.content.Intent;

import com.eldero.sunred.app.BaseActivity;

/**
 * Confirm handler that opens real-name verification from this page. The "from" extra tells the
 * next screen it came from the volunteer detail page.
 */
class RealNameDialogListener implements BaseActivity.OnDialogClickListener {
    final WorkerInfoActivity activity;

    RealNameDialogListener(WorkerInfoActivity workerInfoActivity) {
        activity = workerInfoActivity;
    }

    @Override
    public void onDialogClick(boolean isYes) {
        if (isYes) {
            activity.startActivity(new Intent(activity, RealNameActivity.class).putExtra("from", "爱老义工详情页面"));
        }
    }
}
