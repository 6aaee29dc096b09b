/*
 * Drives the VIP purchase screen under Robolectric against the backend, checking which order each
 * payment button creates, which page the web view loads, and when an order query is sent. openBuy
 * builds the activity and waits for its price list. pay clicks the first list item and a payment
 * button, then returns the order the backend recorded. returnTo replays coming back from a payment
 * app, which is what prompts the order check, so tests call markPaid between returns to move an
 * order from unpaid to paid.
 */
package cn.selvanix.miniaide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BuyTest extends AppTest {

    /**
     * Builds the screen with an explicit intent and runs it through setup. The list fills
     * asynchronously, so callers get the controller only once a listItem view exists.
     */
    private ActivityController<BuyActivity> openBuy() {
        ActivityController<BuyActivity> controller = Robolectric.buildActivity(BuyActivity.class, new Intent(MiniAide.app, BuyActivity.class)).setup();
        waitFor(() -> find(controller.get(), R.id.listItem) != null);
        return controller;
    }

    /**
     * The order count taken before the click becomes the new order's index: with two orders
     * already recorded, the one made here is get(2). Waiting for loading to end keeps the next
     * step from racing the payment page.
     */
    private JSONObject pay(ActivityController<BuyActivity> controller, int button) {
        int orders = backend.orders().size();
        find(controller.get(), R.id.listItem).performClick();
        click(controller.get(), button);
        waitFor(() -> backend.orders().size() > orders);
        waitForLoading(controller.get());
        return backend.orders().get(orders);
    }

    /** Coming back from the payment app. */
    private static void returnTo(ActivityController<BuyActivity> controller) {
        // The resume is what the tests rely on to start an order query. Idling the main looper
        // runs whatever the resume posted before assertions read the backend's requests.
        controller.pause().resume().postResume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qqPayMakesAnUnpaidOrderAndVipFollowsOnlyPayment() {
        signIn();
        ActivityController<BuyActivity> controller = openBuy();
        BuyActivity buy = controller.get();
        assertEquals("￥9.90", ((TextView) find(buy, R.id.money)).getText().toString());
        JSONObject order = pay(controller, R.id.btnQQPay);
        // Payment type codes across these tests: 1 for the Alipay button, 2 for QQ and 3 for
        // WeChat.
        assertEquals(2, order.getIntValue("payTypeCode"));
        WebView web = buy.findViewById(R.id.myWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("pay?outTradeNo=" + order.getString("outTradeNo")));

        returnTo(controller);
        // While the order is unpaid, a return only queries it, and VIP must stay off.
        waitFor(() -> backend.requests().contains("/qqPay/orderQuery"));
        assertFalse(MiniAide.app.getUser_2().isVip());

        backend.markPaid(order.getString("outTradeNo"));
        returnTo(controller);
        // The close view appears once payment is confirmed; VIP follows asynchronously, so it gets
        // its own wait.
        waitFor(() -> find(buy, R.id.close) != null);
        waitFor(() -> MiniAide.app.getUser_2().isVip());

        // the paid order is not checked again on the next return
        int queries = backend.requests().size();
        returnTo(controller);
        settle();
        assertFalse(backend.requests().subList(queries, backend.requests().size()).contains("/qqPay/orderQuery"));
    }

    @Test
    public void wechatPayLoadsItsPaymentPage() {
        signIn();
        ActivityController<BuyActivity> controller = openBuy();
        JSONObject order = pay(controller, R.id.btnWechatPay);
        assertEquals(3, order.getIntValue("payTypeCode"));
        WebView web = controller.get().findViewById(R.id.myWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains(order.getString("outTradeNo")));
    }

    @Test
    public void alipayOrderIsNotCheckedOnAnotherChannel() {
        signIn();
        ActivityController<BuyActivity> controller = openBuy();
        // An earlier QQ order is left pending. The later Alipay order is the one tracked, so a
        // return sends no QQ query even though a QQ order exists.
        pay(controller, R.id.btnQQPay);
        JSONObject order = pay(controller, R.id.btnAliPay);
        assertEquals(1, order.getIntValue("payTypeCode"));
        int queries = backend.requests().size();
        returnTo(controller);
        settle();
        assertFalse(backend.requests().subList(queries, backend.requests().size()).contains("/qqPay/orderQuery"));
    }

    @Test
    public void unpaidOrderOpensTheCheckWhichAnswersUnpaidUntilPaid() {
        signIn();
        JSONObject order = pay(openBuy(), R.id.btnWechatPay);
        // The order list picks up the order just made. Its check reports no payment until
        // markPaid; after that the hint goes away and close finishes the activity.
        OrderActivity orders = start(OrderActivity.class);
        waitFor(() -> find(orders, R.id.orderNo) != null);
        assertEquals(order.getString("outTradeNo"), ((TextView) find(orders, R.id.orderNo)).getText().toString());
        assertEquals("未支付", ((TextView) find(orders, R.id.orderPayType)).getText().toString());
        find(orders, R.id.listItem).performClick();
        click(orders, R.id.check);
        waitFor(() -> "当前未检测到支付！".equals(((TextView) find(orders, R.id.checkHint)).getText().toString()));

        backend.markPaid(order.getString("outTradeNo"));
        click(orders, R.id.check);
        waitFor(() -> find(orders, R.id.close) != null && find(orders, R.id.checkHint) == null);
        click(orders, R.id.close);
        assertTrue(orders.isFinishing());
        waitFor(() -> MiniAide.app.getUser_2().isVip());
    }
}
