package com.pgyersdk.update;

import com.pgyersdk.update.javabean.AppBean;

/**
 * Stand-in for Pgyer's UpdateManagerListener (the answer to an update check). The Pgyer service
 * can't be reached here; the stand-in PgyUpdateManager always answers onNoUpdateAvailable.
 */
public interface UpdateManagerListener {
    void onUpdateAvailable(AppBean appBean);

    void onNoUpdateAvailable();

    void checkUpdateFailed(Exception e);
}
