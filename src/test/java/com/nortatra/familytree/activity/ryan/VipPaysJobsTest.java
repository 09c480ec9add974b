/*
 * Drives VipPaysActivity under Robolectric against a StandInServer rooted in a per-test temporary
 * folder, and checks the request each payment route sends and how the screen reacts to the reply.
 * setUp starts the server and stores uid 7 through SPUtil before any screen is built, and tearDown
 * shuts the server down. Every payment test builds the screen through start, which fixes the tier
 * extras and varies only the coin balance. The Alipay handler is also fed hand-made results from
 * alipayResult. The last test covers VipIntroductionActivity and its link to VipOpenActivity.
 */
package com.nortatra.familytree.activity.ryan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;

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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Paying for a VIP tier (VipPaysActivity, opened by VipOpenActivity): Alipay, WeChat pay, family coins. */
@RunWith(RobolectricTestRunner.class)
public class VipPaysJobsTest {

    /**
     * Gives each test a fresh folder for the server's data, so answers set in one test do not
     * carry into the next.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Must run before any screen is built, since the screens can send requests during setup.
        server = StandIn.start(data.getRoot());
        // Every request below is expected to carry this uid, as the checks on sent.fields show.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void alipayOrdersTheTierAndAnUnpaidAnswerKeepsTheScreen() throws Exception {
        StandIn.answer(data.getRoot(), "vip/recharge",
                "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"alipay_parameters\":\"app_id=1&biz_content=x&sign=y\"}}");
        // Extras from start: count 3000 is the price shown, while spread 2635 and payKey 99 are
        // what the order request is expected to carry.
        final VipPaysActivity pays = start(500).get();
        assertEquals("终身会员", text(pays, R.id.tv_type));
        assertEquals("¥3000", text(pays, R.id.tv_count));
        pays.findViewById(R.id.tv_submit).performClick();
        // The toast is the first visible sign that the reply came back and Alipay's answer reached
        // the handler, so idleUntil keeps idling until one appears.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }));
        StandInServer.Received sent = server.requests().get(0);
        assertEquals("/api/vip/recharge", sent.path);
        assertEquals("7", sent.fields.get("uid"));
        // Alipay is the route taken without picking a row and sends type 2; the WeChat test picks
        // its row and sends 1.
        assertEquals("2", sent.fields.get("type"));
        // order_fee is the 2635 spread extra, not the 3000 shown in tv_count, and order_time is
        // the payKey extra.
        assertEquals("2635", sent.fields.get("order_fee"));
        assertEquals("99", sent.fields.get("order_time"));
        // Alipay answers unpaid here: its result reaches the handler as a failure
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("支付错误"));
        assertFalse(pays.isFinishing());
    }

    @Test
    public void alipayResultDecidesTheOutcome() throws Exception {
        // No server answer is needed, because the handler is called directly on the test thread
        // with made-up results.
        VipPaysActivity pays = start(500).get();
        VipPaysActivity.AliPayHandler handler = new VipPaysActivity.AliPayHandler(pays);
        // Status 6001 only toasts the cancellation and 6002 a payment error; neither closes the
        // screen, which assertFalse checks before 9000 finishes it.
        handler.handleMessage(alipayResult("6001"));
        assertEquals("订单已经取消", ShadowToast.getTextOfLatestToast());
        handler.handleMessage(alipayResult("6002"));
        assertEquals("支付错误 : 网络错误", ShadowToast.getTextOfLatestToast());
        assertFalse(pays.isFinishing());
        handler.handleMessage(alipayResult("9000"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pays.isFinishing());
    }

    @Test
    public void wechatPayOrdersTheTierAndWechatsPaidAnswerClosesTheScreen() throws Exception {
        StandIn.answer(data.getRoot(), "vip/recharge", StandIn.WECHAT_PAY_ORDER);
        VipPaysActivity pays = start(500).get();
        // Picking the WeChat row first switches the route, so the recharge request carries type 1.
        pays.findViewById(R.id.ll_wechart).performClick();
        pays.findViewById(R.id.tv_submit).performClick();
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 1)));
        assertEquals("1", server.requests().get(0).fields.get("type"));
        // The sleep and idle give any work from the reply time to finish, so the assertFalse shows
        // that placing the order alone leaves the screen open.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pays.isFinishing());
        // WeChat answers that the payment is done
        FamilyApplication.agreeProtocol();
        // The entry activity is built with a default PayResp, which this test treats as a paid
        // answer; idling the main looper then runs what it posted, and the pay screen finishes.
        Robolectric.buildActivity(WXPayEntryActivity.class, StandIn.weChatAnswer(WXPayEntryActivity.class, new PayResp())).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pays.isFinishing());
    }

    @Test
    public void familyCoinsPayWhenTheBalanceCovers() throws Exception {
        StandIn.answer(data.getRoot(), "vip/coinrecharge", "{\"code\":\"2000\",\"msg\":\"开通成功\"}");
        // A balance of 3000 covers the 2635 spread_coin, so the mark stays hidden and tv_local
        // shows the balance.
        ActivityController<VipPaysActivity> screen = start(3000);
        final VipPaysActivity pays = screen.get();
        assertEquals(View.GONE, pays.findViewById(R.id.tv_mark).getVisibility());
        assertEquals("使用家宝金兑换 余额3000", text(pays, R.id.tv_local));
        pays.findViewById(R.id.ll_local).performClick();
        pays.findViewById(R.id.tv_submit).performClick();
        // Success is judged by the screen finishing after the coin reply is handled.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pays.isFinishing();
            }
        }));
        StandInServer.Received sent = server.requests().get(0);
        assertEquals("/api/vip/coinrecharge", sent.path);
        assertEquals("99", sent.fields.get("order_time"));
        assertEquals("2635", sent.fields.get("order_fee"));
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        // After destroy, the application must hold no receiver for the finish-charge action.
        screen.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.nortatra.familytree.finish.chargeactivity")));
    }

    @Test
    public void tooFewCoinsDisableTheCoinOption() throws Exception {
        // A balance of 100 is set against spread_coin 2635, so the mark shows, the radio button is
        // hidden and the coin row cannot be clicked.
        VipPaysActivity pays = start(100).get();
        assertEquals(View.VISIBLE, pays.findViewById(R.id.tv_mark).getVisibility());
        assertEquals(View.GONE, pays.findViewById(R.id.rb_local).getVisibility());
        assertFalse(pays.findViewById(R.id.ll_local).isEnabled());
    }

    @Test
    public void memberCentreShowsTheTiersTextsAndOpensTheTierChoice() throws Exception {
        StandIn.answer(data.getRoot(), "member/vip_info", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":"
                + "{\"primary_vip_text\":\"年费会员可查看家族资料\",\"senior_vip_text\":\"终身会员终身免续费\"}}");
        // Built with vip extra 0; the screen requests member/vip_info on its own, so the test
        // waits for tv_1 to fill.
        final VipIntroductionActivity intro = Robolectric.buildActivity(VipIntroductionActivity.class,
                new Intent().putExtra("vip", 0)).setup().get();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(intro, R.id.tv_1).length() > 0;
            }
        }));
        assertEquals("/api/member/vip_info", server.requests().get(0).path);
        // senior_vip_text ends up in tv_4.
        assertEquals("终身会员终身免续费", text(intro, R.id.tv_4));
        intro.findViewById(R.id.tv_pay).performClick();
        assertEquals(VipOpenActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    /** The payment as VipOpenActivity opens it after the check passed for the lifelong tier. */
    private static ActivityController<VipPaysActivity> start(int userCoin) {
        // Extras for the tier: count 3000, spread and spread_coin both 2635, payKey 99 and is_pass
        // 1; only user_coin changes from test to test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipPaysActivity.class)
                .putExtra("count", 3000).putExtra("type", "终身会员").putExtra("payKey", "99").putExtra("is_pass", 1)
                .putExtra("user_coin", userCoin).putExtra("spread", 2635).putExtra("spread_coin", 2635);
        // setup runs create, start and resume, so the views are laid out and clickable when it
        // returns.
        return Robolectric.buildActivity(VipPaysActivity.class, intent).setup();
    }

    /** What Alipay's PayTask.payV2 hands back, as the pay thread posts it. */
    private static Message alipayResult(String status) {
        // Keys follow the map payV2 returns; resultStatus decides the case, and result and memo
        // are left empty.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "");
        Message msg = Message.obtain();
        // what is set to 1, the code these tests post to the handler.
        msg.what = 1;
        msg.obj = result;
        return msg;
    }

    private static String text(android.app.Activity activity, int id) {
        // Casts to TextView, so an id whose view is not a TextView fails with ClassCastException.
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

}
