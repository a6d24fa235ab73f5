package com.pgyersdk.update;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Pgyer's PgyUpdateManager (in-app update check and APK download). The Pgyer
 * service can't be reached here, so register() answers that no update is available, on the
 * main thread as the real check does; with no update offered there is never an APK to download
 * or install.
 */
public class PgyUpdateManager {

    /** No update is offered, so there is no download URL to fetch. */
    public static void downLoadApk(String url) {
    }

    /** No update is offered, so there is no downloaded APK to install. */
    public static void installApk(Uri uri) {
    }

    public static class Builder {
        private UpdateManagerListener updateManagerListener;

        public Builder setForced(boolean forced) {
            return this;
        }

        public Builder setUserCanRetry(boolean userCanRetry) {
            return this;
        }

        /** No APK is ever downloaded here, so there is no old one to delete. */
        public Builder setDeleteHistroyApk(boolean deleteHistoryApk) {
            return this;
        }

        public Builder setDownloadFileListener(DownloadFileListener listener) {
            return this;
        }

        public Builder setUpdateManagerListener(UpdateManagerListener listener) {
            this.updateManagerListener = listener;
            return this;
        }

        public void register() {
            final UpdateManagerListener listener = updateManagerListener;
            if (listener == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onNoUpdateAvailable();
                }
            });
        }
    }
}
