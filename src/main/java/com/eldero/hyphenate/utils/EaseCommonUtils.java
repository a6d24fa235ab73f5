package com.eldero.hyphenate.utils;

import android.content.Context;

import com.eldero.hyphenate.model.EaseAtMessageHelper;
import com.eldero.sunred.R;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * Chat helpers shared by the chat screens and the conversation list.
 */
public class EaseCommonUtils {

    /** Attributes of a big-expression message. */
    public static final String MESSAGE_ATTR_IS_BIG_EXPRESSION = "em_is_big_expression";
    /**
     * getMessageDigest and EaseChatMessageList.bindContent read these keys back. Renaming them
     * stops stored big expressions from showing as such.
     */
    public static final String MESSAGE_ATTR_EXPRESSION_ID = "em_expression_id";

    /**
     * The conversation type of a chat type code: 1 one-to-one, 2 group, anything else chat room.
     */
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        // The codes match EaseChatMessageList.init: 1 is one-to-one and 2 is group. Both 3 and any
        // unknown value become a chat room.
        if (chatType == 1) {
            return EMConversation.EMConversationType.Chat;
        } else if (chatType == 2) {
            return EMConversation.EMConversationType.GroupChat;
        } else {
            return EMConversation.EMConversationType.ChatRoom;
        }
    }

    /**
     * A big-expression message: a text message whose text is the expression's name, marked as a
     * big expression with its identity code.
     */
    public static EMMessage createExpressionMessage(String toChatUsername, String expressionName, String identityCode) {
        EMMessage message = EMMessage.createTxtSendMessage(expressionName, toChatUsername);
        message.setAttribute(MESSAGE_ATTR_IS_BIG_EXPRESSION, true);
        // Without an id the message is still marked big. The chat list then shows its name in
        // brackets instead of an image.
        if (identityCode != null) {
            message.setAttribute(MESSAGE_ATTR_EXPRESSION_ID, identityCode);
        }
        return message;
    }

    /**
     * The one-line preview of a message in the conversation list: the text (emoji codes included),
     * "[name]" for a big expression, a bracketed word for the other kinds; a group message is
     * prefixed "[有人@我]" while its group holds an unseen mention of the signed-in account.
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        String digest;
        switch (message.getType()) {
            case TXT:
                String text = ((EMTextMessageBody) message.getBody()).getMessage();
                if (message.getBooleanAttribute(MESSAGE_ATTR_IS_BIG_EXPRESSION, false)) {
                    // A big expression's text is its name, so a name X previews as "[X]".
                    digest = "[" + text + "]";
                } else {
                    digest = text;
                }
                break;
            case IMAGE:
                digest = context.getString(R.string.ease_digest_picture);
                break;
            case VOICE:
                digest = context.getString(R.string.ease_digest_voice);
                break;
            case VIDEO:
                digest = context.getString(R.string.ease_digest_video);
                break;
            case LOCATION:
                digest = context.getString(R.string.ease_digest_location);
                break;
            case FILE:
                digest = context.getString(R.string.ease_digest_file);
                break;
            // Other kinds preview as an empty string, or as the mention prefix alone.
            default:
                digest = "";
                break;
        }
        // conversationId of a group message is the group id that parseMessages recorded. The
        // prefix therefore stays until removeAtMeGroup is called for that group.
        if (message.getChatType() == EMMessage.ChatType.GroupChat
                && EaseAtMessageHelper.get().hasAtMeMsg(message.conversationId())) {
            digest = context.getString(R.string.ease_digest_at_me) + digest;
        }
        return digest;
    }
}
