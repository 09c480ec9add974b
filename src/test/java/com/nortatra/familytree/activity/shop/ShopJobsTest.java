/*
 * Drives the shop screens under Robolectric against a local StandInServer. Each test records the
 * JSON reply for an API path under the temporary folder, builds an activity, and idles until the
 * views show that reply. It then checks the fields the server received and the next activity the
 * screen started. setUp starts the server on the folder and stores uid 7 before any screen is
 * built; tearDown shuts the server down. Payment results are fed in directly, either through an
 * activity's AliPayHandler with a result map or by launching WXPayEntryActivity with a WeChat
 * PayResp.
 */
package com.nortatra.familytree.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.MainActivity;
import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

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

/** The shop: categories and products, a product's details, confirming and paying an order. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /**
     * Shared goods/prev_order reply for the order tests: one product priced 120.0 money and 0
     * book, and one address whose is_default is 1. The order screen fills its receiver fields from
     * that address, and its id 5 is what goods_order sends. The test that needs no default address
     * records its own reply instead.
     */
    private static final String ORDER_PREVIEW = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
            + "\"goods_info\":{\"id\":\"31\",\"name\":\"族谱典藏版\",\"money\":120.0,\"book\":0,\"image\":\"\"},"
            + "\"address_list\":[{\"id\":\"5\",\"consignee\":\"李四\",\"mobile\":\"13800000000\",\"province\":\"浙江省\","
            + "\"city\":\"杭州市\",\"area\":\"西湖区\",\"address\":\"文三路1号\",\"is_default\":1}]}}";

    /**
     * A new folder for every test; it is passed to StandIn.start and to every StandIn.answer, so
     * replies recorded in one test never reach another.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Replaced in each setUp. requests() lists calls in arrival order, so index 0 is the first
     * request a screen made and the last index is the most recent.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Started before any activity is built, so the requests screens make in onCreate already
        // reach it.
        server = StandIn.start(data.getRoot());
        // Screens read the uid from preferences, so it must be stored before setup() runs.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        // Shutting the server down after each test leaves the next setUp free to start a new one.
        server.shutdown();
    }

    @Test
    public void shopShowsCategoriesAndTheFirstOnesProductsThenOpensOne() throws Exception {
        // Two categories and one product priced 120.0 money plus 2.0 book; the price text of the
        // row is built from both parts.
        StandIn.answer(data.getRoot(), "goods/index", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"goods_category\":[{\"id\":\"1\",\"name\":\"族谱\"},{\"id\":\"2\",\"name\":\"礼品\"}],"
                + "\"list\":[{\"id\":\"31\",\"name\":\"族谱典藏版\",\"money\":120.0,\"book\":2.0,\"image\":\"\"}]}}");
        // setup() runs create, start and resume, so the category request is already under way when
        // this returns.
        final ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, new Intent()).setup().get();
        final TabLayout tabs = (TabLayout) shop.findViewById(R.id.tl_tab);
        // Waits until the category reply has filled two tabs and the page holding the list exists;
        // the assert fails if idleUntil reports that the condition never held.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getTabCount() == 2 && list(shop) != null;
            }
        }));
        // Tabs follow the order of the categories in the reply, so index 1 is the second entry.
        assertEquals("礼品", tabs.getTabAt(1).getText().toString());
        // the first tab's products show (when the categories came before the pages were laid out,
        // its first load is skipped and the user pulls the list down)
        final ListView products = list(shop);
        // The gesture goes to the list's parent, the layout that handles the pull, not to the
        // ListView itself.
        pullDown((View) products.getParent());
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return products.getAdapter().getCount() == 1;
            }
        }));
        // The most recent request is the product load that the pull triggered; it must name the
        // first category's id and page 1.
        StandInServer.Received sent = server.requests().get(server.requests().size() - 1);
        assertEquals("1", sent.fields.get("category_id"));
        assertEquals("1", sent.fields.get("p"));
        View row = products.getAdapter().getView(0, null, products);
        assertEquals("族谱典藏版", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // Money and book are joined with a plus sign: 120.0 and 2.0 give ¥120.0+2.0账本.
        assertEquals("¥120.0+2.0账本", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        // Clicking row 0 must start ProductDetailsActivity with the product's id as the id extra.
        products.performItemClick(row, 0, 0);
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("31", next.getStringExtra("id"));
    }

    @Test
    public void productDetailsShowTheProductAndBuyOpensTheOrder() throws Exception {
        // Both entries in photo_list are URLs on the same local server, so image loads stay local.
        // desc is HTML that ends up in the WebView.
        StandIn.answer(data.getRoot(), "goods/detail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"id\":\"31\","
                + "\"name\":\"族谱典藏版\",\"money\":120.0,\"book\":0,\"book_vip_money\":\"99\",\"photo_list\":[\"" + server.fileUrl("p1.png")
                + "\",\"" + server.fileUrl("p2.png") + "\"],\"desc\":\"<p>宣纸线装</p>\"}}");
        final ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("id", "31")).setup().get();
        // The intro text is empty until the detail reply arrives, so its length marks the end of
        // loading.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(details, R.id.tv_intro).length() > 0;
            }
        }));
        // The id extra becomes the id field of the screen's first request.
        assertEquals("31", server.requests().get(0).fields.get("id"));
        assertEquals("族谱典藏版", text(details, R.id.tv_intro));
        // book is 0 here, so the price shows only the money part, ¥120.0, unlike the shop row.
        assertEquals("¥120.0", text(details, R.id.tv_price));
        WebView description = (WebView) details.findViewById(R.id.web_show);
        // Robolectric records the last loadDataWithBaseURL call, and the HTML description must be
        // inside its data.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("<p>宣纸线装</p>"));
        // Buying a product priced in money opens the order screen directly, with the same id.
        details.findViewById(R.id.tv_pay).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(AffirmOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("31", next.getStringExtra("id"));
    }

    @Test
    public void bookPricedProductAsksToOpenTheLedgerAndPaysForIt() throws Exception {
        // isOpenBook is static, so it is reset first; a value left over from another test would
        // skip the dialog.
        FamilyApplication.isOpenBook = false;
        // money 0 and book 5.0 give a product priced only in book. book_vip_money 99 is the fee
        // the dialog quotes.
        StandIn.answer(data.getRoot(), "goods/detail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"id\":\"32\","
                + "\"name\":\"祠堂灯\",\"money\":0,\"book\":5.0,\"book_vip_money\":\"99\",\"photo_list\":[],\"desc\":\"\"}}");
        final ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("id", "32")).setup().get();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(details, R.id.tv_price).length() > 0;
            }
        }));
        // With money 0, only the book part shows: 5.0账本.
        assertEquals("5.0账本", text(details, R.id.tv_price));
        details.findViewById(R.id.tv_pay).performClick();
        // While the ledger is not open, pay starts no activity and shows a warning dialog instead.
        assertEquals(null, shadowOf(details).getNextStartedActivity());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_msg);
        assertEquals("开通宗室账本需支付 ¥99元,确认开通吗?", message.getText().toString());

        // Recorded before confirming, because the sure button leads to the recharge request.
        StandIn.answer(data.getRoot(), "book/recharge", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"alipay_parameters\":\"app_id=1&sign=y\"}}");
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        // Confirming shows a pay-method popup, which is the latest popup the application shadow
        // has seen.
        PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pay.isShowing());
        pay.getContentView().findViewById(R.id.ll_alipay).performClick();
        // The toast appears only after the Alipay call returns, so waiting for it also ensures the
        // recharge request was sent.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }));
        // Index 1 because index 0 was goods/detail. The fee 99 comes from book_vip_money, and type
        // must be 2 for the Alipay choice.
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/book/recharge", sent.path);
        assertEquals("99", sent.fields.get("order_fee"));
        assertEquals("2", sent.fields.get("type"));
        // Alipay answers unpaid here; the ledger opens only on a paid result
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付错误"));
        assertFalse(FamilyApplication.isOpenBook);
        // Feeding status 9000 straight into the handler takes the paid branch, which shows the
        // success toast and sets isOpenBook.
        new ProductDetailsActivity.AliPayHandler(details).handleMessage(alipayResult("9000"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(FamilyApplication.isOpenBook);
        // With the ledger now open, pay goes on to AffirmOrderActivity instead of the dialog.
        details.findViewById(R.id.tv_pay).performClick();
        assertEquals(AffirmOrderActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void orderShowsTheDefaultAddressAndPaysWithAlipay() throws Exception {
        // The prev_order reply fills the screen; goods_order with is_book_pay 0 and
        // alipay_parameters sends the order down the Alipay branch.
        StandIn.answer(data.getRoot(), "goods/prev_order", ORDER_PREVIEW);
        StandIn.answer(data.getRoot(), "goods/goods_order", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":"
                + "{\"is_book_pay\":0,\"alipay_parameters\":\"app_id=1&sign=y\"}}");
        // Returns only after the default address has been shown.
        final AffirmOrderActivity order = startOrder();
        assertEquals("收货人：李四", text(order, R.id.tv_name));
        assertEquals("浙江省杭州市西湖区文三路1号", text(order, R.id.tv_address));
        // One tap on add raises the count from 1 to 2, and the total follows: 2 × 120.0 = ¥240.0.
        order.findViewById(R.id.btn_add).performClick();
        assertEquals("2", text(order, R.id.tv_count));
        assertEquals("¥240.0", text(order, R.id.tv_total));
        order.findViewById(R.id.tv_pay).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }));
        // Index 1 follows prev_order at index 0. goods_id comes from the product, address_id and
        // consignee from the default address, and num from the count.
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/goods/goods_order", sent.path);
        assertEquals("31", sent.fields.get("goods_id"));
        assertEquals("5", sent.fields.get("address_id"));
        assertEquals("李四", sent.fields.get("consignee"));
        assertEquals("2", sent.fields.get("num"));
        // Alipay answers unpaid here
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付错误"));
        // An unpaid answer leaves the order screen open so the user can try again.
        assertFalse(order.isFinishing());
    }

    @Test
    public void alipayResultDecidesWhereTheOrderGoes() throws Exception {
        StandIn.answer(data.getRoot(), "goods/prev_order", ORDER_PREVIEW);
        AffirmOrderActivity order = startOrder();
        // The handler is built directly on the activity, so the result branches are reached
        // without any Alipay call.
        AffirmOrderActivity.AliPayHandler handler = new AffirmOrderActivity.AliPayHandler(order);
        // Status 9000 leads to PayResultActivity and finishes the order screen.
        handler.handleMessage(alipayResult("9000"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PayResultActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        assertTrue(order.isFinishing());

        // A second screen is needed because the first one is already finishing.
        AffirmOrderActivity other = startOrder();
        // Status 6001 instead opens MyOrderActivity with flag 0.
        new AffirmOrderActivity.AliPayHandler(other).handleMessage(alipayResult("6001"));
        Intent next = shadowOf(other).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("flag"));
    }

    @Test
    public void wechatPayAnswerDecidesWhereTheOrderGoes() throws Exception {
        StandIn.answer(data.getRoot(), "goods/prev_order", ORDER_PREVIEW);
        // wx_parameters replaces alipay_parameters. The WeChat option must be chosen on screen
        // before pay for this reply to be used.
        StandIn.answer(data.getRoot(), "goods/goods_order", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":"
                + "{\"is_book_pay\":0,\"wx_parameters\":{\"appid\":\"wx1\",\"prepayid\":\"pp\",\"sign\":\"s\"}}}");
        FamilyApplication.agreeProtocol();
        // The controller is kept so the first screen can be paused, stopped and destroyed once it
        // has been paid.
        ActivityController<AffirmOrderActivity> paid = orderScreen();
        final AffirmOrderActivity order = paid.get();
        // iv_wx selects WeChat before pay is tapped.
        order.findViewById(R.id.iv_wx).performClick();
        order.findViewById(R.id.tv_pay).performClick();
        // Waits until two requests have arrived: prev_order and then goods_order.
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 2)));
        assertEquals("/api/goods/goods_order", server.requests().get(1).path);
        // Launching the entry activity with errCode 0 makes the open order screen toast success,
        // start PayResultActivity and finish.
        Robolectric.buildActivity(WXPayEntryActivity.class, StandIn.weChatAnswer(WXPayEntryActivity.class, payAnswer(0))).setup();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return order.isFinishing();
            }
        }));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PayResultActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        // Tearing the paid screen down leaves the second order screen as the only one open when
        // the cancel answer comes.
        paid.pause().stop().destroy();

        final AffirmOrderActivity other = startOrder();
        // A user-cancel errCode gives the cancel toast and MyOrderActivity with flag 0, the same
        // target as an unpaid Alipay status.
        Robolectric.buildActivity(WXPayEntryActivity.class,
                StandIn.weChatAnswer(WXPayEntryActivity.class, payAnswer(BaseResp.ErrCode.ERR_USER_CANCEL))).setup();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return other.isFinishing();
            }
        }));
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(other).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("flag"));
    }

    @Test
    public void ledgerPaidOrderGoesStraightToTheResult() throws Exception {
        StandIn.answer(data.getRoot(), "goods/prev_order", ORDER_PREVIEW);
        // is_book_pay 1 skips both pay SDKs: the reply's msg becomes the toast and the result
        // screen opens at once.
        StandIn.answer(data.getRoot(), "goods/goods_order", "{\"code\":\"2000\",\"msg\":\"兑换成功\",\"data\":{\"is_book_pay\":1}}");
        final AffirmOrderActivity order = startOrder();
        order.findViewById(R.id.tv_pay).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return order.isFinishing();
            }
        }));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        Intent result = shadowOf(order).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());

        // The result screen is built from the exact intent the order screen started.
        PayResultActivity done = Robolectric.buildActivity(PayResultActivity.class, result).setup().get();
        // Buy record leads to MyOrderActivity, and return leads to MainActivity.
        done.findViewById(R.id.tv_buy_record).performClick();
        assertEquals(MyOrderActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        done.findViewById(R.id.tv_return).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addressChosenInTheAddressListReplacesTheDefault() throws Exception {
        StandIn.answer(data.getRoot(), "goods/prev_order", ORDER_PREVIEW);
        AffirmOrderActivity order = startOrder();
        // The address row starts the picker for a result; its request intent is kept so the answer
        // can be handed back.
        order.findViewById(R.id.rl_address).performClick();
        Intent pick = shadowOf(order).getNextStartedActivityForResult().intent;
        assertEquals(SelectAddressActivity.class.getName(), pick.getComponent().getClassName());

        // Two addresses. The second is not the default, and it is the one picked below.
        StandIn.answer(data.getRoot(), "goods/address_list", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"address_list\":["
                + "{\"id\":\"5\",\"consignee\":\"李四\",\"mobile\":\"13800000000\",\"province\":\"浙江省\",\"city\":\"杭州市\",\"area\":\"西湖区\",\"address\":\"文三路1号\",\"is_default\":1},"
                + "{\"id\":\"6\",\"consignee\":\"王五\",\"mobile\":\"13900000000\",\"province\":\"江苏省\",\"city\":\"南京市\",\"area\":\"玄武区\",\"address\":\"中山路2号\",\"is_default\":0}]}}");
        final SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, pick).setup().get();
        final ListView list = (ListView) select.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        }));
        // Tapping rl_select in row 1 sets RESULT_OK with that address and finishes the picker.
        list.getAdapter().getView(1, null, list).findViewById(R.id.rl_select).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();

        // Feeding the picker's result to the order screen replaces the default address in both
        // receiver fields.
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("收货人：王五", text(order, R.id.tv_name));
        assertEquals("江苏省南京市玄武区中山路2号", text(order, R.id.tv_address));
    }

    @Test
    public void orderWithoutADefaultAddressAsksForOne() throws Exception {
        // The only address has is_default 0, so tv_name stays empty and startOrder would never
        // return. The screen is therefore built here, and the wait is on the total instead.
        StandIn.answer(data.getRoot(), "goods/prev_order", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"goods_info\":{\"id\":\"31\",\"name\":\"族谱典藏版\",\"money\":120.0,\"book\":0,\"image\":\"\"},"
                + "\"address_list\":[{\"id\":\"6\",\"consignee\":\"王五\",\"mobile\":\"13900000000\",\"province\":\"江苏省\","
                + "\"city\":\"南京市\",\"area\":\"玄武区\",\"address\":\"中山路2号\",\"is_default\":0}]}}");
        final AffirmOrderActivity order = Robolectric.buildActivity(AffirmOrderActivity.class,
                new Intent().putExtra("id", "31")).setup().get();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(order, R.id.tv_total).length() > 0;
            }
        }));
        assertEquals("31", server.requests().get(0).fields.get("id"));
        assertEquals("¥120.0", text(order, R.id.tv_total));
        // Without a default address, the add-address prompt is visible.
        assertEquals(View.VISIBLE, order.findViewById(R.id.tv_add_address).getVisibility());
        order.findViewById(R.id.tv_pay).performClick();
        assertEquals("收货地址不能为空", ShadowToast.getTextOfLatestToast());
        // A short pause lets any goods_order request the click might send arrive before counting;
        // only the prev_order request may be there.
        Thread.sleep(200);
        assertEquals(1, server.requests().size());
    }

    /**
     * Opens the order for product 31 and returns the activity once tv_name has text. A prev_order
     * reply with a default address must be recorded first.
     */
    private AffirmOrderActivity startOrder() throws Exception {
        return orderScreen().get();
    }

    /**
     * Builds and sets up the order screen for product 31, blocks until tv_name is filled, and
     * returns the controller so callers can drive its lifecycle.
     */
    private ActivityController<AffirmOrderActivity> orderScreen() throws Exception {
        final ActivityController<AffirmOrderActivity> order = Robolectric.buildActivity(AffirmOrderActivity.class,
                new Intent().putExtra("id", "31")).setup();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(order.get(), R.id.tv_name).length() > 0;
            }
        }));
        return order;
    }

    /** A finger pulling the list down far enough to refresh it. */
    private static void pullDown(View layout) {
        // Every event shares the down time t, and each event time moves forward with y.
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y 5, then moves every 50 px up to 1200 and a release there: a 1195 px drag in 24
        // moves.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        for (int y = 50; y <= 1200; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
    }

    /**
     * Looks the list up on every call, so it returns null until the page holding lv_list is laid
     * out; the first wait relies on that.
     */
    private static ListView list(ShopActivity shop) {
        return (ListView) shop.findViewById(R.id.lv_list);
    }

    /**
     * Reads the text of a TextView on the activity; it throws if id is not a TextView there.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What Alipay's PayTask.payV2 hands back, as the pay thread posts it. */
    private static PayResp payAnswer(int errCode) {
        // Builds a WeChat PayResp with the given errCode and prepayId pp, the same prepayid as the
        // goods_order reply.
        PayResp answer = new PayResp();
        answer.errCode = errCode;
        answer.prepayId = "pp";
        return answer;
    }

    /**
     * Builds the Message that AliPayHandler.handleMessage reads: what is 1, and obj is a map whose
     * resultStatus is the given code.
     */
    private static Message alipayResult(String status) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = result;
        return msg;
    }
}
