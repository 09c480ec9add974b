/*
 * Exercises the family-coin screens, meaning the balance with its records, charging through Alipay
 * and WeChat, withdrawing, and the help pages, under Robolectric against a StandInServer primed
 * with JSON answers. setUp starts the server, stores uid 7 and answers user/mycoin with a balance,
 * a rate of 10 and one record, so each screen that loads the coins gets the same data. Payment
 * results are fed in directly: Alipay's by calling the charge screen's handler with a built
 * Message, WeChat's by building its entry activities from an answer intent made by StandIn.
 * startCoins waits until the record list fills before a test uses the screen, and startCharge
 * opens the charge screen with rate 10.
 */
package com.nortatra.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.zyx.TixianBalanceActivity;
import com.nortatra.familytree.wxapi.WXEntryActivity;
import com.nortatra.familytree.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Family coins (personal centre): the coins and their records, buying coins, withdrawing coins. */
@RunWith(RobolectricTestRunner.class)
public class FamilyCoinJobsTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
        // The rate of 10 is what the coin screen passes on to the charge screen, as the first test
        // checks; startCharge passes the same 10 itself.
        StandIn.answer(data.getRoot(), "user/mycoin", "{\"code\":\"2000\",\"msg\":\"ok\",\"coin\":\"320\",\"rate\":10,\"totalPages\":1,"
                + "\"data\":[{\"id\":\"1\",\"amount\":\"20\",\"type\":\"写日记\",\"create_time\":\"2020-01-01\"}]}");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void coinsShowWithRecordsAndOpenChargeAndWithdrawal() throws Exception {
        MyFamilyCoinActivity coins = startCoins().get();
        // tv_money shows the coin field of the answer as given.
        assertEquals("320", text(coins, R.id.tv_money));
        ListView list = (ListView) coins.findViewById(R.id.lv_coin);
        assertEquals("写日记", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_record)).getText().toString());
        // The first request is the record list's first page, so p is 1.
        assertEquals("1", server.requests().get(0).fields.get("p"));

        coins.findViewById(R.id.tv_right).performClick();
        Intent charge = shadowOf(coins).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), charge.getComponent().getClassName());
        // The charge intent carries the rate from the mycoin answer as an int extra.
        assertEquals(10, charge.getIntExtra("rate", 0));
        coins.findViewById(R.id.tv_tixian).performClick();
        Intent tixian = shadowOf(coins).getNextStartedActivity();
        assertEquals(TixianActivity.class.getName(), tixian.getComponent().getClassName());
        // is_bind_wechat is forwarded as the coin screen received it.
        assertEquals("0", tixian.getStringExtra("is_bind_wechat"));
    }

    @Test
    public void chargeWithAlipayOrdersTheAmountAndAnUnpaidAnswerKeepsTheScreen() throws Exception {
        StandIn.answer(data.getRoot(), "coin/recharge", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"alipay_parameters\":\"app_id=1&sign=y\"}}");
        final ChargeActivity charge = startCharge().get();
        ((EditText) charge.findViewById(R.id.et_pwd)).setText("012");
        // The typed text is read as a number, so 012 counts as 12, and 12 times rate 10 gives the
        // 120 coins shown.
        assertEquals("当前充值金额可获得120家宝金", text(charge, R.id.tv_get_coin));
        // rl_payway opens a pay-way popup; ll_alipay picks Alipay, which the order sends as type
        // 2.
        charge.findViewById(R.id.rl_payway).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_alipay).performClick();
        // tv_next posts the order; the wait ends at the first toast, which comes from the payment
        // result.
        charge.findViewById(R.id.tv_next).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }));
        StandInServer.Received sent = server.requests().get(0);
        assertEquals("/api/coin/recharge", sent.path);
        // order_fee is the parsed amount 12, not the typed text 012.
        assertEquals("12", sent.fields.get("order_fee"));
        assertEquals("2", sent.fields.get("type"));
        assertEquals("7", sent.fields.get("uid"));
        // Alipay answers unpaid here
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付错误"));
        // A failed payment leaves the charge screen open.
        assertFalse(charge.isFinishing());
    }

    @Test
    public void paidAlipayResultClosesTheChargeAndTheCoinsReload() throws Exception {
        ActivityController<MyFamilyCoinActivity> coins = startCoins();
        // Pausing the coin screen lets the later resume send its reload, as when returning from
        // charging.
        coins.pause();
        ActivityController<ChargeActivity> chargeScreen = startCharge();
        ChargeActivity charge = chargeScreen.get();
        // AliPayHandler is built on the charge activity and given a result Message directly;
        // status 6001 only shows a toast and keeps the screen open.
        new ChargeActivity.AliPayHandler(charge).handleMessage(alipayResult("6001"));
        assertEquals("订单已经取消", ShadowToast.getTextOfLatestToast());
        assertFalse(charge.isFinishing());
        // Status 9000 changes the toast and finishes the charge screen.
        new ChargeActivity.AliPayHandler(charge).handleMessage(alipayResult("9000"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(charge.isFinishing());

        coins.resume();
        // The resumed coin screen sends a second mycoin request; the first was its initial load in
        // startCoins.
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 2)));
        assertEquals("/api/user/mycoin", server.requests().get(1).path);
        // After the charge screen is destroyed no receiver remains for its finish action, so
        // destroy must unregister it.
        chargeScreen.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.nortatra.familytree.finish.chargeactivity")));
    }

    @Test
    public void chargeWithWechatOrdersTheAmountAndWechatsPaidAnswerClosesTheScreen() throws Exception {
        StandIn.answer(data.getRoot(), "coin/recharge", StandIn.WECHAT_PAY_ORDER);
        ChargeActivity charge = startCharge().get();
        // An empty amount is refused with a toast before any request.
        charge.findViewById(R.id.tv_next).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        ((EditText) charge.findViewById(R.id.et_pwd)).setText("50");
        charge.findViewById(R.id.tv_next).performClick();
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 1)));
        // WeChat pay is sent as type 1.
        assertEquals("1", server.requests().get(0).fields.get("type"));
        assertEquals("50", server.requests().get(0).fields.get("order_fee"));
        // The sleep and idle give the order answer time to arrive and be handled; the screen must
        // still be open because no payment result has come yet.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(charge.isFinishing());
        // WeChat answers that the payment is done
        FamilyApplication.agreeProtocol();
        // A PayResp built with defaults keeps errCode 0, which the pay entry activity treats as
        // paid, and the charge screen finishes once the main looper runs.
        Robolectric.buildActivity(WXPayEntryActivity.class, StandIn.weChatAnswer(WXPayEntryActivity.class, new PayResp())).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(charge.isFinishing());
    }

    @Test
    public void coinWithdrawalTakesWholeTensFromAHundred() throws Exception {
        // The record list loads first and is answered empty; waiting for that request makes the
        // withdrawal request index 1.
        StandIn.answer(data.getRoot(), "coin/record", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":1,\"data\":[]}");
        StandIn.answer(data.getRoot(), "coin/withdrawals", "{\"code\":\"2000\",\"msg\":\"申请成功\"}");
        TixianActivity tixian = Robolectric.buildActivity(TixianActivity.class,
                new Intent().putExtra("is_bind_wechat", "0")).setup().get();
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 1)));
        tixian.findViewById(R.id.ll_type).performClick();
        // Alipay is sent as take_type 1 with the typed account.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_alipay).performClick();
        ((EditText) tixian.findViewById(R.id.et_zhanghao)).setText("li@example.com");
        ((EditText) tixian.findViewById(R.id.et_num)).setText("125");
        // 125 is not a multiple of 10 and is refused.
        tixian.findViewById(R.id.tv_ok).performClick();
        assertEquals("提现家宝金的数量必须是10的倍数", ShadowToast.getTextOfLatestToast());
        ((EditText) tixian.findViewById(R.id.et_num)).setText("10000000000");
        // 10000000000 exceeds the int range of 2147483647 and is still refused with the same
        // multiple-of-ten message.
        tixian.findViewById(R.id.tv_ok).performClick();
        assertEquals("提现家宝金的数量必须是10的倍数", ShadowToast.getTextOfLatestToast());
        ((EditText) tixian.findViewById(R.id.et_num)).setText("90");
        // 90 passes the tens rule but is below the 100 minimum.
        tixian.findViewById(R.id.tv_ok).performClick();
        assertEquals("请满100提现，日记、视频、关系、家乡话都奖励家宝金", ShadowToast.getTextOfLatestToast());
        ((EditText) tixian.findViewById(R.id.et_num)).setText("120");
        // 120 passes both checks and is sent as coin_num.
        tixian.findViewById(R.id.tv_ok).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "申请成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/coin/withdrawals", sent.path);
        assertEquals("1", sent.fields.get("take_type"));
        assertEquals("li@example.com", sent.fields.get("take_account"));
        assertEquals("120", sent.fields.get("coin_num"));

        // by WeChat, not bound yet, after a balance withdrawal was opened and closed: the bind sends this one
        Robolectric.buildActivity(TixianBalanceActivity.class, new Intent()).setup().pause().stop().destroy();
        StandIn.answer(data.getRoot(), "money/bind_wechat", "{\"code\":\"2000\",\"msg\":\"绑定成功\"}");
        StandIn.installWeChat();
        FamilyApplication.agreeProtocol();
        tixian.findViewById(R.id.ll_type).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_weixin).performClick();
        // With WeChat picked and not bound, tv_ok asks for WeChat authorization instead of sending
        // the withdrawal at once.
        tixian.findViewById(R.id.tv_ok).performClick();
        // The auth answer carries code c9 to WXEntryActivity, which goes on to bind and then
        // withdraw.
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.code = "c9";
        Robolectric.buildActivity(WXEntryActivity.class, StandIn.weChatAnswer(WXEntryActivity.class, granted)).setup();
        // The earlier withdrawal is kept to tell the new one apart: server.last returns the newest
        // request for the path, and it changes only once the bind leads to a resend.
        final StandInServer.Received first = sent;
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.last("/api/coin/withdrawals") != first;
            }
        }));
        // The resent withdrawal goes by WeChat, take_type 2.
        assertEquals("2", server.last("/api/coin/withdrawals").fields.get("take_type"));
    }

    @Test
    public void helpPagesShowTheServersText() throws Exception {
        MyFamilyCoinActivity coins = startCoins().get();
        // iv_desc opens FamilyCoinHelpActivity, which is built from the captured intent.
        coins.findViewById(R.id.iv_desc).performClick();
        FamilyCoinHelpActivity coinHelp = Robolectric.buildActivity(FamilyCoinHelpActivity.class,
                shadowOf(coins).getNextStartedActivity()).setup().get();
        WebView page = (WebView) coinHelp.findViewById(R.id.webview_help);
        // The help page loads the server's base URL plus note/coinhelp, so it follows whichever
        // server StandIn started.
        assertEquals(server.baseUrl() + "/note/coinhelp", shadowOf(page).getLastLoadedUrl());
        // BalanceHelpActivity needs no extras and loads note/money_take_text the same way.
        BalanceHelpActivity balanceHelp = Robolectric.buildActivity(BalanceHelpActivity.class, new Intent()).setup().get();
        page = (WebView) balanceHelp.findViewById(R.id.webview_help);
        assertEquals(server.baseUrl() + "/note/money_take_text", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Builds the coin screen and waits until the one record from setUp is listed, returning the
     * controller so callers can drive its lifecycle.
     */
    private ActivityController<MyFamilyCoinActivity> startCoins() throws Exception {
        final ActivityController<MyFamilyCoinActivity> coins = Robolectric.buildActivity(MyFamilyCoinActivity.class,
                new Intent().putExtra("is_bind_wechat", "0")).setup();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) coins.get().findViewById(R.id.lv_coin)).getAdapter().getCount() == 1;
            }
        }));
        return coins;
    }

    /** The charge screen as the family-coin screen opens it. */
    private static ActivityController<ChargeActivity> startCharge() {
        // Rate 10 matches the mycoin answer, so typed amounts convert at ten coins each.
        return Robolectric.buildActivity(ChargeActivity.class, new Intent().putExtra("rate", 10)).setup();
    }


    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What Alipay's PayTask.payV2 hands back, as the pay thread posts it. */
    private static Message alipayResult(String status) {
        // The handler reads resultStatus from a Map in msg.obj; what is set to 1, as the pay
        // thread posts it.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = result;
        return msg;
    }
}
