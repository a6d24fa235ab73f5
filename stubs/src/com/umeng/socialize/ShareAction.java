package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for UMeng share's ShareAction. The UMeng share service and the target apps (WeChat,
 * QQ) can't be reached here, so share() does not leave the app: it keeps what was shared as the
 * last share record (lastPlatform, lastMedia) and reports the share to the listener as started
 * and done (onStart, then onResult), on the main thread as the real SDK does.
 */
public class ShareAction {
    /** The platform of the last share() call. */
    public static volatile SHARE_MEDIA lastPlatform;
    /** The page shared by the last share() call. */
    public static volatile UMWeb lastMedia;

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        lastPlatform = platform;
        lastMedia = media;
        final SHARE_MEDIA p = platform;
        final UMShareListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onStart(p);
                l.onResult(p);
            }
        });
    }
}
