/*
 * Covers the team screens and level payments. VIPTuozhanFirstListActivity shows the user's level
 * and members, taken from the my_distribute_info and member_list replies. The second and third
 * list screens drill into one member. TuozhanPayActivity lists levels from distribute/index and
 * pays for a renewal or upgrade through Alipay. Tuozhan365PayActivity opens the first level for
 * free. setUp registers the MEMBERS reply for every test, startTeam and startPay build a screen
 * and wait until its lists are filled, and Alipay outcomes are fed straight into
 * TuozhanPayActivity.AliPayHandler.
 */
package com.nortatra.familytree.activity.familyadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.VIPTuozhanFirstListActivity;
import com.nortatra.familytree.activity.VIPTuozhanSecondListActivity;
import com.nortatra.familytree.activity.VIPTuozhanThirdListActivity;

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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Marketing team (my business): the team and its members, renewing, opening or upgrading a level and paying for it. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionPayJobsTest {

    /**
     * One member (id 41, count 3) with is_show_next "1". Every member list in these tests shows
     * exactly this one row, so the waits check for a count of 1.
     */
    private static final String MEMBERS = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"is_show_next\":\"1\",\"list\":["
            + "{\"id\":\"41\",\"user_login\":\"张三\",\"number\":\"1041\",\"count\":\"3\",\"vip_name\":\"银牌\"}]}}";
    /**
     * Two levels: vip_type 1 at 365 and vip_type 2 at 1000. distribute_vip_type is 1, and the
     * tests expect row 0 (the same type) not to be selectable. Choosing row 1 sends vip_type 2
     * with order_fee 1000.
     */
    private static final String LEVELS = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"rnumber\":0,\"distribute_vip_type\":1,\"vip_data\":["
            + "{\"vip_type\":1,\"vip_name\":\"铜牌\",\"money\":\"365\"},{\"vip_type\":2,\"vip_name\":\"银牌\",\"money\":\"1000\"}]}}";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        // The screens send this uid as "uid", or as "login_uid" when "uid" carries a member's id.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
        // Registered before any screen is built, because the team screens request the member list
        // as soon as they are set up.
        StandIn.answer(data.getRoot(), "distribute/member_list", MEMBERS);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void teamShowsTheLevelAndMembersAndOpensAMembersTeam() throws Exception {
        // is_free is 1 here. The member-row click must pass it on, which is asserted below.
        StandIn.answer(data.getRoot(), "distribute/my_distribute_info", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"distribute_vip_type\":\"2\","
                + "\"vip_name\":\"银牌\",\"rnumber\":\"1007\",\"recommend_name\":\"李四\",\"vip_stop_time\":\"1893456000\",\"is_free\":1}}");
        VIPTuozhanFirstListActivity team = startTeam();
        assertEquals("银牌", text(team, R.id.tv_vip_level));
        // The rnumber value is shown after a fixed label, and startTeam waits for this text to
        // become non-empty.
        assertEquals("姓氏传承ID：1007", text(team, R.id.tv_recomment_number));
        // The open-a-level panel stays hidden because distribute_vip_type is "2". The newcomer
        // test uses "0" and expects the panel to be visible.
        assertEquals(View.GONE, team.findViewById(R.id.rl_open).getVisibility());
        ListView list = (ListView) team.findViewById(R.id.lv_list);
        // getView with a null convertView inflates a fresh row straight from the adapter, so the
        // row's texts can be read without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三 (ID:1041)", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("直属下级：3人", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        // The member click passes the member's id 41 as "uid" and carries is_free from the info
        // reply, as an int.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(team).getNextStartedActivity();
        assertEquals(VIPTuozhanSecondListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("41", next.getStringExtra("uid"));
        assertEquals(1, next.getIntExtra("is_free", 0));
        team.findViewById(R.id.tv_right).performClick();
        assertEquals(TuozhanPayActivity.class.getName(), shadowOf(team).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void renewalPaysWithAlipay() throws Exception {
        StandIn.answer(data.getRoot(), "distribute/my_distribute_info", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"distribute_vip_type\":\"2\","
                + "\"vip_name\":\"银牌\",\"rnumber\":\"1007\",\"recommend_name\":\"李四\",\"vip_stop_time\":\"1893456000\",\"is_free\":0}}");
        // The renewal reply carries alipay_parameters. The screen hands them to Alipay's SDK,
        // whose result comes back as a toast.
        StandIn.answer(data.getRoot(), "distribute/renew_fee_vip", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"alipay_parameters\":\"app_id=1&sign=y\"}}");
        VIPTuozhanFirstListActivity team = startTeam();
        // The renew button opens a popup of payment choices. Choosing Alipay sends renew_fee_vip.
        team.findViewById(R.id.tv_xufei).performClick();
        PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pay.getContentView().findViewById(R.id.ll_alipay).performClick();
        // Any toast means the payment attempt has returned, whether it succeeded or failed.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }));
        StandInServer.Received sent = server.last("/api/distribute/renew_fee_vip");
        assertEquals("7", sent.fields.get("uid"));
        // type "2" is what the Alipay choice sends, both here and in the recharge test.
        assertEquals("2", sent.fields.get("type"));
        // Alipay answers unpaid here
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付错误"));
    }

    @Test
    public void newcomerOpensALevelFromTheTeamScreen() throws Exception {
        // A level type of "0" with is_free 1 is a user without a level. The team screen then shows
        // the open panel and hides tv_right.
        StandIn.answer(data.getRoot(), "distribute/my_distribute_info", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"distribute_vip_type\":\"0\","
                + "\"rnumber\":\"0\",\"recommend_name\":\"\",\"vip_stop_time\":\"0\",\"is_free\":1}}");
        VIPTuozhanFirstListActivity team = startTeam();
        assertEquals(View.VISIBLE, team.findViewById(R.id.rl_open).getVisibility());
        assertEquals(View.GONE, team.findViewById(R.id.tv_right).getVisibility());
        team.findViewById(R.id.tv_open).performClick();
        Intent open = shadowOf(team).getNextStartedActivity();
        assertEquals(TuozhanPayActivity.class.getName(), open.getComponent().getClassName());

        // LEVELS is registered only now, before the pay screen is built, because the team screen
        // never asks for it.
        StandIn.answer(data.getRoot(), "distribute/index", LEVELS);
        TuozhanPayActivity pay = startPay(open);
        // The pay screen opened from the newcomer panel shows tv_right, which leads to the free
        // opening screen.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_right).getVisibility());
        pay.findViewById(R.id.tv_right).performClick();
        assertEquals(Tuozhan365PayActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openingAHigherLevelSendsItWithTheRecommenderAndPaysWithAlipay() throws Exception {
        StandIn.answer(data.getRoot(), "distribute/index", LEVELS);
        StandIn.answer(data.getRoot(), "distribute/recharge", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"alipay_parameters\":\"app_id=1&sign=y\"}}");
        // A bare intent with type 0 is enough here. startPay sets its target class.
        TuozhanPayActivity pay = startPay(new Intent().putExtra("type", 0));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_open).getVisibility());
        ListView levels = (ListView) pay.findViewById(R.id.lv_list);
        // Row 0 has the level the user already holds (vip_type 1), and it shows no selection mark.
        assertEquals(View.GONE, levels.getAdapter().getView(0, null, levels).findViewById(R.id.tv_select).getVisibility());
        // Tapping pay checks three things in order: the level, then the payment method, then the
        // recommender ID. Each toast names the first one that is missing.
        pay.findViewById(R.id.tv_pay).performClick();
        assertEquals("您还没有选择开通的会员等级", ShadowToast.getTextOfLatestToast());
        // Tapping row 0 leaves no level selected, so the same toast comes back.
        levels.getAdapter().getView(0, null, levels).findViewById(R.id.ll_item).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        assertEquals("您还没有选择开通的会员等级", ShadowToast.getTextOfLatestToast());
        levels.getAdapter().getView(1, null, levels).findViewById(R.id.ll_item).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        assertEquals("您还没有选择支付方式", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.ll_alipay).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        assertEquals("请输入姓氏传承ID", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.et_bianhao)).setText("1007");
        // Clearing the toasts makes the wait below notice only a toast produced by this tap, not
        // the earlier ID warning.
        ShadowToast.reset();
        pay.findViewById(R.id.tv_pay).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }));
        // vip_type and order_fee come from LEVELS row 1 (2 and 1000), and rnumber is the ID typed
        // into et_bianhao.
        StandInServer.Received sent = server.last("/api/distribute/recharge");
        assertEquals("2", sent.fields.get("vip_type"));
        assertEquals("2", sent.fields.get("type"));
        assertEquals("1000", sent.fields.get("order_fee"));
        assertEquals("1007", sent.fields.get("rnumber"));
        // Alipay answers unpaid here
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付错误"));
        // A failed payment leaves the pay screen open so the user can try again.
        assertFalse(pay.isFinishing());
    }

    @Test
    public void paidAlipayResultClosesThePayment() throws Exception {
        StandIn.answer(data.getRoot(), "distribute/index", LEVELS);
        TuozhanPayActivity pay = startPay(new Intent().putExtra("type", 0));
        // The handler is called directly with a crafted message. resultStatus "8000" shows the
        // pending toast and keeps the screen open, while "9000" shows success and finishes it.
        new TuozhanPayActivity.AliPayHandler(pay).handleMessage(alipayResult("8000"));
        assertEquals("交易待确认", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        new TuozhanPayActivity.AliPayHandler(pay).handleMessage(alipayResult("9000"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void aMembersTeamOpensTheNextLevels() throws Exception {
        // The second list is opened for member 41 with is_free 0.
        final VIPTuozhanSecondListActivity second = Robolectric.buildActivity(VIPTuozhanSecondListActivity.class,
                new Intent().putExtra("uid", "41").putExtra("is_free", 0)).setup().get();
        final ListView list = (ListView) second.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        // The first request carries the member's id as "uid" and the logged-in user's id 7 as
        // "login_uid".
        assertEquals("41", server.requests().get(0).fields.get("uid"));
        assertEquals("7", server.requests().get(0).fields.get("login_uid"));
        // Tapping the member row opens the third list and passes the same member id on.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(VIPTuozhanThirdListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("41", next.getStringExtra("uid"));

        final VIPTuozhanThirdListActivity third = Robolectric.buildActivity(VIPTuozhanThirdListActivity.class, next).setup().get();
        final ListView rows = (ListView) third.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 1;
            }
        }));
        // The third list's request is the server's second request and again names member 41. Its
        // row shows the count 3 from MEMBERS.
        assertEquals("41", server.requests().get(1).fields.get("uid"));
        assertEquals("直属下级：3人", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void freeOpeningSendsTheFirstLevelAndEndsTheFreeOffer() throws Exception {
        StandIn.answer(data.getRoot(), "distribute/index", LEVELS);
        StandIn.answer(data.getRoot(), "distribute/free_recharge", "{\"code\":\"2000\",\"msg\":\"开通成功\"}");
        // The controller is kept so the pay screen can be paused, resumed and destroyed around the
        // free opening, as happens when another screen covers it.
        org.robolectric.android.controller.ActivityController<TuozhanPayActivity> pay = Robolectric.buildActivity(
                TuozhanPayActivity.class, new Intent().putExtra("is_free", 1)).setup();
        // With is_free 1, the pay screen offers the free opening through tv_right.
        assertEquals(View.VISIBLE, pay.get().findViewById(R.id.tv_right).getVisibility());
        pay.pause();
        // Although LEVELS has two rows, the free screen shows one. The request below sends
        // vip_type 1.
        final Tuozhan365PayActivity free = Robolectric.buildActivity(Tuozhan365PayActivity.class, new Intent()).setup().get();
        final ListView list = (ListView) free.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        // The recommender ID is required even for the free opening.
        free.findViewById(R.id.tv_pay).performClick();
        assertEquals("请输入姓氏传承ID", ShadowToast.getTextOfLatestToast());
        ((EditText) free.findViewById(R.id.et_bianhao)).setText("1007");
        free.findViewById(R.id.tv_pay).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return free.isFinishing();
            }
        }));
        // The free opening sends the first level and the typed ID, and the screen finishes once
        // the reply arrives.
        StandInServer.Received sent = server.last("/api/distribute/free_recharge");
        assertEquals("1", sent.fields.get("vip_type"));
        assertEquals("1007", sent.fields.get("rnumber"));
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        // After the free opening, resuming the pay screen hides tv_right, so the offer cannot be
        // used twice.
        pay.resume();
        assertEquals(View.GONE, pay.get().findViewById(R.id.tv_right).getVisibility());
        // The full teardown must leave no receiver for the refresh action registered with the
        // application.
        pay.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.refresh.tuozhanpay")));
    }

    /**
     * Builds the team screen and waits for both of its loads: the member list with one row, and
     * the info reply whose ID fills tv_recomment_number. The two replies can arrive in either
     * order.
     */
    private VIPTuozhanFirstListActivity startTeam() throws Exception {
        final VIPTuozhanFirstListActivity team = Robolectric.buildActivity(VIPTuozhanFirstListActivity.class, new Intent()).setup().get();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) team.findViewById(R.id.lv_list)).getAdapter().getCount() == 1
                        && text(team, R.id.tv_recomment_number).length() > 0;
            }
        }));
        return team;
    }

    private TuozhanPayActivity startPay(Intent intent) throws Exception {
        // setClass targets the pay screen while keeping the caller's extras, so a bare test intent
        // and an intent captured from the team screen both work.
        intent.setClass(RuntimeEnvironment.getApplication(), TuozhanPayActivity.class);
        final TuozhanPayActivity pay = Robolectric.buildActivity(TuozhanPayActivity.class, intent).setup().get();
        // Waits until both LEVELS rows are shown, because the pay checks depend on them.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) pay.findViewById(R.id.lv_list)).getAdapter().getCount() == 2;
            }
        }));
        return pay;
    }


    /**
     * Reads the current text of a TextView on the given screen.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What Alipay's PayTask.payV2 hands back, as the pay thread posts it. */
    private static Message alipayResult(String status) {
        // Only resultStatus is put in the map, and that is all the handler's checks here rely on.
        // what is 1, the code the handler receives in these tests.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = result;
        return msg;
    }
}
