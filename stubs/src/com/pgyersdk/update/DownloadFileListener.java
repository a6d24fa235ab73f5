package com.pgyersdk.update;

import android.net.Uri;

/**
 * Stand-in for Pgyer's DownloadFileListener (progress of an update APK download). The Pgyer
 * service can't be reached here and no update is ever offered, so no download reports to it.
 */
public interface DownloadFileListener {
    void downloadFailed();

    void downloadSuccessful(Uri uri);

    void onProgressUpdate(Integer... integers);
}
