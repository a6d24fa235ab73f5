/*
 * Robolectric tests of the trip screens and of the order and payment screens, each checked on
 * screen and in the server's store. `tripRow` finds a trip in `TravelActivity`'s list by title.
 * `openTrip` follows that row's click into `TravelInfoActivity`, and sign-up continues through
 * `TravelCreateActivity` to `OrderPayActivity`. Order tests seed an unpaid order for `ME` with
 * `Market.newOrder`, then drive `OrderActivity`, `OrderInfoActivity`, `OrderPayActivity` or
 * `OrderInfoToActivity`. `alipayInstalled` registers an activity for the payment link, so the pay
 * screens take the installed-app path. Tests that skip it see the missing-app message instead.
 */
package com.eldero.sunred.jobs;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldero.sunred.Jobs;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.LoginActivity;
import com.eldero.sunred.activities.MoneyBoxActivity;
import com.eldero.sunred.activities.OrderActivity;
import com.eldero.sunred.activities.OrderInfoActivity;
import com.eldero.sunred.activities.OrderInfoToActivity;
import com.eldero.sunred.activities.OrderPayActivity;
import com.eldero.sunred.activities.PayActivity;
import com.eldero.sunred.activities.TravelActivity;
import com.eldero.sunred.activities.TravelCreateActivity;
import com.eldero.sunred.activities.TravelInfoActivity;
import com.eldero.sunred.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * §2.9 Travel (browse, view, sign up) and §2.10 orders and payment (list and delete, detail, pay an existing
 * order, the payment-result screen, wallet and recharge). No pay service is here: every payment ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelOrdersTest {

    @Rule
    public final TestRule quiet = Jobs.quiet();

    /**
     * `signUpForTrip` asserts uid 2003 on the new order, so it relies on this mobile belonging to
     * user 2003.
     */
    private static final String ME = "13800000003";   // 2003: no seeded orders

    /**
     * Assumes `id` exists in `v` and is a `TextView`; otherwise this throws.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The trips list, and the row of one trip by its title. */
    private static View tripRow(TravelActivity travel, String title) throws Exception {
        // Waits for at least three rows, then compares each row's `travel_name` and returns the
        // first row that matches.
        RecyclerView list = travel.findViewById(R.id.list_recycler);
        Jobs.await("trips", () -> Market.rows(list) >= 3);
        for (int i = 0; i < Market.rows(list); i++) {
            if (title.equals(text(Market.row(list, i), R.id.travel_name))) return Market.row(list, i);
        }
        throw new AssertionError("no trip " + title);
    }

    /** TravelInfo of trip 5802 as its list row opens it. */
    private static TravelInfoActivity openTrip() throws Exception {
        // Opens the list with no intent, then follows the list's own click. The detail therefore
        // gets the same extras a user would give it.
        TravelActivity travel = Jobs.open(TravelActivity.class, null);
        tripRow(travel, "泰国清迈慢游十日").findViewById(R.id.itemClick).performClick();
        // The intent `TravelActivity` just started carries id 5802, which `browseTrips` asserts.
        return Jobs.open(TravelInfoActivity.class, shadowOf(travel).getNextStartedActivity());
    }

    /** Makes the device answer Alipay's link, as when the Alipay app is installed. */
    private static void alipayInstalled() {
        // The shadow package manager answers only an `ACTION_VIEW` intent for exactly this URI.
        // Other queries still find nothing.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.eg.android.AlipayGphone";
        info.activityInfo.name = "com.alipay.mobile.quinox.SchemeLauncherActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), info);
    }

    @Test
    public void browseTrips() throws Exception {
        TravelActivity travel = Jobs.open(TravelActivity.class, null);
        // The two seeded trips differ in state: this one's button reads `travel_fill`, the next
        // one's reads `travel_request`.
        assertEquals(travel.getString(R.string.travel_fill), text(tripRow(travel, "俄罗斯贝加尔湖冬季之旅"), R.id.travel_button));
        View open = tripRow(travel, "泰国清迈慢游十日");
        assertEquals(travel.getString(R.string.travel_request), text(open, R.id.travel_button));
        open.findViewById(R.id.itemClick).performClick();
        Intent info = shadowOf(travel).getNextStartedActivity();
        assertEquals(TravelInfoActivity.class.getName(), info.getComponent().getClassName());
        // The trip id travels as a string extra named "id".
        assertEquals("5802", info.getStringExtra("id"));
    }

    @Test
    public void viewTrip() throws Exception {
        Jobs.login(ME);
        TravelInfoActivity info = openTrip();
        assertEquals("泰国清迈慢游十日", text(info.getWindow().getDecorView(), R.id.travel_name));
        assertEquals("5280.00", text(info.getWindow().getDecorView(), R.id.travel_price));
        // For a logged-in user the sign-up bar is visible, and its button opens the form.
        assertEquals(View.VISIBLE, info.findViewById(R.id.travel_addll).getVisibility());
        info.findViewById(R.id.travel_add).performClick();
        assertEquals(TravelCreateActivity.class.getName(), Market.next(info));
    }

    /** Sign up: the form filled, passport photo uploaded; an unpaid order is made and its pay screen opens. */
    @Test
    public void signUpForTrip() throws Exception {
        Jobs.login(ME);
        TravelInfoActivity info = openTrip();
        info.findViewById(R.id.travel_add).performClick();
        TravelCreateActivity form = Jobs.open(TravelCreateActivity.class, shadowOf(info).getNextStartedActivity());
        // The nanoTime suffix (0 to 9999) makes the name distinct from earlier runs, so the stored
        // `baoming_info` name matches this order.
        String name = "王德明" + System.nanoTime() % 10000;
        ((EditText) form.findViewById(R.id.et_name_input)).setText(name);
        ((EditText) form.findViewById(R.id.et_phone_input)).setText("13800000003");
        form.findViewById(R.id.tv_choose_gender).performClick();
        // Accepts the wheel's current choice with its confirm button, for gender here and for the
        // date below.
        Market.confirmWheel(R.id.list_yes);
        form.findViewById(R.id.tv_choose_date).performClick();
        Market.confirmWheel(R.id.wheel_yes);
        form.findViewById(R.id.tv_choose_city).performClick();
        Market.pickCity(form, "2", "成都市");
        // Clicking the first cell of the photo grid, then `pickPhoto`, attaches the passport
        // photo. `signUpWithoutPhotoRefused` leaves that photo out.
        Market.row(form.findViewById(R.id.recyclerView1), 0).findViewById(R.id.fl_all).performClick();
        Market.pickPhoto(form);
        form.findViewById(R.id.tv_next).performClick();
        // The form finishes once the order has been made, and only then is its pay intent read.
        Jobs.await("order made", form::isFinishing);
        Intent pay = shadowOf(form).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen gets the order number as "order_id". The stored order is read back by
        // that number.
        Map<String, Object> order = Market.order(pay.getStringExtra("order_id"));
        assertEquals("2003", Store.str(order.get("uid")));
        // Status "0" is the unpaid state that every order in these tests keeps. The price equals
        // the trip's 5280.00.
        assertEquals("0", Store.str(order.get("status")));
        assertEquals("5280.00", Store.str(order.get("pay_price")));
        assertEquals(name, Store.str(((Map<?, ?>) order.get("baoming_info")).get("name")));
    }

    /** My unpaid orders list; deleting one (confirmed) removes it from the list and the backend. */
    @Test
    public void listAndDeleteOrder() throws Exception {
        Jobs.login(ME);
        // Each test seeds its own order for trip 5801, so the list top and the stored row belong
        // to this test.
        String orderId = Market.newOrder(ME, "5801");
        OrderActivity orders = Jobs.open(OrderActivity.class, null);
        RecyclerView list = orders.findViewById(R.id.list_recycler);
        String top = "订单号：" + orderId;
        // The order number label ("订单号：" plus the id) on row 0 shows the newest order heads the
        // list.
        Jobs.await("my order listed", () -> Market.rows(list) > 0 && top.equals(text(Market.row(list, 0), R.id.travel_top)));
        assertEquals(View.VISIBLE, Market.row(list, 0).findViewById(R.id.travel_pay).getVisibility());
        Market.row(list, 0).findViewById(R.id.travel_delete).performClick();
        // Deletion waits for the confirmation dialog; without `confirmDialog` nothing is removed.
        Market.confirmDialog();
        // Passes once the list is empty or its top row is another order.
        Jobs.await("order gone", () -> Market.rows(list) == 0 || !top.equals(text(Market.row(list, 0), R.id.travel_top)));
        // `Market.order` gives null once the row is gone from the store.
        assertNull(Market.order(orderId));
    }

    /** An order's detail from its list row: the sign-up name, amounts and number. */
    @Test
    public void seeOrderDetail() throws Exception {
        Jobs.login(ME);
        String orderId = Market.newOrder(ME, "5801");
        OrderActivity orders = Jobs.open(OrderActivity.class, null);
        RecyclerView list = orders.findViewById(R.id.list_recycler);
        Jobs.await("my order listed", () -> Market.rows(list) > 0
                && ("订单号：" + orderId).equals(text(Market.row(list, 0), R.id.travel_top)));
        Market.row(list, 0).findViewById(R.id.itemClick).performClick();
        OrderInfoActivity detail = Jobs.open(OrderInfoActivity.class, shadowOf(orders).getNextStartedActivity());
        View screen = detail.getWindow().getDecorView();
        // The name field reading 测试 marks the detail as loaded before the other fields are
        // compared.
        Jobs.await("detail", () -> "测试".equals(text(screen, R.id.name)));
        assertEquals("日本关西七日游（银发专线）", text(screen, R.id.travel_name));
        // 6980.00 is trip 5801's price, the same amount the pay screen shows in
        // `payOrderWithAlipayStaysUnpaid`.
        assertEquals("6980.00", text(screen, R.id.order_total));
        assertEquals("订单号：" + orderId, text(screen, R.id.travel_top));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.order_pay).getVisibility());
    }

    /** The paid tab: a paid order has no pay button, and its detail shows how and when it was paid. */
    @Test
    public void paidOrderShowsPayment() throws Exception {
        // Logs in as a seeded user who owns a paid order.
        Jobs.login("13800000001");
        OrderActivity orders = Jobs.open(OrderActivity.class, null);
        // Pending work finishes first. `chat_2` then switches the list to paid orders, recognised
        // by the seeded order number at the top.
        Jobs.settle();
        orders.findViewById(R.id.chat_2).performClick();
        RecyclerView list = orders.findViewById(R.id.list_recycler);
        String top = "订单号：202511201415305902";
        Jobs.await("paid order", () -> Market.rows(list) > 0 && top.equals(text(Market.row(list, 0), R.id.travel_top)));
        assertEquals(View.GONE, Market.row(list, 0).findViewById(R.id.travel_pay).getVisibility());
        Market.row(list, 0).findViewById(R.id.itemClick).performClick();
        OrderInfoActivity detail = Jobs.open(OrderInfoActivity.class, shadowOf(orders).getNextStartedActivity());
        View screen = detail.getWindow().getDecorView();
        Jobs.await("detail", () -> "支付宝".equals(text(screen, R.id.pay_type)));
        assertEquals("2025112022001400001234567890", text(screen, R.id.pay_dn));
        // Only the year and month are fixed, so the exact day and time format is not checked.
        assertTrue(text(screen, R.id.pay_time).startsWith("2025-11-"));
        assertEquals(View.GONE, detail.findViewById(R.id.order_pay).getVisibility());
    }

    /** Pay with Alipay: the served SDK answers unpaid; the screen says 支付失败 and the order stays unpaid. */
    @Test
    public void payOrderWithAlipayStaysUnpaid() throws Exception {
        Jobs.login(ME);
        // Without this the Alipay path ends in the missing-app message, as
        // `payWithoutAlipayRefused` shows.
        alipayInstalled();
        String orderId = Market.newOrder(ME, "5801");
        OrderPayActivity pay = Jobs.open(OrderPayActivity.class, new Intent().putExtra("order_id", orderId));
        // The amount appearing marks the order as loaded before a method is chosen.
        Jobs.await("amount", () -> "6980.00".equals(text(pay.getWindow().getDecorView(), R.id.pay_money)));
        // The method is chosen first, then submitted.
        pay.findViewById(R.id.pay_ali).performClick();
        pay.findViewById(R.id.pay_submit).performClick();
        Jobs.await("pay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The order stays at status "0", the screen stays open, and the result code is anything
        // but 1236.
        assertEquals("0", Store.str(Market.order(orderId).get("status")));
        assertFalse(pay.isFinishing());
        assertTrue(shadowOf(pay).getResultCode() != 1236);
    }

    /** Pay with WeChat: its app can't be reached here; the screen says so and the order stays unpaid. */
    @Test
    public void payOrderWithWeChatStaysUnpaid() throws Exception {
        Jobs.login(ME);
        String orderId = Market.newOrder(ME, "5801");
        OrderPayActivity pay = Jobs.open(OrderPayActivity.class, new Intent().putExtra("order_id", orderId));
        // The order loads before the WeChat method is chosen and submitted.
        Jobs.settle();
        pay.findViewById(R.id.pay_wx).performClick();
        pay.findViewById(R.id.pay_submit).performClick();
        Jobs.settle();
        // No activity is registered for WeChat, so the screen reports it missing and the order is
        // unchanged.
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals("0", Store.str(Market.order(orderId).get("status")));
    }

    /** Rule: Alipay missing on the device: told so, and no payment string is asked for. */
    @Test
    public void payWithoutAlipayRefused() throws Exception {
        Jobs.login(ME);
        String orderId = Market.newOrder(ME, "5801");
        OrderPayActivity pay = Jobs.open(OrderPayActivity.class, new Intent().putExtra("order_id", orderId));
        Jobs.settle();
        pay.findViewById(R.id.pay_ali).performClick();
        pay.findViewById(R.id.pay_submit).performClick();
        Jobs.settle();
        // `alipayInstalled` is not called here, so the Alipay path stops at the missing-app
        // message.
        assertEquals("未安装支付宝客户端", ShadowToast.getTextOfLatestToast());
    }

    /** The payment-result screen polls the order and reports it unpaid. */
    @Test
    public void paymentResultShowsUnpaid() throws Exception {
        Jobs.login(ME);
        // An order for trip 5802, so the result screen's amount must read 5280.00.
        String orderId = Market.newOrder(ME, "5802");
        OrderInfoToActivity result = Jobs.open(OrderInfoToActivity.class, new Intent().putExtra("order_id", orderId));
        View screen = result.getWindow().getDecorView();
        Jobs.await("status", () -> "订单未支付".equals(text(screen, R.id.text)));
        assertEquals("5280.00", text(screen, R.id.money_text));
    }

    /** Wallet: balance and coins shown; recharge 300 coins with Alipay ends unpaid and credits nothing. */
    @Test
    public void walletAndRechargeStaysUnpaid() throws Exception {
        Jobs.login(ME);
        alipayInstalled();
        // The balance and coin values are read from the store before the wallet opens. Both
        // screens and the final coin check compare against them.
        Map<String, Object> me = Market.user(ME);
        String coins = Store.str(me.get("coin"));
        MoneyBoxActivity box = Jobs.open(MoneyBoxActivity.class, null);
        Jobs.await("wallet", () -> coins.equals(text(box.getWindow().getDecorView(), R.id.box_gift)));
        assertEquals(Store.str(me.get("balance")), text(box.getWindow().getDecorView(), R.id.box_red));
        box.findViewById(R.id.box_pay).performClick();
        PayActivity pay = Jobs.open(PayActivity.class, shadowOf(box).getNextStartedActivity());
        RecyclerView goods = pay.findViewById(R.id.pay_recycler);
        // Exactly three coin packages. The second (index 1) is 300 coins and becomes goods_id 2 in
        // the order it creates.
        Jobs.await("coin packages", () -> Market.rows(goods) == 3);
        View second = Market.row(goods, 1);
        assertEquals("300礼品币", text(second, R.id.list_des));
        second.findViewById(R.id.itemClick).performClick();
        pay.findViewById(R.id.pay_ali).performClick();
        // The order count is taken just before submitting, so the recharge must add exactly one
        // row.
        int before = Jobs.server().store.table("orders").size();
        pay.findViewById(R.id.pay_submit).performClick();
        Jobs.await("pay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> orders = Jobs.server().store.table("orders");
        assertEquals(before + 1, orders.size());
        // The last row of the orders table is taken as the one this recharge made.
        Map<String, Object> made = orders.get(orders.size() - 1);
        assertEquals("2", Store.str(made.get("goods_id")));
        assertEquals("0", Store.str(made.get("status")));
        assertEquals(coins, Store.str(me.get("coin")));
    }

    /** Rule: logged out, 我要报名 on a trip opens the login screen. */
    @Test
    public void signUpNeedsLogin() throws Exception {
        // No login: the trip list and detail still open, but sign-up goes to login.
        TravelInfoActivity info = openTrip();
        info.findViewById(R.id.travel_add).performClick();
        assertEquals(LoginActivity.class.getName(), Market.next(info));
    }

    /** Rule: sign-up without a passport photo is refused and makes no order. */
    @Test
    public void signUpWithoutPhotoRefused() throws Exception {
        Jobs.login(ME);
        TravelInfoActivity info = openTrip();
        info.findViewById(R.id.travel_add).performClick();
        TravelCreateActivity form = Jobs.open(TravelCreateActivity.class, shadowOf(info).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.et_name_input)).setText("王德明");
        ((EditText) form.findViewById(R.id.et_phone_input)).setText("13800000003");
        form.findViewById(R.id.tv_choose_gender).performClick();
        Market.confirmWheel(R.id.list_yes);
        form.findViewById(R.id.tv_choose_date).performClick();
        Market.confirmWheel(R.id.wheel_yes);
        form.findViewById(R.id.tv_choose_city).performClick();
        Market.pickCity(form, "2", "成都市");
        // The order count before the attempt; it must be unchanged afterwards.
        int before = Jobs.server().store.table("orders").size();
        form.findViewById(R.id.tv_next).performClick();
        Jobs.settle();
        // The form names the missing passport photo, which is the only step skipped here compared
        // with `signUpForTrip`.
        assertEquals("护照材料至少选择一张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Jobs.server().store.table("orders").size());
    }

    /** Rule: an order screen opened without an order number says so and closes. */
    @Test
    public void orderDetailWithoutIdCloses() throws Exception {
        Jobs.login(ME);
        // As Android does, a screen that finishes in onCreate goes no further (Jobs.open would resume it).
        OrderInfoActivity detail = Robolectric.buildActivity(OrderInfoActivity.class, new Intent()).create().get();
        Jobs.settle();
        // Opened with an empty intent, the detail finishes itself and shows an empty-order-number
        // message.
        assertTrue(detail.isFinishing());
        assertEquals("订单号为空", ShadowToast.getTextOfLatestToast());
    }
}
