package com.pgyersdk.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.pgyersdk.update.javabean.AppBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Pgyer's PgyUpdateManager (in-app update check and APK download). The Pgyer
 * distribution service can't be reached here, so the builds published for the app are kept in
 * memory (publish, the service's side, which only a test calls). register() offers the newest one
 * when its version code is above the installed package's, downLoadApk fetches it into the app's
 * cache (folder pgy/, shared through the app's FileProvider), and installApk hands it to the
 * system's installer.
 */
public class PgyUpdateManager {
    private static final Handler main = new Handler(Looper.getMainLooper());
    /** Published builds: version code to download URL. */
    private static final TreeMap<Integer, String> builds = new TreeMap<>();
    private static DownloadFileListener downloadFileListener;

    /** The service's side: publishes a build of the app. */
    public static synchronized void publish(int versionCode, String downloadUrl) {
        builds.put(versionCode, downloadUrl);
    }

    /** Fetches the APK in the background; the builder's DownloadFileListener hears the result on the main thread. */
    public static void downLoadApk(final String url) {
        final DownloadFileListener listener = downloadFileListener;
        final Context context = context();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = folder(context);
                File file = new File(dir, "update_" + System.currentTimeMillis() + ".apk");
                try {
                    dir.mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    final Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.downloadSuccessful(uri);
                        }
                    });
                } catch (Exception e) {
                    file.delete();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.downloadFailed();
                        }
                    });
                }
            }
        }).start();
    }

    /** Hands the downloaded APK to the system's installer. */
    public static void installApk(Uri uri) {
        context().startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /** The running application, as the SDK finds it without being handed a context. */
    private static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static File folder(Context context) {
        return new File(context.getCacheDir(), "pgy");
    }

    public static class Builder {
        private UpdateManagerListener updateManagerListener;
        private DownloadFileListener downloadListener;
        private boolean deleteHistoryApk;

        /**
         * The flag is ignored in this stub; in the Pgyer SDK it only shapes the SDK's own update
         * dialog, which this stub never shows.
         */
        public Builder setForced(boolean forced) {
            return this;
        }

        /**
         * Ignored here for the same reason: the SDK's own retry prompt is never shown.
         */
        public Builder setUserCanRetry(boolean userCanRetry) {
            return this;
        }

        /** Deletes earlier downloads before the check. */
        public Builder setDeleteHistroyApk(boolean deleteHistoryApk) {
            this.deleteHistoryApk = deleteHistoryApk;
            return this;
        }

        public Builder setDownloadFileListener(DownloadFileListener listener) {
            this.downloadListener = listener;
            return this;
        }

        public Builder setUpdateManagerListener(UpdateManagerListener listener) {
            this.updateManagerListener = listener;
            return this;
        }

        /** Compares the newest published build with the installed one and answers on the main thread. */
        public void register() {
            final UpdateManagerListener listener = updateManagerListener;
            downloadFileListener = downloadListener;
            final Context context = context();
            if (deleteHistoryApk) {
                File[] old = folder(context).listFiles();
                for (int i = 0; old != null && i < old.length; i++) {
                    old[i].delete();
                }
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    // With no listener, the Pgyer SDK shows its own update dialog; this stub drops
                    // the answer instead.
                    if (listener == null) {
                        return;
                    }
                    try {
                        int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        Map.Entry<Integer, String> newest;
                        synchronized (PgyUpdateManager.class) {
                            newest = builds.lastEntry();
                        }
                        if (newest != null && newest.getKey() > installed) {
                            listener.onUpdateAvailable(new AppBean(newest.getValue()));
                        } else {
                            listener.onNoUpdateAvailable();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        listener.checkUpdateFailed(e);
                    }
                }
            });
        }
    }
}
