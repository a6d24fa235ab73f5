package com.pgyersdk.update;

import android.net.Uri;

/**
 * Stand-in for Pgyer's DownloadFileListener (the result of an update APK download; see the
 * stand-in PgyUpdateManager).
 */
public interface DownloadFileListener {
    void downloadFailed();

    void downloadSuccessful(Uri uri);

    void onProgressUpdate(Integer... integers);
}
