/*
 * Builds two groups, sends one mentioning message into each as one member, then signs in as
 * another member and compares the previews that EaseCommonUtils.getMessageDigest gives. The
 * at-list attribute on each message decides the mark: the first names the reader, the second names
 * a third member. Clearing the group through EaseAtMessageHelper is then enough to drop the mark
 * from the same last message.
 */
package com.eldero.hyphenate.model;

import android.content.Context;
import android.os.Looper;

import com.eldero.hyphenate.DemoHelper;
import com.eldero.hyphenate.utils.EaseCommonUtils;
import com.eldero.sunred.beans.KeyBean;
import com.hyphenate.chat.ChatCloud;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The @-mentions: a group message naming the signed-in account marks its group in the
 * conversation list preview until the group's chat is opened; a mention of someone else marks
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class EaseAtMessageHelperTest {

    @Test
    public void mentionMarksItsGroupUntilTheChatIsOpened() {
        Context context = RuntimeEnvironment.getApplication();
        // DemoHelper is initialised before anything else touches the chat client.
        DemoHelper.getInstance().init(context);
        // Both groups are owned by at_b and include at_a; only at_g2 also holds at_c.
        ChatCloud.get().createGroup("at_g1", "晨练群", "at_b", Arrays.asList("at_a"));
        ChatCloud.get().createGroup("at_g2", "棋友群", "at_b", Arrays.asList("at_a", "at_c"));

        signIn("at_b", "pb");
        // The third argument becomes the at-list attribute, so this message names at_a and the
        // next names at_c; the text itself does not decide who is mentioned.
        sendToGroup("at_g1", "@老王 明早公园见", "at_a");
        sendToGroup("at_g2", "@老李 下午下棋", "at_c");
        // Switching to at_a after both sends means the groups' last messages are read as received
        // by at_a.
        signIn("at_a", "pa");

        // Only the group whose at-list names the current user gets the prefix in front of the
        // message text.
        assertEquals("[有人@我]@老王 明早公园见", digest(context, "at_g1"));
        assertEquals("@老李 下午下棋", digest(context, "at_g2"));

        // what TalkActivity does when the group chat is opened
        EaseAtMessageHelper.get().removeAtMeGroup("at_g1");
        assertEquals("@老王 明早公园见", digest(context, "at_g1"));
    }

    /**
     * Sets the sign-in keys and drains the looper once, after which the chat client must report
     * this user as current.
     */
    private static void signIn(String hxId, String hxPass) {
        KeyBean.setHxId(hxId);
        KeyBean.setHxPass(hxPass);
        KeyBean.setLoginState(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hxId, EMClient.getInstance().getCurrentUser());
    }

    /**
     * The status check right after one looper pass requires the send to complete within that pass.
     */
    private static void sendToGroup(String groupId, String text, String atList) {
        EMMessage message = EMMessage.createTxtSendMessage(text, groupId);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute(EaseAtMessageHelper.MESSAGE_ATTR_AT_MSG, atList);
        EMClient.getInstance().chatManager().sendMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EMMessage.Status.SUCCESS, message.status());
    }

    /**
     * Reads the existing group conversation without creating one, since the last argument is
     * false; a group with no conversation would therefore fail on the null before any digest is
     * built.
     */
    private static String digest(Context context, String groupId) {
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(groupId, EMConversation.EMConversationType.GroupChat, false);
        return EaseCommonUtils.getMessageDigest(conversation.getLastMessage(), context);
    }
}
