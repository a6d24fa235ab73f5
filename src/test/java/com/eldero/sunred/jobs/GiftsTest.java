package com.eldero.sunred.jobs;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.eldero.sunred.Jobs;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.GiftsActivity;
import com.eldero.sunred.activities.PayActivity;
import com.eldero.sunred.activities.TalkActivity;
import com.eldero.sunred.server.Store;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** §2.11 Gifts: send one in a chat (10004 when coins fall short), see the gifts I received. */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {

    @Rule
    public final TestRule quiet = Jobs.quiet();

    /** A one-to-one chat with 2003, its more panel switched to the gift list, as the user taps 更多 → 礼物. */
    private static TalkActivity giftPanel(String mobile) throws Exception {
        Jobs.login(mobile);
        Market.startApp();
        TalkActivity talk = Jobs.open(TalkActivity.class, new Intent()
                .putExtra("chatType", 1).putExtra("userId", "2003").putExtra("userName", "王德明"));
        talk.findViewById(R.id.talk_tomore).performClick();
        RecyclerView panel = talk.findViewById(R.id.talk_mores);
        assertEquals("礼物", ((TextView) Market.row(panel, 2).findViewById(R.id.table_text)).getText().toString());
        Market.row(panel, 2).findViewById(R.id.itemClick).performClick();
        assertEquals("鲜花", ((TextView) Market.row(panel, 0).findViewById(R.id.name_text)).getText().toString());
        return talk;
    }

    private static long sent(String uid) {
        return Jobs.server().store.where("gift_sends", "uid", uid).size();
    }

    /** Send 鲜花 (1 coin): the coin is spent, the gift stored, and a gift message goes into the chat. */
    @Test
    public void sendGiftInChat() throws Exception {
        // Gift sends are counted by uid "2005", the user id expected for this mobile.
        TalkActivity talk = giftPanel("13800000005");
        Map<String, Object> me = Market.user("13800000005");
        int coins = Store.num(me.get("coin"));
        long before = sent("2005");
        Market.row(talk.findViewById(R.id.talk_mores), 0).findViewById(R.id.itemClick).performClick();
        // The send goes through the server, so the count is awaited rather than read at once.
        Jobs.await("gift sent", () -> sent("2005") == before + 1);
        assertEquals(coins - 1, Store.num(me.get("coin")));
        Jobs.await("gift message", () -> {
            EMConversation chat = EMClient.getInstance().chatManager()
                    .getConversation("2003", EMConversation.EMConversationType.Chat, false);
            // The conversation is null until a first message exists.
            EMMessage last = chat == null ? null : chat.getLastMessage();
            return last != null && last.getBooleanAttribute("em_is_gift", false)
                    && "鲜花".equals(last.getStringAttribute("em_is_gift_name", ""));
        });
    }

    /** Rule: with no coins the backend answers 10004; the chat offers to buy coins, which opens recharge. */
    @Test
    public void giftWithoutCoinsOffersRecharge() throws Exception {
        TalkActivity talk = giftPanel("13800000004");
        // Precondition: this user starts with no coins.
        assertEquals(0, Store.num(Market.user("13800000004").get("coin")));
        Market.row(talk.findViewById(R.id.talk_mores), 0).findViewById(R.id.itemClick).performClick();
        Jobs.await("coins prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("账户礼品币不足", shadowOf(prompt).getTitle().toString());
        // A refused gift must store nothing.
        assertEquals(0, sent("2004"));
        Market.confirmDialog();
        assertEquals(PayActivity.class.getName(), Market.next(talk));
    }

    /** My gifts: one cell per gift kind, with how many of it I received. */
    @Test
    public void seeGiftsIReceived() throws Exception {
        Jobs.login("13800000001");
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Map<String, Object> g : Jobs.server().store.where("gift_sends", "rev_uid", "2001")) {
            // A missing or zero num counts as 1. E.g. sends of one gift with num 2 and num 0 show
            // "×3". The LinkedHashMap keeps first-seen order, which the cells are compared in.
            counts.merge(Store.str(g.get("gift_id")), Math.max(1, Store.num(g.get("num"))), Integer::sum);
        }
        GiftsActivity gifts = Jobs.open(GiftsActivity.class, null);
        RecyclerView list = gifts.findViewById(R.id.list_recycler);
        Jobs.await("gifts", () -> Market.rows(list) == counts.size());
        int i = 0;
        for (int n : counts.values()) {
            assertEquals("×" + n, ((TextView) Market.row(list, i++).findViewById(R.id.table_text)).getText().toString());
        }
        // At least two kinds make the per-cell comparison meaningful.
        assertTrue(counts.size() >= 2);
    }
}
