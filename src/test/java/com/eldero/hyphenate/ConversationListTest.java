/*
 * Drives two chat accounts in turn through the chat screen and the conversation list fragment, and
 * checks the unread badge and the last-message preview. Each step changes the global sign-in state
 * through KeyBean and then drains the main looper, so the order matters. One account sends, the
 * other signs in and builds the list, then that account answers and the list is refreshed. The
 * helpers keep no fields of their own. They act only on the static sign-in state and the main
 * looper.
 */
package com.eldero.hyphenate;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldero.hyphenate.widget.EaseChatMessageList;
import com.eldero.sunred.Jobs;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.TalkActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.fragments.FriendFragment;
import com.eldero.sunred.server.ApiServer;
import com.hyphenate.chat.EMClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A message typed and sent on the chat screen reaches the peer's conversation list
 * (FriendFragment) as one unread message with its preview; when the peer opens the chat and
 * answers, the answer becomes the preview and nothing is unread.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

    /**
     * Keeps the next test from starting while OkUtil calls made here are still in flight.
     */
    @Rule
    public final TestRule quiet = Jobs.quiet();

    @Test
    public void sentMessageShowsUnreadInThePeersListUntilRead() {
        // Starts the shared API server before any screen or sign-in needs it.
        ApiServer.shared();
        signIn("cl_a", "pa");
        ActivityController<TalkActivity> chat = openChat("cl_b");
        type(chat.get(), "晚上好[微笑]");
        // The sent message must show as exactly one entry in the sender's own chat list before the
        // peer side is checked.
        assertEquals(1, ((EaseChatMessageList) chat.get().findViewById(R.id.talk_list)).getListView().getCount());
        // The sender's chat screen is taken down before the account switch, so it does not run on
        // under the second account.
        chat.pause().stop().destroy();

        signIn("cl_b", "pb");
        // A bare FragmentActivity hosts the fragment, so the list is checked on its own, without
        // the app's other screens around it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FriendFragment friends = new FriendFragment();
        // commitNow attaches the fragment synchronously, so its views exist by the time the looper
        // is drained and the rows are read.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, friends).commitNow();
        idle();
        View row = onlyRow(host);
        // The badge shows the unread count as text, and one message sent gives "1".
        assertEquals(View.VISIBLE, row.findViewById(R.id.chat_point).getVisibility());
        assertEquals("1", ((TextView) row.findViewById(R.id.chat_point)).getText().toString());
        Spanned preview = (Spanned) ((TextView) row.findViewById(R.id.chat_message)).getText();
        assertEquals("晚上好[微笑]", preview.toString());
        // The bracketed emoji code stays in the text but carries one ImageSpan, so the preview
        // draws it as an image.
        assertEquals(1, preview.getSpans(0, preview.length(), ImageSpan.class).length);

        // Still signed in as cl_b, this chat with cl_a makes the reply come from the peer side;
        // opening the conversation is also what clears its unread count, as the last assert shows.
        chat = openChat("cl_a");
        type(chat.get(), "你也好");
        chat.pause().stop().destroy();
        // refrshChat reloads the list by hand once the chat screen is gone; the looper is then
        // drained so the rebound row can be read.
        friends.refrshChat();
        idle();
        row = onlyRow(host);
        assertEquals("你也好", ((TextView) row.findViewById(R.id.chat_message)).getText().toString());
        // A row with nothing unread hides its badge as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.chat_point).getVisibility());
    }

    /**
     * Sets the sign-in keys and drains the looper, after which the chat client must report this
     * user as current; a mismatch means the sign-in never reached the chat client.
     */
    private static void signIn(String hxId, String hxPass) {
        KeyBean.setHxId(hxId);
        KeyBean.setHxPass(hxPass);
        KeyBean.setLoginState(true);
        idle();
        assertEquals(hxId, EMClient.getInstance().getCurrentUser());
    }

    /**
     * Builds the chat screen with the peer id and chat type as extras, brings it up to resumed,
     * and then drains the looper.
     */
    private static ActivityController<TalkActivity> openChat(String peer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class)
                .putExtra("userId", peer).putExtra("chatType", 1);
        ActivityController<TalkActivity> controller = Robolectric.buildActivity(TalkActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Sets the input text and taps send, as a user would, then lets the send run.
     */
    private static void type(TalkActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.talk_edit)).setText(text);
        chat.findViewById(R.id.talk_send).performClick();
        idle();
    }

    /**
     * Fails unless the adapter holds exactly one conversation, then returns the first child view,
     * which exists only once the RecyclerView has been laid out.
     */
    private static View onlyRow(FragmentActivity host) {
        RecyclerView list = host.findViewById(R.id.chat_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        return list.getChildAt(0);
    }

    /**
     * Runs the main looper five times, so tasks posted by earlier tasks also run before the test
     * reads the screen.
     */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
