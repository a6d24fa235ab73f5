/*
 * Handles the dialog click callback that RequestsActivity passes to checkRealName: a positive
 * choice opens RealNameActivity from that activity with a fixed "from" extra, and a negative one
 * does nothing.
 */
package com.eldero.sunred.activities;

import android.content.Intent;

import com.eldero.sunred.app.BaseActivity;

class RealNameDialogListener implements BaseActivity.OnDialogClickListener {
    final RequestsActivity activity;

    RealNameDialogListener(RequestsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDialogClick(boolean flag) {
        if(flag)
            activity.startActivity(new Intent(activity, RealNameActivity.class).putExtra("from", "集体申请人页面"));
    }
}
