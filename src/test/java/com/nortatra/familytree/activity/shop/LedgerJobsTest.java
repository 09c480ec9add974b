/*
 * Tests the clan ledger screen: its balance and records, opening the ledger by paying with Alipay
 * or WeChat, withdrawing, and its help page. setUp starts the local server, saves uid 7, clears
 * the static FamilyApplication.isOpenBook flag and answers book/my_book with a balance, an opening
 * fee and one record. startLedger builds ZhangBenActivity and waits for that one record, returning
 * the controller so tests can pause and resume it. Alipay outcomes are fed to
 * ZhangBenActivity.AliPayHandler as messages from alipayResult, and a WeChat payment is completed
 * by building WXPayEntryActivity with a PayResp.
 */
package com.nortatra.familytree.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.wxapi.WXPayEntryActivity;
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

/** The clan ledger (personal centre): its balance and records, opening it by paying, withdrawing from it. */
@RunWith(RobolectricTestRunner.class)
public class LedgerJobsTest {

    /**
     * A fresh folder per test keeps endpoint answers from carrying over.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
        // The flag is static and outlives a test, so a ledger opened in one test would otherwise
        // hide the open button in the next.
        FamilyApplication.isOpenBook = false;
        // book 88.5 is the balance shown, and book_vip_money 99 is the opening fee used in the
        // prompt and in the recharge request.
        StandIn.answer(data.getRoot(), "book/my_book", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"book\":\"88.5\",\"book_vip_money\":\"99\","
                + "\"list\":[{\"id\":\"1\",\"amount\":\"12\",\"type\":\"分店消费\",\"create_time\":\"2020-01-01\"}]}}");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void closedLedgerShowsItsRecordsAndAsksToOpenBeforeWithdrawing() throws Exception {
        ZhangBenActivity ledger = startLedger().get();
        assertEquals("88.5", ((TextView) ledger.findViewById(R.id.tv_money)).getText().toString());
        ListView list = (ListView) ledger.findViewById(R.id.lv_coin);
        // The record's amount 12 is shown as "+12".
        assertEquals("+12", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_coin)).getText().toString());
        // tv_right is the open action, visible while isOpenBook is false.
        assertEquals(View.VISIBLE, ledger.findViewById(R.id.tv_right).getVisibility());

        // Withdrawing from a closed ledger starts nothing and shows the open prompt instead.
        ledger.findViewById(R.id.tv_tixian).performClick();
        assertEquals(null, shadowOf(ledger).getNextStartedActivity());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_msg);
        // The fee 99 from book_vip_money is put into the prompt.
        assertEquals("开通宗室账本需支付 ¥99元,确认开通吗?", message.getText().toString());
    }

    @Test
    public void openingTheLedgerPaysWithAlipayOrWechat() throws Exception {
        // The recharge answer carries the parameters handed to Alipay.
        StandIn.answer(data.getRoot(), "book/recharge", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"alipay_parameters\":\"app_id=1&sign=y\"}}");
        ActivityController<ZhangBenActivity> controller = startLedger();
        ZhangBenActivity ledger = controller.get();
        ledger.findViewById(R.id.tv_right).performClick();
        // Confirming the prompt shows the payment-method popup.
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pay.isShowing());
        // The Alipay result comes back asynchronously, so the test waits for its toast.
        pay.getContentView().findViewById(R.id.ll_alipay).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }));
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/book/recharge", sent.path);
        // order_fee is the 99 from book_vip_money; type 2 marks Alipay, and the WeChat attempt
        // sends type 1.
        assertEquals("99", sent.fields.get("order_fee"));
        assertEquals("2", sent.fields.get("type"));
        // Alipay answers unpaid here
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付错误"));
        // An unpaid result leaves the ledger closed.
        assertTrue(!FamilyApplication.isOpenBook);

        // by WeChat: its paid answer opens the ledger
        StandIn.answer(data.getRoot(), "book/recharge", StandIn.WECHAT_PAY_ORDER);
        StandIn.installWeChat();
        FamilyApplication.agreeProtocol();
        ledger.findViewById(R.id.tv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_wx).performClick();
        // Waits until the app has launched WeChat.
        assertTrue(StandIn.idleUntil(StandIn.weChatOpened()));
        // Request 2 follows the list load (0) and the Alipay recharge (1).
        assertEquals("1", server.requests().get(2).fields.get("type"));
        // Pausing, delivering the PayResp through WXPayEntryActivity, then resuming mirrors
        // leaving for WeChat and coming back; the open button is gone after resume.
        controller.pause();
        Robolectric.buildActivity(WXPayEntryActivity.class, StandIn.weChatAnswer(WXPayEntryActivity.class, new PayResp())).setup();
        controller.resume();
        assertEquals(View.GONE, ledger.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void paidAlipayResultOpensTheLedgerForWithdrawal() throws Exception {
        ZhangBenActivity ledger = startLedger().get();
        // Status 6001 gives the cancelled toast and leaves the ledger closed.
        new ZhangBenActivity.AliPayHandler(ledger).handleMessage(alipayResult("6001"));
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(!FamilyApplication.isOpenBook);
        // Status 9000 sets isOpenBook, hides the open button, and lets withdrawal start
        // ZhangBenTiXianActivity.
        new ZhangBenActivity.AliPayHandler(ledger).handleMessage(alipayResult("9000"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(FamilyApplication.isOpenBook);
        assertEquals(View.GONE, ledger.findViewById(R.id.tv_right).getVisibility());
        ledger.findViewById(R.id.tv_tixian).performClick();
        assertEquals(ZhangBenTiXianActivity.class.getName(), shadowOf(ledger).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withdrawalSendsAmountAndAccountAndTheLedgerReloads() throws Exception {
        // Set before starting, so the ledger is already open for this test.
        FamilyApplication.isOpenBook = true;
        ActivityController<ZhangBenActivity> ledger = startLedger();
        // Paused now so that resume at the end makes the ledger reload.
        ledger.pause();
        // A record with status 1 is shown as "提现完成".
        StandIn.answer(data.getRoot(), "book/withdrawals_record", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"list\":["
                + "{\"id\":\"3\",\"total_num\":\"50\",\"fee_num\":\"1\",\"status\":1,\"create_time\":\"2020-01-01\"}]}}");
        StandIn.answer(data.getRoot(), "book/withdrawals", "{\"code\":\"2000\",\"msg\":\"提现申请成功\"}");
        // Building the withdrawal screen loads its records as request 1, after the ledger's
        // my_book at 0.
        final ZhangBenTiXianActivity tixian = Robolectric.buildActivity(ZhangBenTiXianActivity.class, new Intent()).setup().get();
        final ListView records = (ListView) tixian.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return records.getAdapter().getCount() == 1;
            }
        }));
        assertEquals("提现完成", ((TextView) records.getAdapter().getView(0, null, records).findViewById(R.id.tv_coin)).getText().toString());
        tixian.findViewById(R.id.tv_ok).performClick();
        // With the account empty, the click only toasts.
        assertEquals("提现账号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) tixian.findViewById(R.id.et_zhanghao)).setText("li@example.com");
        ((EditText) tixian.findViewById(R.id.et_num)).setText("40");
        tixian.findViewById(R.id.tv_ok).performClick();
        // The withdrawal is request 2 and the records reload after it is request 3.
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 4)));
        StandInServer.Received sent = server.requests().get(2);
        assertEquals("/api/book/withdrawals", sent.path);
        assertEquals("40", sent.fields.get("total_num"));
        // The account entered is sent in the "token" field.
        assertEquals("li@example.com", sent.fields.get("token"));
        assertEquals("/api/book/withdrawals_record", server.requests().get(3).path);
        assertEquals("提现申请成功", ShadowToast.getTextOfLatestToast());

        // Resuming the paused ledger requests my_book again, as request 4.
        ledger.resume();
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 5)));
        assertEquals("/api/book/my_book", server.requests().get(4).path);
    }

    @Test
    public void ledgerHelpShowsTheServersText() throws Exception {
        ZhangBenActivity ledger = startLedger().get();
        ledger.findViewById(R.id.iv_desc).performClick();
        ZongshiZhangbenHelpActivity help = Robolectric.buildActivity(ZongshiZhangbenHelpActivity.class,
                shadowOf(ledger).getNextStartedActivity()).setup().get();
        WebView page = (WebView) help.findViewById(R.id.webview_help);
        // The help page URL is the server's base URL plus /note/book_help_text.
        assertEquals(server.baseUrl() + "/note/book_help_text", shadowOf(page).getLastLoadedUrl());
    }

    private ActivityController<ZhangBenActivity> startLedger() throws Exception {
        // setup() runs the lifecycle up to resume, and the ledger requests my_book during it.
        final ActivityController<ZhangBenActivity> ledger = Robolectric.buildActivity(ZhangBenActivity.class, new Intent()).setup();
        // Waits until the single record from setUp's answer is bound.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) ledger.get().findViewById(R.id.lv_coin)).getAdapter().getCount() == 1;
            }
        }));
        return ledger;
    }


    /** What Alipay's PayTask.payV2 hands back, as the pay thread posts it. */
    private static Message alipayResult(String status) {
        // Only resultStatus is filled; the toasts and the open flag in these tests follow from it.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        Message msg = Message.obtain();
        // The result is sent with what set to 1 and the map in obj.
        msg.what = 1;
        msg.obj = result;
        return msg;
    }
}
