/*
 * Stand-in for com.hyphenate.util.PathUtil of the Easemob chat SDK (io.hyphenate:hyphenate-chat).
 * The served AAR holds only Android-native libraries and needs its vendor's cloud, so it cannot
 * run here; this stand-in (see com.hyphenate.chat.EMClient) has only the members the app calls,
 * written from those calls.
 */
package com.hyphenate.util;

import com.hyphenate.chat.EMClient;

import java.io.File;

/**
 * Where chat files live: folders under the files directory of the context EMClient.init was given,
 * made on first use.
 */
public class PathUtil {

    private static final PathUtil instance = new PathUtil();

    private PathUtil() {
    }

    public static PathUtil getInstance() {
        return instance;
    }

    public File getImagePath() {
        return folder("image");
    }

    public File getVoicePath() {
        return folder("voice");
    }

    private File folder(String name) {
        File folder = new File(new File(EMClient.getInstance().getFilesDir(), "chat"), name);
        folder.mkdirs();
        return folder;
    }
}
