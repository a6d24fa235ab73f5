package com.eldero.hyphenate;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the chat screens that are in the foreground, newest first: TalkActivity pushes itself in
 * onResume and pops itself in onPause.
 */
public class EaseUI {

    private static EaseUI instance;

    /**
     * Newest at index 0.
     */
    private final List<Activity> activityList = new ArrayList<>();

    private EaseUI() {
    }

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        // A repeated onResume leaves the Activity where it is instead of adding a second entry.
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    public void popActivity(Activity activity) {
        // Removing an Activity not in the list does nothing.
        activityList.remove(activity);
    }
}
