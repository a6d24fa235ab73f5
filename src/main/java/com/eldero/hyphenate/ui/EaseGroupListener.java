package com.eldero.hyphenate.ui;

import com.hyphenate.EMGroupChangeListener;

/**
 * A group listener whose subclasses override only the events they handle.
 */
public abstract class EaseGroupListener implements EMGroupChangeListener {

    /**
     * Ignored unless a subclass overrides it. Other events of the interface remain for subclasses
     * to implement.
     */
    @Override
    public void onUserRemoved(String groupId, String groupName) {
    }

    @Override
    public void onGroupDestroyed(String groupId, String groupName) {
    }
}
