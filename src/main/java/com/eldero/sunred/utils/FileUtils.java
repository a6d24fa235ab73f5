package com.eldero.sunred.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.eldero.sunred.app.CSApplication;
import com.eldero.sunred.beans.KeyBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Files: download paths, the cache (size and clearing), video first frames and distances.
 */
public class FileUtils {

    /**
     * The local path a URL is downloaded to: the app's "我的下载" folder plus the URL's file name,
     * so the same URL always maps to the same file.
     */
    public static String getDownloadPath(String url) {
        Context context = CSApplication.getContext();
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable; internal files
        // are used instead.
        if (root == null) {
            root = context.getFilesDir();
        }
        String name = url;
        // Drop the query string, e.g. .../v/a.mp4?t=1 becomes a.mp4; different URLs with the same
        // last segment share one file.
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        // A URL ending in '/' gives an empty name; its hash keeps the name stable for that URL.
        if (name.isEmpty()) {
            name = String.valueOf(url.hashCode());
        }
        return new File(new File(root, "我的下载"), name).getAbsolutePath();
    }

    /**
     * Size of the app's caches (internal and external), e.g. "1.25MB".
     */
    public static String getCacheSize() {
        Context context = CSApplication.getContext();
        // The external cache dir may be null; getFolderSize counts null as 0.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    /**
     * Deletes the contents of the app's caches (internal and external).
     */
    public static void clearCache() {
        Context context = CSApplication.getContext();
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    public static boolean isSDCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Saves the first frame of a video as a PNG in the cache and returns its path ("" when no
     * frame could be read).
     */
    public static String getVideoFisrt(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap bitmap = retriever.getFrameAtTime();
            if (bitmap == null) {
                return "";
            }
            // The file name comes from KeyBean.privateFile, so each call with the same name
            // overwrites the previous frame.
            File file = new File(CSApplication.getContext().getCacheDir(), KeyBean.privateFile);
            FileOutputStream out = new FileOutputStream(file);
            try {
                // The quality value is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            CsUtil.e("getVideoFisrt " + videoPath + " " + e);
            return "";
        } finally {
            try {
                // Released in finally so the retriever is freed on every path, including the early
                // return and exceptions.
                retriever.release();
            } catch (Exception e) {
                // already released
            }
        }
    }

    public static long getFileSize(File file) {
        return file.length();
    }

    /**
     * A distance in metres as kilometres with the given decimals, e.g. 1234 → "1.23km".
     */
    public static String formetDistance(double value, int decimals) {
        // Locale.US keeps '.' as the decimal point, e.g. (1500, 1) → "1.5km".
        return String.format(Locale.US, "%." + decimals + "fkm", value / 1000);
    }

    /**
     * Shows a video's first frame in the image view.
     */
    public static void setVideoUrl(ImageView iv, String videoUrl) {
        // frameOf(0) asks Glide for the frame at time 0, the first frame.
        Glide.with(CSApplication.getContext()).load(videoUrl).apply(RequestOptions.frameOf(0)).into(iv);
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        // The external cache dir can be null when storage is missing.
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Empty a directory first, because File.delete fails on a non-empty directory.
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }

    private static String formatSize(long size) {
        // Steps are powers of 1024, e.g. 1023 → "1023B", 1536 → "1.50KB", 1310720 → "1.25MB".
        if (size < 1024) {
            return size + "B";
        }
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024);
    }
}
