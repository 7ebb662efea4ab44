/*
 * Tests the VIP purchase path: the plan list opens the pay screen with the chosen plan's extras,
 * the pay screen creates its orders and hands the pay step an answer chosen through PayAnswer, and
 * a paid answer opens the success screen and saves VIP "1". Helpers wait by advancing the main
 * looper clock 200 ms before each check. choosePlan waits for the list to fill before it taps a
 * row. awaitOrders reads the private orderInfo field by reflection, because the pay button is
 * pressed only once both orders exist.
 */
package com.rennenix.tt.demo;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayAnswer;
import com.rennenix.tt.demo.Activity.KaiTongVipActivity;
import com.rennenix.tt.demo.Activity.PaySuccessActivity;
import com.rennenix.tt.demo.Activity.PlayActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VipTest extends AppTestBase {
    /**
     * A paid answer whose trade_no, timestamp and total_amount are the values the success screen
     * is expected to show.
     */
    private static final String PAID = "resultStatus={9000};result={{\"alipay_trade_app_pay_response\":{\"trade_no\":"
            + "\"2024050122001400000001\",\"timestamp\":\"2024-05-01 10:00:00\",\"total_amount\":\"78.00\"}}};memo={}";

    /**
     * Runs after every test, so an answer set with PayAnswer.set in one test is reset before the
     * next.
     */
    @After
    public void unpaid() {
        PayAnswer.reset();
    }

    @Test
    public void plansListDescriptionAndPriceAndOpenPayForThatPlan() throws Exception {
        signIn("0");
        KaiTongVipActivity plans = Robolectric.buildActivity(KaiTongVipActivity.class).setup().get();
        // Row 1 is chosen; the row texts are read only after choosePlan has waited for the list.
        Intent pay = choosePlan(plans, 1);
        assertEquals("1个月 30", rowText(plans, 0));
        assertEquals("3个月 78", rowText(plans, 1));
        assertEquals(PlayActivity.class.getName(), pay.getComponent().getClassName());
        // The second row maps to vip_id "2" and money "78".
        assertEquals("2", pay.getStringExtra("vip_id"));
        assertEquals("78", pay.getStringExtra("money"));
        assertEquals("3个月", pay.getStringExtra("vip_type_desc"));
    }

    @Test
    public void payCreatesBothOrdersAndUnpaidAlipayFails() throws Exception {
        signIn("0");
        // The pay screen is built with the same extras the plan list passes.
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, new Intent(app(), PlayActivity.class)
                .putExtra("vip_id", "1").putExtra("money", "30").putExtra("vip_type_desc", "1个月")).setup().get();
        assertEquals("钻石VIP  1个月", text(play, R.id.jifu_play));
        assertEquals("30元", text(play, R.id.money_play));
        awaitOrders(play);
        // pay_amount is checked only after the orders exist.
        assertEquals("30", play.pay_amount);

        play.findViewById(R.id.Easy).performClick();
        // With the answer left unset, payment shows 支付失败, opens no screen and leaves VIP at "0".
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(play).getNextStartedActivity());
        assertEquals("0", app().getSharedPreferences("MyLogin", 0).getString("VIP", ""));
        // A pending answer gives a different message, 支付结果确认中, again with no screen opened.
        PayAnswer.set("resultStatus={8000};result={};memo={}");
        play.findViewById(R.id.Easy).performClick();
        await(() -> "支付结果确认中".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paidAlipayShowsOrderSavesVipAndClosesPurchaseScreens() throws Exception {
        signIn("0");
        KaiTongVipActivity plans = Robolectric.buildActivity(KaiTongVipActivity.class).setup().get();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, choosePlan(plans, 1)).setup().get();
        awaitOrders(play);
        PayAnswer.set(PAID);
        play.findViewById(R.id.Easy).performClick();
        // The success intent is kept and reused below to build a second success screen.
        Intent done = waitForStart(play);
        PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class, done).setup().get();
        // total_amount from the answer is shown with a ¥ sign.
        assertEquals("¥78.00", text(success, R.id.dingdan_money));
        assertEquals("订单号码：2024050122001400000001", text(success, R.id.dingdan_hao));
        assertEquals("订单时间：2024-05-01 10:00:00", text(success, R.id.dingdan_time));
        assertEquals("订单方式：支付宝", text(success, R.id.dingdan_fang));
        assertEquals("1", app().getSharedPreferences("MyLogin", 0).getString("VIP", ""));
        // The click handler is called directly with a null view.
        success.WanChengClick_PaySuccess(null);
        assertTrue(success.isFinishing() && play.isFinishing() && plans.isFinishing());

        // the back button closes the same screens
        plans = Robolectric.buildActivity(KaiTongVipActivity.class).setup().get();
        // Row 0 is chosen this time, but the success screen reuses the intent from the first
        // purchase; the test expects the three screens to close either way.
        play = Robolectric.buildActivity(PlayActivity.class, choosePlan(plans, 0)).setup().get();
        success = Robolectric.buildActivity(PaySuccessActivity.class, done).setup().get();
        success.BackClick_Paysuccess(null);
        assertTrue(success.isFinishing() && play.isFinishing() && plans.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.me).performClick();
        // Running the pending main-looper work lets the Me tab show its VIP text.
        ShadowLooper.idleMainLooper();
        assertEquals("已开通", text(main, R.id.viptext_me));
    }

    /** Taps 开通 on a plan row; returns the intent it starts. */
    private static Intent choosePlan(KaiTongVipActivity plans, int row) {
        ListView list = (ListView) plans.findViewById(R.id.listview_vip_list);
        // The list is ready once it has four row views; only rows 0 and 1 are used.
        await(() -> list.getChildCount() == 4);
        list.getChildAt(row).findViewById(R.id.kaitong_vip_list).performClick();
        return shadowOf(plans).getNextStartedActivity();
    }

    private static String rowText(Activity plans, int row) {
        ListView list = (ListView) plans.findViewById(R.id.listview_vip_list);
        return ((TextView) list.getChildAt(row).findViewById(R.id.money_vip_list)).getText().toString();
    }

    /** Both orders are in (the Alipay one arms its button). */
    private static void awaitOrders(PlayActivity play) throws Exception {
        java.lang.reflect.Field alipay = PlayActivity.class.getDeclaredField("orderInfo");
        alipay.setAccessible(true);
        // The condition holds only when both the public out_trade_no and the private orderInfo are
        // set.
        await(() -> {
            try {
                return play.out_trade_no != null && alipay.get(play) != null;
            } catch (IllegalAccessException e) {
                // BooleanSupplier cannot throw a checked exception, so it is wrapped.
                throw new AssertionError(e);
            }
        });
    }

    private static void await(BooleanSupplier condition) {
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }
}
