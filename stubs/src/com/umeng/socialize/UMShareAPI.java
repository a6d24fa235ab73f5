package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for UMeng share's UMShareAPI. The share service can't be reached here, so no share
 * leaves the app and no target app returns a result: ShareAction reports to its listener itself,
 * and the lifecycle hooks the screens call (save state, activity result, release) have nothing
 * to keep, forward or free.
 */
public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
