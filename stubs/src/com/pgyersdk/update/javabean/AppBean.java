package com.pgyersdk.update.javabean;

/**
 * Stand-in for Pgyer's AppBean (a newer app version offered by the update check; see
 * PgyUpdateManager): carries the download URL the app reads.
 */
public class AppBean {
    private String downloadURL;

    public AppBean(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}
