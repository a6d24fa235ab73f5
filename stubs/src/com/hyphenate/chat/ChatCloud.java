/*
 * Part of the stand-in for the Easemob chat SDK (io.hyphenate:hyphenate-chat): the vendor's cloud,
 * which the SDK's client reaches over the network and the app's backend drives through its REST
 * API. The served AAR holds only Android-native libraries and needs that cloud, so neither can run
 * here. This class keeps the cloud's part in memory in this process: accounts, blacklists, groups
 * and the messages waiting for an account that is not signed in on this device.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The in-process chat cloud. The client (EMClient and its managers) uses the package-private
 * members. The public members are the backend's side: the app's server creates and changes chat
 * groups (the ids the API hands out as group_id), so the API stand-in calls them when it does.
 */
public final class ChatCloud {

    private static final ChatCloud cloud = new ChatCloud();

    /** password of every account that has signed in on this device */
    private final Map<String, String> passwords = new HashMap<>();
    /** per account: blocked account -> blocked both ways */
    private final Map<String, Map<String, Boolean>> blacklists = new HashMap<>();
    private final Map<String, String> nicknames = new HashMap<>();
    private final Map<String, EMGroup> groups = new LinkedHashMap<>();
    /** messages not yet fetched by their recipient */
    private final Map<String, List<EMMessage>> waiting = new HashMap<>();

    private ChatCloud() {
    }

    public static ChatCloud get() {
        return cloud;
    }

    /** Creates a group; the owner is a member too. */
    public void createGroup(String groupId, String groupName, String owner, List<String> members) {
        synchronized (this) {
            Set<String> all = new LinkedHashSet<>();
            all.add(owner);
            all.addAll(members);
            groups.put(groupId, new EMGroup(groupId, groupName, owner, new ArrayList<>(all)));
        }
    }

    public synchronized void addGroupMember(String groupId, String username) {
        EMGroup group = groups.get(groupId);
        if (group != null && !group.members.contains(username)) {
            group.members.add(username);
        }
    }

    /** Removes a member; a removed member that is signed in is told through its group listeners. */
    public void removeGroupMember(String groupId, String username) {
        String name;
        synchronized (this) {
            EMGroup group = groups.get(groupId);
            if (group == null || !group.members.remove(username)) {
                return;
            }
            name = group.getGroupName();
        }
        if (username.equals(EMClient.getInstance().getCurrentUser())) {
            EMClient.getInstance().groupManager().userRemoved(groupId, name);
        }
    }

    /** Dissolves a group; a signed-in member is told through its group listeners. */
    public void destroyGroup(String groupId) {
        EMGroup group;
        synchronized (this) {
            group = groups.remove(groupId);
        }
        if (group != null && group.members.contains(EMClient.getInstance().getCurrentUser())) {
            EMClient.getInstance().groupManager().groupDestroyed(groupId, group.getGroupName());
        }
    }

    /**
     * 0 when the account may sign in. The first sign-in of an account on this device sets its
     * password; later ones must give the same.
     */
    synchronized int signIn(String username, String password) {
        if (username == null || username.isEmpty()) {
            return 101;
        }
        if (password == null || password.isEmpty()) {
            return 102;
        }
        // An account never seen here is taken as new and keeps the password given. The vendor's
        // cloud instead refuses to sign in an account that was never registered.
        String known = passwords.get(username);
        if (known == null) {
            passwords.put(username, password);
            return 0;
        }
        return known.equals(password) ? 0 : 202;
    }

    synchronized void setNickname(String username, String nickname) {
        nicknames.put(username, nickname);
    }

    synchronized void block(String owner, String username, boolean both) {
        blacklist(owner).put(username, both);
    }

    synchronized void unblock(String owner, String username) {
        blacklist(owner).remove(username);
    }

    synchronized List<String> blocked(String owner) {
        return new ArrayList<>(blacklist(owner).keySet());
    }

    private Map<String, Boolean> blacklist(String owner) {
        Map<String, Boolean> list = blacklists.get(owner);
        if (list == null) {
            list = new LinkedHashMap<>();
            blacklists.put(owner, list);
        }
        return list;
    }

    /** A copy of the group, or null when there is no such group. */
    synchronized EMGroup group(String groupId) {
        EMGroup group = groups.get(groupId);
        return group == null ? null : new EMGroup(group.getGroupId(), group.getGroupName(), group.getOwner(), group.getMembers());
    }

    /**
     * Accepts a sent message for its recipients: the peer, or every other member of the group.
     * Answers 0, or the error that stops it: 210 the peer has blocked the sender (or the sender
     * blocked the peer both ways), 600 no such group, 602 the sender is not in the group, 700 no
     * such chat room (there are none here). Each recipient fetches it on signing in on this device.
     */
    synchronized int deliver(EMMessage message) {
        String from = message.getFrom();
        List<String> recipients = new ArrayList<>();
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            String to = message.getTo();
            Boolean both = blacklist(from).get(to);
            if (blacklist(to).containsKey(from) || (both != null && both)) {
                return 210;
            }
            recipients.add(to);
        } else if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            EMGroup group = groups.get(message.getTo());
            if (group == null) {
                return 600;
            }
            if (!group.members.contains(from)) {
                return 602;
            }
            recipients.addAll(group.members);
        } else {
            return 700;
        }
        recipients.remove(from);
        for (String recipient : recipients) {
            List<EMMessage> list = waiting.get(recipient);
            if (list == null) {
                list = new ArrayList<>();
                waiting.put(recipient, list);
            }
            list.add(message.receivedCopy());
        }
        return 0;
    }

    /** Hands over, and forgets, the messages waiting for an account. */
    synchronized List<EMMessage> take(String username) {
        List<EMMessage> list = waiting.remove(username);
        return list == null ? new ArrayList<EMMessage>() : list;
    }

    static String describe(int error) {
        switch (error) {
            case 101:
                return "invalid user name";
            case 102:
                return "invalid password";
            case 201:
                return "not signed in";
            case 202:
                return "wrong password";
            case 210:
                return "blocked";
            case 401:
                return "file not found";
            case 600:
                return "group not found";
            case 602:
                return "not a member of the group";
            case 700:
                return "chat room not found";
            default:
                return "error " + error;
        }
    }
}
