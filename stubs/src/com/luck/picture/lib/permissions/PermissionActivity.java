package com.luck.picture.lib.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.ObservableEmitter;

/**
 * Part of the RxPermissions stand-in (see RxPermissions): a window-less screen that asks the
 * user for the permissions (ActivityCompat.requestPermissions), so the answer comes back here
 * whatever screen asked, and hands it to the waiting request: true only when all were granted.
 * Closed without an answer counts as refused.
 */
public class PermissionActivity extends Activity {
    private static final String EXTRA_ID = "request_id";
    private static final String EXTRA_PERMISSIONS = "permissions";

    /** Requests waiting for the user's answer, by id; touched on the main thread only. */
    private static final Map<Integer, ObservableEmitter<Boolean>> PENDING = new HashMap<>();
    private static int nextId;

    static void request(Activity activity, String[] permissions, ObservableEmitter<Boolean> emitter) {
        int id = ++nextId;
        PENDING.put(id, emitter);
        activity.startActivity(new Intent(activity, PermissionActivity.class)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_PERMISSIONS, permissions));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty answer means the request was interrupted, which counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        deliver(granted);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            deliver(false);
        }
    }

    private void deliver(boolean granted) {
        ObservableEmitter<Boolean> emitter = PENDING.remove(getIntent().getIntExtra(EXTRA_ID, 0));
        if (emitter != null) {
            emitter.onNext(granted);
            emitter.onComplete();
        }
    }
}
