/*
 * Stand-in for com.hyphenate.chat.EMGroup of the Easemob chat SDK (io.hyphenate:hyphenate-chat).
 * The served AAR holds only Android-native libraries and needs its vendor's cloud, so it cannot
 * run here; this in-memory stand-in (see EMClient, ChatCloud) has only the members the app calls,
 * written from those calls.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat group as the cloud keeps it; the client hands out copies.
 */
public class EMGroup {
    private final String groupId;
    private final String groupName;
    private final String owner;
    final List<String> members;

    EMGroup(String groupId, String groupName, String owner, List<String> members) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
        this.members = members;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * Every member, the owner included, as a new list the caller may change.
     */
    public List<String> getMembers() {
        return new ArrayList<>(members);
    }
}
