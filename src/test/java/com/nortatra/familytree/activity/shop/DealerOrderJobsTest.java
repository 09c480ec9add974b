/*
 * Drives the dealer's order screens under Robolectric against a local server whose answer for each
 * endpoint is written into a temporary folder before the screen asks for it. setUp saves uid 7,
 * answers the dealer order list with two orders, launches ShopsOrderActivity and waits until both
 * rows are bound. Each test then clicks rows, popups and title-bar buttons, and checks the
 * requests the server recorded, the toasts shown and the activities started. The list load in
 * setUp is always request 0, so a test's own requests start at index 1. Rows are re-inflated
 * through row(), so every assertion sees the adapter's current data.
 */
package com.nortatra.familytree.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;

import commonutils.SPUtil;

import refreshframe.PullToRefreshLayout;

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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** A dealer's orders (personal centre): their states, shipping an order, an order's details. */
@RunWith(RobolectricTestRunner.class)
public class DealerOrderJobsTest {

    /**
     * Order 91 is paid (pay_status 1) and not shipped, so it reads as awaiting shipment with a
     * ship action. Order 92 is unpaid, has money 0 and book 5.0, so it reads as awaiting payment
     * and is priced in ledger units only.
     */
    private static final String ORDERS = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":["
            + "{\"id\":\"91\",\"goods_name\":\"族谱典藏版\",\"num\":\"1\",\"money\":120.0,\"book\":0,\"status\":1,\"pay_status\":1,\"is_ship\":0,\"is_receipt\":0},"
            + "{\"id\":\"92\",\"goods_name\":\"祠堂灯\",\"num\":\"2\",\"money\":0,\"book\":5.0,\"status\":1,\"pay_status\":0,\"is_ship\":0,\"is_receipt\":0}]}";

    /**
     * A fresh folder per test keeps one test's endpoint answers from reaching another.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Started anew in every setUp; requests() lists what it received, in arrival order.
     */
    private StandInServer server;
    private ShopsOrderActivity orders;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // The server has to be up before any activity is built, because building the list screen
        // fires its first request.
        server = StandIn.start(data.getRoot());
        // The list request reads this saved uid and sends it as "uid", as the first test checks.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
        // Written before the activity is built, because setup() runs the lifecycle up to resume
        // and the list is requested during it.
        StandIn.answer(data.getRoot(), "goods/dealer_order_list", ORDERS);
        orders = Robolectric.buildActivity(ShopsOrderActivity.class, new Intent()).setup().get();
        list = (ListView) orders.findViewById(R.id.lv_list);
        // Loading is asynchronous, so without this wait the adapter could still be empty when a
        // test inspects rows; idleUntil gives true once the condition holds.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        }));
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server started in setUp.
        server.shutdown();
    }

    @Test
    public void ordersShowTheirStateAndOpenDetailsAndSettlements() throws Exception {
        // Request 0 is the list load from setUp.
        assertEquals("7", server.requests().get(0).fields.get("uid"));
        View paid = row(0);
        assertEquals("待发货", text(paid, R.id.tv_status));
        // tv_left is the ship action, shown for the paid and unshipped order only.
        assertEquals(View.VISIBLE, paid.findViewById(R.id.tv_left).getVisibility());
        View unpaid = row(1);
        assertEquals("待付款", text(unpaid, R.id.tv_status));
        // With money 0 and book 5.0, the price keeps only the ledger part, giving "5.0账本" with no
        // yuan amount.
        assertEquals("5.0账本", text(unpaid, R.id.tv_price));
        assertEquals(View.GONE, unpaid.findViewById(R.id.tv_left).getVisibility());

        // A row click starts the detail screen and passes the row's order id as the "id" extra,
        // here "91".
        paid.performClick();
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(ShopsOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("91", detail.getStringExtra("id"));
        // tv_right belongs to the screen, not to a row, and leads to the settlements screen.
        orders.findViewById(R.id.tv_right).performClick();
        assertEquals(ShopsCalculateActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shippingSendsTheTrackingNumberAndMarksTheOrderShipped() throws Exception {
        // The ship answer must be in place before the second tv_ship click, which is the one that
        // sends the request.
        StandIn.answer(data.getRoot(), "goods/dealer_order_ship", "{\"code\":\"2000\",\"msg\":\"发货成功\"}");
        row(0).findViewById(R.id.tv_left).performClick();
        // The ship form is taken as the latest popup the application has shown.
        final PopupWindow ship = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(ship.isShowing());
        View pop = ship.getContentView();
        // With the tracking field empty, the click only toasts and sends nothing, so the next
        // request is still index 1.
        pop.findViewById(R.id.tv_ship).performClick();
        assertEquals("快递单号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) pop.findViewById(R.id.et_danhao)).setText("SF1234567");
        ((EditText) pop.findViewById(R.id.et_mingcheng)).setText("顺丰");
        // With both fields filled the click sends the request, and the popup is dismissed once the
        // answer arrives, which the wait below relies on.
        pop.findViewById(R.id.tv_ship).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !ship.isShowing();
            }
        }));
        // Index 1, because index 0 is the list load and the empty-field click sent nothing.
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/goods/dealer_order_ship", sent.path);
        // The id comes from the row whose tv_left opened the popup.
        assertEquals("91", sent.fields.get("id"));
        assertEquals("SF1234567", sent.fields.get("number"));
        assertEquals("顺丰", sent.fields.get("express_name"));
        assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
        // row(0) re-inflates from adapter data, so the shipped label and the hidden ship action
        // show that the list's data now holds the shipped state.
        assertEquals("已发货", text(row(0), R.id.tv_status));
        assertEquals(View.GONE, row(0).findViewById(R.id.tv_left).getVisibility());
    }

    @Test
    public void shippingAfterTheListReloadedMarksTheReloadedOrderShipped() throws Exception {
        StandIn.answer(data.getRoot(), "goods/dealer_order_ship", "{\"code\":\"2000\",\"msg\":\"发货成功\"}");
        row(0).findViewById(R.id.tv_left).performClick();
        final PopupWindow ship = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Calls the refresh callback directly, as a pull gesture would.
        orders.onRefresh((PullToRefreshLayout) orders.findViewById(R.id.refresh_layout));
        // Request 2 is the reload of the list.
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 2)));
        // One more idle lets the reload's answer be bound to the list before shipping.
        StandIn.idle();
        // The popup opened before the refresh is still the one filled in and confirmed.
        View pop = ship.getContentView();
        ((EditText) pop.findViewById(R.id.et_danhao)).setText("SF1234567");
        ((EditText) pop.findViewById(R.id.et_mingcheng)).setText("顺丰");
        pop.findViewById(R.id.tv_ship).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !ship.isShowing();
            }
        }));
        // Passes only if the shipped state lands on row 0 of the reloaded list, not just on the
        // order object from before the refresh.
        assertEquals("已发货", text(row(0), R.id.tv_status));
    }

    @Test
    public void orderDetailsShowTheConsigneeAndShipping() throws Exception {
        // The detail answer has is_ship 1, a non-zero pay_time and complete_time 0.
        StandIn.answer(data.getRoot(), "goods/dealer_order_detail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"id\":\"91\","
                + "\"consignee\":\"李四\",\"address\":\"浙江省杭州市西湖区文三路1号\",\"money\":120.0,\"book\":0,\"num\":1,"
                + "\"status\":1,\"pay_status\":1,\"is_ship\":1,\"is_receipt\":0,\"express_name\":\"顺丰\",\"number\":\"SF1234567\","
                + "\"create_time\":1577836800,\"pay_time\":1577836900,\"complete_time\":0,\"goods_info\":{\"name\":\"族谱典藏版\",\"image\":\"\"}}}");
        // Built directly with the "id" extra the list would pass, rather than through a row click.
        final ShopsOrderDetailActivity detail = Robolectric.buildActivity(ShopsOrderDetailActivity.class,
                new Intent().putExtra("id", "91")).setup().get();
        // The status text is filled only when the detail answer is bound, so an empty status means
        // still loading.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) detail.findViewById(R.id.tv_status)).getText().length() > 0;
            }
        }));
        // Index 1, because setUp's list load is request 0 in every test.
        assertEquals("91", server.requests().get(1).fields.get("id"));
        assertEquals("已发货", ((TextView) detail.findViewById(R.id.tv_status)).getText().toString());
        // The consignee is shown with a "收货人: " prefix.
        assertEquals("收货人: 李四", ((TextView) detail.findViewById(R.id.tv_shop_name)).getText().toString());
        // The express name and number are joined with ": ".
        assertEquals("顺丰: SF1234567", ((TextView) detail.findViewById(R.id.tv_number)).getText().toString());
        // complete_time 0 leaves the completion date empty, while the non-zero pay_time yields
        // some payment date text.
        assertEquals("", ((TextView) detail.findViewById(R.id.tv_successDate)).getText().toString());
        assertFalse(((TextView) detail.findViewById(R.id.tv_payDate)).getText().toString().isEmpty());
    }

    @Test
    public void settlementsFilterByPeriodAndByDates() throws Exception {
        // One settlement record with total_money 96.5, so the list waits for exactly one row.
        StandIn.answer(data.getRoot(), "goods/dealer_calculate_log", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"total_money\":\"96.5\","
                + "\"list\":[{\"id\":\"1\",\"order_money\":\"120\",\"amount\":\"96.5\",\"create_time\":\"1577836800\"}]}}");
        orders.findViewById(R.id.tv_right).performClick();
        // Building the activity from the intent the click recorded runs the settlements screen
        // with whatever extras the order list passed.
        final ShopsCalculateActivity settle = Robolectric.buildActivity(ShopsCalculateActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        final ListView rows = (ListView) settle.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 1;
            }
        }));
        // The first settlements request is sent with "order" 0.
        assertEquals("0", server.requests().get(1).fields.get("order"));
        assertEquals("总金额: 96.5", ((TextView) settle.findViewById(R.id.tv_total)).getText().toString());
        // The row's tv_2 shows the record's amount behind "结算金额 : ".
        assertEquals("结算金额 : 96.5", text(rows.getAdapter().getView(0, null, rows), R.id.tv_2));
        // The month button reloads with "order" 3, checked on request 2.
        settle.findViewById(R.id.btn_month).performClick();
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 3)));
        assertEquals("3", server.requests().get(2).fields.get("order"));

        // tv_right opens the date filter popup; pop keeps that popup, because later lookups of the
        // latest popup return the date pickers.
        settle.findViewById(R.id.tv_right).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Confirming with no dates chosen only toasts and sends nothing.
        pop.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选择筛选的时间", ShadowToast.getTextOfLatestToast());
        // Each date row opens its own picker popup, confirmed through tv_sure without changing the
        // picked value.
        pop.findViewById(R.id.rl_start).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sure).performClick();
        pop.findViewById(R.id.rl_end).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sure).performClick();
        // Both pickers were confirmed untouched, so start and end show the same value, read here
        // in the form the request sends.
        String start = ((TextView) pop.findViewById(R.id.tv_start)).getText().toString();
        pop.findViewById(R.id.btn_ok).performClick();
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 4)));
        // Both the start_time and end_time fields carry the shown date text.
        assertEquals(start, server.requests().get(3).fields.get("start_time"));
        assertEquals(start, server.requests().get(3).fields.get("end_time"));
    }


    /**
     * A null convertView makes the adapter inflate a fresh row, so it reflects the current data
     * and not a recycled view.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the text of one TextView inside a row or screen.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
