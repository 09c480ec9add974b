/*
 * Drives the VIP purchase screens under Robolectric against a StandInServer that runs over a fresh
 * temporary folder, with uid 7 stored through SPUtil before each test. Each test registers a JSON
 * reply with StandIn.answer before the action that requests it. It then pumps with
 * StandIn.idleUntil until a condition holds, and checks the requests the server recorded and the
 * intent started next. startVipPay fills the VipManager singleton through request365Vip before it
 * opens VipPayActivity, so the pay tests rely on that shared state being loaded first.
 */
package com.nortatra.familytree.activity.familyadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.ryan.VipPaysActivity;
import com.nortatra.familytree.manager.VipManager;

import commonutils.SPUtil;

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

/** VIP: the introduction shows the price and opens VipPayActivity, which checks the chosen tier and opens the payment. */
@RunWith(RobolectricTestRunner.class)
public class VipPayJobsTest {

    /**
     * Eight name/price pairs in tier order. startVipPay waits for index 7 to read 30000, the last
     * pair, as its sign that the whole list has been parsed.
     */
    private static final String TIERS = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":[[\"年费会员\",\"365\"],[\"十年会员\",\"2000\"],"
            + "[\"终身会员\",\"3000\"],[\"铜牌会员\",\"5000\"],[\"银牌会员\",\"8000\"],[\"金牌会员\",\"12000\"],"
            + "[\"钻石会员\",\"20000\"],[\"至尊会员\",\"30000\"]]}";

    /**
     * The same root is passed to StandIn.start and StandIn.answer, so the server reads the replies
     * each test registers in its own folder.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        // Every request asserted below carries this uid as "7".
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        // Each test starts its own server, so each one is shut down here.
        server.shutdown();
    }

    @Test
    public void introductionShowsTheYearPriceAndOpensVipPay() throws Exception {
        // Price map keyed "1", "10" and "99". The intent's vip extra of 0 selects the default tier
        // shown first.
        StandIn.answer(data.getRoot(), "member/memberprice",
                "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"1\":\"365\",\"10\":\"2000\",\"99\":\"3000\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipIntroductionActivity.class).putExtra("vip", 0);
        VipIntroductionActivity intro = Robolectric.buildActivity(VipIntroductionActivity.class, intent).setup().get();
        final TextView money = (TextView) intro.findViewById(R.id.tv_money);
        // The price arrives asynchronously. idleUntil returns true only once the text view is
        // non-empty, and the assertion fails if that never happens.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return money.getText().length() > 0;
            }
        }));
        assertEquals("年费会员365元/年", money.getText().toString());
        // tv_zhong switches the shown tier to the 3000 one without a new request.
        intro.findViewById(R.id.tv_zhong).performClick();
        assertEquals("终身会员3000元", money.getText().toString());

        // Whatever tier is on display, the started intent carries the prices as string extras:
        // "one" = 365 and "fortyThree" = 3000.
        intro.findViewById(R.id.tv_submit).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(VipPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("365", next.getStringExtra("one"));
        assertEquals("3000", next.getStringExtra("fortyThree"));
    }

    @Test
    public void chosenTierPassesTheCheckAndOpensThePayment() throws Exception {
        final VipPayActivity pay = startVipPay();
        RadioButton lifelong = (RadioButton) pay.findViewById(R.id.rb_03);
        assertEquals("终身会员3000元", lifelong.getText().toString());
        // The reply must be registered before the pay click. is_pass 1 lets the purchase through,
        // and user_coin 500 and spread 2635 are expected unchanged as int extras on the payment
        // intent.
        StandIn.answer(data.getRoot(), "member/vip_calculate", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":"
                + "{\"is_pass\":1,\"user_coin\":500,\"spread\":2635,\"spread_coin\":2635}}");
        lifelong.performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        // peek rather than get, so the intent is still queued for getNextStartedActivity further
        // down.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(pay).peekNextStartedActivity() != null;
            }
        }));
        // The check request is the most recent one, so last() returns it.
        StandInServer.Received sent = last();
        assertEquals("/api/member/vip_calculate", sent.path);
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("3000", sent.fields.get("vip_amount"));
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(VipPaysActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3000, next.getIntExtra("count", 0));
        assertEquals("终身会员", next.getStringExtra("type"));
        assertEquals("99", next.getStringExtra("payKey"));
        assertEquals(2635, next.getIntExtra("spread", 0));
        assertEquals(500, next.getIntExtra("user_coin", 0));
    }

    @Test
    public void lowerTierIsRefused() throws Exception {
        VipPayActivity pay = startVipPay();
        StandIn.answer(data.getRoot(), "member/vip_calculate", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":"
                + "{\"is_pass\":0,\"user_coin\":0,\"spread\":0,\"spread_coin\":0}}");
        pay.findViewById(R.id.rb_01).performClick();
        // Counted after the radio click, so only the pay click's request is measured: exactly one
        // more is expected.
        final int before = server.requests().size();
        pay.findViewById(R.id.tv_pay).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The refusal toast comes only after the is_pass 0 reply, so it is polled rather
                // than read at once.
                return "您不能购买更低一级会员".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertEquals(before + 1, server.requests().size());
        assertEquals("365", last().fields.get("vip_amount"));
        // A refused tier starts no activity at all.
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void payWithoutATierAsksForOne() throws Exception {
        VipPayActivity pay = startVipPay();
        // With no tier chosen, the toast is shown synchronously on the click, before any request.
        int before = server.requests().size();
        pay.findViewById(R.id.tv_pay).performClick();
        assertEquals("您还没有选择会员等级", ShadowToast.getTextOfLatestToast());
        // The pause gives any stray request time to reach the server before the count is compared.
        Thread.sleep(200);
        assertEquals(before, server.requests().size());
    }

    /** The tier prices that MainActivity loads into VipManager, then VipPayActivity as the introduction opens it. */
    private VipPayActivity startVipPay() throws Exception {
        StandIn.answer(data.getRoot(), "member/vip_price_name", TIERS);
        final VipIntroductionActivity intro = Robolectric.buildActivity(VipIntroductionActivity.class, new Intent()).setup().get();
        // intro is used as the context for the tier request. The wait also covers the memberprice
        // request that the introduction screen makes on setup, so it cannot land later and be
        // miscounted as a pay request by last() or the before counts.
        VipManager.getInstance().request365Vip(intro);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return VipManager.getInstance().getIndexValue(7) == 30000 && server.last("/api/member/memberprice") != null;
            }
        }));
        // Same string extras the introduction passes in the first test.
        Intent intent = new Intent(intro, VipPayActivity.class)
                .putExtra("one", "365").putExtra("ten", "2000").putExtra("fortyThree", "3000");
        return Robolectric.buildActivity(VipPayActivity.class, intent).setup().get();
    }

    private StandInServer.Received last() {
        // Most recent recorded request. On an empty list, get(-1) throws
        // IndexOutOfBoundsException.
        return server.requests().get(server.requests().size() - 1);
    }
}
