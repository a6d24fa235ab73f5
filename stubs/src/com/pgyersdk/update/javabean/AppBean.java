package com.pgyersdk.update.javabean;

/**
 * Stand-in for Pgyer's AppBean (a newer app version offered by the update check). The Pgyer
 * service can't be reached here and the stand-in PgyUpdateManager never offers an update, so
 * this only carries the download URL the app reads.
 */
public class AppBean {
    private String downloadURL;

    public String getDownloadURL() {
        return downloadURL;
    }
}
