/*
 * Drives MyOrderActivity and MyOrderDetailActivity under Robolectric against a StandInServer in a
 * per-test temporary folder. setUp serves the three orders in ORDERS, builds the screen and idles
 * until the adapter holds three rows. As a result, request 0 is always that order_list load, and
 * each test finds its own requests from index 1. Tests act on row views built by row, answer
 * popups and dialogs, and check the paths and ids sent, the toasts and the reload that follows a
 * change. alipayResult makes the messages fed straight to the Alipay handler.
 */
package com.nortatra.familytree.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;

import commonutils.SPUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** My orders (personal centre): each order's state and its actions, paying, cancelling, confirming receipt. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * Three orders picked for three states: 81 is unpaid with money only, 82 is paid and shipped
     * with book only, and 83 has status 3 with both money and book. Row positions 0, 1 and 2
     * follow this order.
     */
    private static final String ORDERS = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":["
            + "{\"id\":\"81\",\"goods_name\":\"族谱典藏版\",\"num\":\"1\",\"money\":120.0,\"book\":0,\"status\":1,\"pay_status\":0,\"is_ship\":0,\"is_receipt\":0},"
            + "{\"id\":\"82\",\"goods_name\":\"祠堂灯\",\"num\":\"2\",\"money\":0,\"book\":5.0,\"status\":1,\"pay_status\":1,\"is_ship\":1,\"is_receipt\":0},"
            + "{\"id\":\"83\",\"goods_name\":\"香炉\",\"num\":\"1\",\"money\":30.0,\"book\":1.0,\"status\":3,\"pay_status\":0,\"is_ship\":0,\"is_receipt\":0}]}";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;
    /**
     * Kept so a test can take the screen through destroy and then check its receiver.
     */
    private ActivityController<MyOrderActivity> screen;
    private MyOrderActivity orders;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
        // The answer must be in place before setup, since the list loads without any further
        // action from the test.
        StandIn.answer(data.getRoot(), "goods/order_list", ORDERS);
        screen = Robolectric.buildActivity(MyOrderActivity.class, new Intent()).setup();
        orders = screen.get();
        list = (ListView) orders.findViewById(R.id.lv_list);
        // Waiting here makes request 0 the list load in every test.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        }));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void listShowsEachOrdersStateAndActions() throws Exception {
        assertEquals("7", server.requests().get(0).fields.get("uid"));
        // Row 0, order 81: status 1 with pay_status 0 reads 待付款, and money 120.0 with book 0 shows
        // as ¥120.0 alone, with pay (tv_left) and cancel (tv_middle) both offered.
        View unpaid = row(0);
        assertEquals("待付款", text(unpaid, R.id.tv_status));
        assertEquals("¥120.0", text(unpaid, R.id.tv_price));
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.tv_left).getVisibility());
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.tv_middle).getVisibility());
        // Row 1, order 82: shipped, priced from book only as 5.0账本, with the confirm-receipt
        // action tv_right and no pay action.
        View shipped = row(1);
        assertEquals("已发货", text(shipped, R.id.tv_status));
        assertEquals("5.0账本", text(shipped, R.id.tv_price));
        assertEquals(View.VISIBLE, shipped.findViewById(R.id.tv_right).getVisibility());
        assertEquals(View.GONE, shipped.findViewById(R.id.tv_left).getVisibility());
        // Row 2, order 83: status 3 reads 已取消, and both amounts are joined as ¥30.0+1.0账本.
        View cancelled = row(2);
        assertEquals("已取消", text(cancelled, R.id.tv_status));
        assertEquals("¥30.0+1.0账本", text(cancelled, R.id.tv_price));

        // Clicking a row opens the detail screen and passes that order's id as a string extra.
        cancelled.performClick();
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(MyOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("83", next.getStringExtra("id"));
    }

    @Test
    public void unpaidOrderPaysWithAlipay() throws Exception {
        StandIn.answer(data.getRoot(), "goods/order_pay", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"alipay_parameters\":\"app_id=1&sign=y\"}}");
        // tv_left on the unpaid row opens a popup for choosing how to pay, and picking Alipay
        // sends order_pay for order 81.
        row(0).findViewById(R.id.tv_left).performClick();
        PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pay.isShowing());
        pay.getContentView().findViewById(R.id.ll_alipay).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }));
        // Index 1, because index 0 is the list load from setUp.
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/goods/order_pay", sent.path);
        assertEquals("81", sent.fields.get("order_id"));
        // Alipay answers unpaid here
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付错误"));
    }

    @Test
    public void paidAlipayResultReloadsTheOrders() throws Exception {
        // 8000 only toasts that the trade awaits confirmation; the request count staying at 1
        // shows that no reload was sent.
        new MyOrderActivity.AliPayHandler(orders).handleMessage(alipayResult("8000"));
        assertEquals("交易待确认", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.requests().size());
        // 9000 toasts success and sends a fresh order_list request, which brings the count to two.
        new MyOrderActivity.AliPayHandler(orders).handleMessage(alipayResult("9000"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 2)));
        assertEquals("/api/goods/order_list", server.requests().get(1).path);
        // After destroy, the screen must leave no receiver registered for the refresh action.
        screen.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.refresh.tuozhanpay")));
    }

    @Test
    public void cancellingAnOrderAsksThenSendsAndReloads() throws Exception {
        StandIn.answer(data.getRoot(), "goods/cancel_order", "{\"code\":\"2000\",\"msg\":\"订单已取消\"}");
        // tv_middle asks for confirmation in a dialog before anything is sent. Its sure button
        // sends cancel_order for order 81 and then reloads the list, three requests in all.
        row(0).findViewById(R.id.tv_middle).performClick();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_msg);
        assertEquals("您确认要取消订单吗？", message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 3)));
        assertEquals("/api/goods/cancel_order", server.requests().get(1).path);
        assertEquals("81", server.requests().get(1).fields.get("id"));
        assertEquals("/api/goods/order_list", server.requests().get(2).path);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmingReceiptSendsThatOrder() throws Exception {
        StandIn.answer(data.getRoot(), "goods/confirm_receipt", "{\"code\":\"2000\",\"msg\":\"已确认收货\"}");
        // Confirming receipt of order 82 takes the same dialog, send and reload path, so the count
        // again reaches three.
        row(1).findViewById(R.id.tv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 3)));
        assertEquals("/api/goods/confirm_receipt", server.requests().get(1).path);
        assertEquals("82", server.requests().get(1).fields.get("id"));
        assertEquals("已确认收货", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderDetailsShowTheStateAndCopyTheTrackingNumber() throws Exception {
        StandIn.answer(data.getRoot(), "goods/order_detail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"id\":\"82\","
                + "\"consignee\":\"李四\",\"address\":\"浙江省杭州市西湖区文三路1号\",\"money\":0,\"book\":5.0,\"num\":2,"
                + "\"status\":1,\"pay_status\":1,\"is_ship\":1,\"is_receipt\":0,\"express_name\":\"顺丰\",\"number\":\"SF1234567\","
                + "\"create_time\":1577836800,\"pay_time\":1577836900,\"complete_time\":0,\"goods_info\":{\"name\":\"祠堂灯\",\"image\":\"\"}}}");
        // The detail screen is built from the intent the list started, which carries id 82, and it
        // loads order_detail itself.
        row(1).performClick();
        final MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) detail.findViewById(R.id.tv_status)).getText().length() > 0;
            }
        }));
        assertEquals("/api/goods/order_detail", server.requests().get(1).path);
        assertEquals("82", server.requests().get(1).fields.get("id"));
        assertEquals("已发货", ((TextView) detail.findViewById(R.id.tv_status)).getText().toString());
        // express_name and number are joined with a colon and a space in tv_number, while copying
        // puts only the number on the clipboard.
        assertEquals("顺丰: SF1234567", ((TextView) detail.findViewById(R.id.tv_number)).getText().toString());
        detail.findViewById(R.id.tv_copy).performClick();
        assertEquals("订单编号已复制到剪切板", ShadowToast.getTextOfLatestToast());
        android.content.ClipboardManager clip = (android.content.ClipboardManager) detail.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("SF1234567", clip.getText().toString());
    }

    private View row(int position) {
        // Asks the adapter for a new view with no convertView, so each call binds the row again
        // rather than reusing one shown in the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }


    /** What Alipay's PayTask.payV2 hands back, as the pay thread posts it. */
    private static Message alipayResult(String status) {
        // Only resultStatus is filled and what is not set, because the outcome in these tests
        // turns on the status alone.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        Message msg = Message.obtain();
        msg.obj = result;
        return msg;
    }
}
