package com.eldero.hyphenate.model;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the @-mentions: the groups holding a message that mentions the signed-in account, until
 * that group's chat is opened or deleted, and the members picked to mention in the draft.
 */
public class EaseAtMessageHelper {

    /** The attribute of a group message naming whom it mentions: ids separated by commas, or "ALL". */
    public static final String MESSAGE_ATTR_AT_MSG = "em_at_list";
    public static final String MESSAGE_ATTR_VALUE_AT_MSG_ALL = "ALL";

    /**
     * Created lazily under the class lock in get(). The state methods lock the instance, so
     * parseMessages and the readers may run on different threads.
     */
    private static EaseAtMessageHelper instance;

    /**
     * Holds group ids, so several mentions in one group count once.
     */
    private final Set<String> atMeGroupList = new HashSet<>();
    private final List<String> toAtUserList = new ArrayList<>();

    private EaseAtMessageHelper() {
    }

    public static synchronized EaseAtMessageHelper get() {
        if (instance == null) {
            instance = new EaseAtMessageHelper();
        }
        return instance;
    }

    /**
     * Notes the groups of the received group messages that mention the signed-in account or
     * everyone (DemoHelper calls it for every message that arrives).
     */
    public synchronized void parseMessages(List<EMMessage> messages) {
        String me = EMClient.getInstance().getCurrentUser();
        for (EMMessage message : messages) {
            if (message.getChatType() != EMMessage.ChatType.GroupChat) {
                continue;
            }
            String atList = message.getStringAttribute(MESSAGE_ATTR_AT_MSG, "");
            // Ids are matched whole. "ALL" or the account id must stand exactly between commas,
            // and spaces around an id stop the match.
            List<String> ids = Arrays.asList(atList.split(","));
            if (ids.contains(MESSAGE_ATTR_VALUE_AT_MSG_ALL) || ids.contains(me)) {
                // getTo of a group message is the group id, which is the key hasAtMeMsg and
                // removeAtMeGroup use.
                atMeGroupList.add(message.getTo());
            }
        }
    }

    /**
     * Whether the group holds a message mentioning the signed-in account that is not yet seen.
     */
    public synchronized boolean hasAtMeMsg(String groupId) {
        return atMeGroupList.contains(groupId);
    }

    public synchronized void removeAtMeGroup(String groupId) {
        atMeGroupList.remove(groupId);
    }

    /**
     * Forgets the members picked to mention in the draft (the chat input of this app picks none,
     * so the list stays empty).
     */
    public synchronized void cleanToAtUserList() {
        toAtUserList.clear();
    }
}
