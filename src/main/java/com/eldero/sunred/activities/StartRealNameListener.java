/*
 * Dialog callback passed to checkRealName by LivesActivity. A true answer opens RealNameActivity
 * from that activity with a "from" extra, and a false answer does nothing.
 */
package com.eldero.sunred.activities;

import android.content.Intent;

import com.eldero.sunred.app.BaseActivity;

class StartRealNameListener implements BaseActivity.OnDialogClickListener{
    private final LivesActivity activity;

    StartRealNameListener(LivesActivity livesActivity) {
        activity = livesActivity;
    }

    @Override
    public void onDialogClick(boolean value) {
        if (value) {
            activity.startActivity(new Intent(activity, RealNameActivity.class).putExtra("from", "零元起租"));
        }
    }
}
