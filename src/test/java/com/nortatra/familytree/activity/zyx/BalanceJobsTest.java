/*
 * Robolectric tests for the balance screens: MyBalanceActivity with its records,
 * TixianBalanceActivity for withdrawals, and FreezeBalanceActivity for the frozen amount. Each
 * test starts a StandInServer in a fresh temporary folder, sets JSON answers per API path and
 * opens screens. It waits with StandIn.idleUntil, then checks shown text, recorded request fields
 * and started intents. startBalance and startWithdrawal return only once their lists hold the rows
 * of the answers set in setUp, so request counts taken after them are stable. The WeChat test
 * feeds WeChat's authorisation reply to WXEntryActivity and follows it to the bind and withdrawal
 * requests.
 */
package com.nortatra.familytree.activity.zyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** My balance (personal centre): the balance and its records, and withdrawing it. */
@RunWith(RobolectricTestRunner.class)
public class BalanceJobsTest {

    /**
     * Balance answer: 256.50, a take_rate of 5 and a take_money of 2 that are handed on to the
     * withdrawal screen, and two records, -100 and 50.
     */
    private static final String BALANCE = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"money\":\"256.50\",\"take_rate\":5,\"take_money\":2,"
            + "\"list\":[{\"id\":\"1\",\"amount\":\"-100\",\"type\":\"提现\",\"create_time\":\"2020-02-01\"},"
            + "{\"id\":\"2\",\"amount\":\"50\",\"type\":\"推广收益\",\"create_time\":\"2020-01-01\"}]}}";

    /**
     * Its root is shared by the server and every answer, and is new for each test.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
        // Loaded by startBalance, and loaded again when the balance screen resumes.
        StandIn.answer(data.getRoot(), "money/my_money", BALANCE);
        // One withdrawal record with status 0, which the withdrawal list is expected to show as
        // 已申请.
        StandIn.answer(data.getRoot(), "money/record", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":["
                + "{\"id\":\"9\",\"real_num\":\"100\",\"fee_num\":\"5.00\",\"status\":0,\"create_time\":\"2020-02-01\"}]}");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void balanceShowsMoneyAndRecordsAndOpensWithdrawal() throws Exception {
        final MyBalanceActivity balance = startBalance().get();
        ListView list = (ListView) balance.findViewById(R.id.lv_coin);
        assertEquals("256.50", text(balance, R.id.tv_money));
        // Index 0 is the my_money request, the first one the balance screen sends, asking for page
        // 1 as uid 7.
        assertEquals("7", server.requests().get(0).fields.get("uid"));
        assertEquals("1", server.requests().get(0).fields.get("p"));
        assertEquals("-100", text(list.getAdapter().getView(0, null, list), R.id.tv_coin));
        // Positive amounts get a plus in front: 50 becomes +50, while -100 stays as it is.
        assertEquals("+50", text(list.getAdapter().getView(1, null, list), R.id.tv_coin));

        // tv_tixian opens withdrawal with the rate and fee from the answer as doubles, and with
        // is_bind_wechat copied from the intent startBalance built.
        balance.findViewById(R.id.tv_tixian).performClick();
        Intent next = shadowOf(balance).getNextStartedActivity();
        assertEquals(TixianBalanceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5.0, next.getDoubleExtra("take_rate", 0), 0);
        assertEquals(2.0, next.getDoubleExtra("take_money", 0), 0);
        assertEquals("1", next.getStringExtra("is_bind_wechat"));
    }

    @Test
    public void alipayWithdrawalSendsAmountAndFeeAndTheBalanceReloads() throws Exception {
        ActivityController<MyBalanceActivity> balance = startBalance();
        // Paused before leaving, so the resume at the end acts as a return to the screen.
        balance.pause();
        balance.get().findViewById(R.id.tv_tixian).performClick();
        Intent intent = shadowOf(balance.get()).getNextStartedActivity();
        // Set only now, since the withdrawal screen sends this path at tv_ok, not on opening.
        StandIn.answer(data.getRoot(), "money/withdrawals", "{\"code\":\"2000\",\"msg\":\"申请成功\"}");
        final TixianBalanceActivity tixian = startWithdrawal(intent);
        ListView records = (ListView) tixian.findViewById(R.id.lv_list);
        assertEquals("已申请", text(records.getAdapter().getView(0, null, records), R.id.tv_coin));
        // Before an amount is entered the fee shows take_money, 2.00.
        assertEquals("2.00", text(tixian, R.id.tv_charge));
        tixian.findViewById(R.id.ll_type).performClick();
        PopupWindow way = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        way.getContentView().findViewById(R.id.ll_alipay).performClick();
        // The popup's alipay item makes 支付宝 the chosen way, and it is sent as take_type 1.
        assertEquals("支付宝", text(tixian, R.id.tv_type));
        ((EditText) tixian.findViewById(R.id.et_zhanghao)).setText("li@example.com");
        ((EditText) tixian.findViewById(R.id.et_num)).setText("100");
        // The fees checked here fit the larger of take_rate percent of the amount and take_money:
        // 100 at 5 percent gives 5.00, which is above 2.
        assertEquals("5.00", text(tixian, R.id.tv_charge));
        final int before = server.requests().size();
        tixian.findViewById(R.id.tv_ok).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Two requests: the withdrawal and one more sent after its answer.
                return server.requests().size() == before + 2;
            }
        }));
        // The withdrawal is the first request after the count taken before tv_ok.
        StandInServer.Received sent = server.requests().get(before);
        assertEquals("/api/money/withdrawals", sent.path);
        assertEquals("1", sent.fields.get("take_type"));
        assertEquals("li@example.com", sent.fields.get("take_account"));
        assertEquals("100", sent.fields.get("real_num"));
        assertEquals("5.00", sent.fields.get("fee_num"));
        // total_num is amount plus fee: 100 + 5.00 = 105.0.
        assertEquals("105.0", sent.fields.get("total_num"));
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());

        // back on the balance screen the balance loads again
        int seen = server.requests().size();
        // Resuming the paused balance screen sends my_money again, the first request after seen.
        balance.resume();
        assertTrue(StandIn.idleUntil(StandIn.requested(server, seen + 1)));
        assertEquals("/api/money/my_money", server.requests().get(seen).path);
    }

    @Test
    public void withdrawalNeedsAnAccountForAlipayAndAnAmount() throws Exception {
        // Opened without is_bind_wechat, with only the rate and fee.
        TixianBalanceActivity tixian = startWithdrawal(new Intent().putExtra("take_rate", 5.0).putExtra("take_money", 2.0));
        int before = server.requests().size();
        tixian.findViewById(R.id.ll_type).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_alipay).performClick();
        ((EditText) tixian.findViewById(R.id.et_num)).setText("100");
        // With alipay chosen and no account, tv_ok stops at the account check.
        tixian.findViewById(R.id.tv_ok).performClick();
        assertEquals("提现账号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) tixian.findViewById(R.id.et_zhanghao)).setText("li@example.com");
        ((EditText) tixian.findViewById(R.id.et_num)).setText("");
        // With an account and no amount, it stops at the amount check.
        tixian.findViewById(R.id.tv_ok).performClick();
        assertEquals("提现余额不能为空", ShadowToast.getTextOfLatestToast());
        // Gives any request that did get sent time to arrive before checking that none did.
        Thread.sleep(200);
        assertEquals(before, server.requests().size());
    }

    @Test
    public void wechatWithdrawalBindsWechatFirstThenGoesStraightOut() throws Exception {
        StandIn.answer(data.getRoot(), "money/withdrawals", "{\"code\":\"2000\",\"msg\":\"申请成功\"}");
        StandIn.answer(data.getRoot(), "money/bind_wechat", "{\"code\":\"2000\",\"msg\":\"绑定成功\"}");
        // The agreement and an installed WeChat are both set before the withdrawal screen opens.
        FamilyApplication.agreeProtocol();
        StandIn.installWeChat();
        TixianBalanceActivity tixian = startWithdrawal(new Intent().putExtra("take_rate", 5.0).putExtra("take_money", 2.0));
        final int before = server.requests().size();
        // With no way chosen the account row is hidden and the withdrawal goes by WeChat, sent as
        // take_type 2.
        assertEquals(View.GONE, tixian.findViewById(R.id.ll_account).getVisibility());
        ((EditText) tixian.findViewById(R.id.et_num)).setText("30");
        // 30 at 5 percent is 1.5, below take_money, so the fee shown is 2.00.
        assertEquals("2.00", text(tixian, R.id.tv_charge));
        tixian.findViewById(R.id.tv_ok).performClick();
        // not bound yet: WeChat is asked to authorise, and its answer binds the account
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        // The reply WeChat would send back, an authorisation with code c9, delivered through
        // WXEntryActivity.
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.code = "c9";
        Robolectric.buildActivity(WXEntryActivity.class, StandIn.weChatAnswer(WXEntryActivity.class, granted)).setup();
        // The reply leads to two requests: bind_wechat with the code, then the withdrawal itself.
        assertTrue(StandIn.idleUntil(StandIn.requested(server, before + 2)));
        StandInServer.Received bind = server.requests().get(before);
        assertEquals("/api/money/bind_wechat", bind.path);
        assertEquals("7", bind.fields.get("uid"));
        assertEquals("c9", bind.fields.get("code"));
        final StandInServer.Received sent = server.requests().get(before + 1);
        assertEquals("/api/money/withdrawals", sent.path);
        assertEquals("2", sent.fields.get("take_type"));
        // 30 plus the 2.00 fee gives 32.0.
        assertEquals("32.0", sent.fields.get("total_num"));

        // bound now: the next one goes straight out
        tixian.findViewById(R.id.tv_ok).performClick();
        // Done when the newest withdrawal is a different request object from the first, which
        // means a second withdrawal was sent.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.last("/api/money/withdrawals") != sent;
            }
        }));
        // The second withdrawal starts no WeChat authorisation, since the account is bound now.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void frozenBalanceShowsTheFrozenAmounts() throws Exception {
        // Frozen answer: 30 frozen, and one entry whose stop_time is a number of seconds.
        StandIn.answer(data.getRoot(), "money/freeze_money_log", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"freeze_money\":\"30\","
                + "\"list\":[{\"amount\":\"30\",\"stop_time\":1909000000}]}}");
        MyBalanceActivity balance = startBalance().get();
        // tv_right on the balance screen opens the frozen balance.
        balance.findViewById(R.id.tv_right).performClick();
        final FreezeBalanceActivity frozen = Robolectric.buildActivity(FreezeBalanceActivity.class,
                shadowOf(balance).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) frozen.findViewById(R.id.lv_coin);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        // Index 1, because index 0 is the balance screen's my_money.
        assertEquals("/api/money/freeze_money_log", server.requests().get(1).path);
        assertEquals("7", server.requests().get(1).fields.get("uid"));
        assertEquals("30", text(frozen, R.id.tv_money));
        assertEquals("冻结金额数量: 30", text(list.getAdapter().getView(0, null, list), R.id.tv_1));
        // Only the year of the formatted stop_time is checked.
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.tv_2).startsWith("过期时间: 2030-"));
    }

    private ActivityController<MyBalanceActivity> startBalance() throws Exception {
        // is_bind_wechat 1 is the value the withdrawal intent must carry on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyBalanceActivity.class).putExtra("is_bind_wechat", "1");
        final ActivityController<MyBalanceActivity> balance = Robolectric.buildActivity(MyBalanceActivity.class, intent).setup();
        // Two rows in lv_coin mean my_money has been answered and bound.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) balance.get().findViewById(R.id.lv_coin)).getAdapter().getCount() == 2;
            }
        }));
        return balance;
    }

    private TixianBalanceActivity startWithdrawal(Intent intent) throws Exception {
        // Sets the target here, so callers can pass a bare intent holding only extras.
        intent.setClass(RuntimeEnvironment.getApplication(), TixianBalanceActivity.class);
        final TixianBalanceActivity tixian = Robolectric.buildActivity(TixianBalanceActivity.class, intent).setup().get();
        // One row means money/record from setUp has loaded.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) tixian.findViewById(R.id.lv_list)).getAdapter().getCount() == 1;
            }
        }));
        return tixian;
    }


    /**
     * Reads the text of a TextView found on a whole screen.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the text of a TextView found in a row built by an adapter.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
