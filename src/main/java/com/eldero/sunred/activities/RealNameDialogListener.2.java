package com.eldero.sunred.activities;

import android.content.Intent;

import com.eldero.sunred.app.BaseActivity;

/**
 * Confirm handler for a real-name prompt. Confirming opens the real-name screen with origin
 * "养老集体"; cancelling does nothing.
 */
class RealNameDialogListener implements BaseActivity.OnDialogClickListener {

    /**
     * Holds the enclosing handler; its activity is used to start the screen.
     */
    final TeamInfoActivity$5 outer;

    RealNameDialogListener(TeamInfoActivity$5 outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void onDialogClick(boolean btn) {
        if (btn) {
            this.outer.activity.startActivity((new Intent(this.outer.activity, RealNameActivity.class)).putExtra("from", "养老集体"));
        }

    }
}
