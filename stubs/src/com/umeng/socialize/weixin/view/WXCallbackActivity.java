package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for UMeng share's WXCallbackActivity, the base of the app's wxapi.WXEntryActivity that
 * WeChat opens to hand back a share or login result. WeChat and the UMeng share service can't be
 * reached here, so there is no result to hand on: it closes at once.
 */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
