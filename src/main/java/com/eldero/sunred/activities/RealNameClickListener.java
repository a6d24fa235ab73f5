/*
 * A dialog callback: on confirm it starts RealNameActivity from the given LiveInfoActivity with a
 * "from" extra, and on cancel it does nothing.
 */
package com.eldero.sunred.activities;

import android.content.Intent;

import com.eldero.sunred.app.BaseActivity;

// 点击监听
class RealNameClickListener implements BaseActivity.OnDialogClickListener {
    private final LiveInfoActivity activity;

    RealNameClickListener(LiveInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDialogClick(boolean isDefine) {
        if (isDefine) {
            // 跳转到实名认证页面
            activity.startActivity(new Intent(activity, RealNameActivity.class)
                    .putExtra("from", "零元起租"));
        }
    }
}
