/*
 * Drives the POS-machine screens through Robolectric against a local StandInServer, whose JSON
 * answers are files written under a temporary folder, and checks both what the screens show and
 * which requests they sent. setUp stores the uid and answers the guide text, the own machine and
 * the promoted machines. It then opens MyPosActivity and waits until all three answers are shown,
 * so every test starts from a loaded screen. Tests reach the records, promoted-info and next-level
 * list screens by building each one from the Intent the previous screen started. They find the
 * request an action caused by taking the request count just before it.
 */
package com.nortatra.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.familyadd.POSNextListActivity;
import com.nortatra.familytree.activity.familyadd.PosRecordActivity;
import com.nortatra.familytree.activity.familyadd.TuiguangInfoActivity;

import commonutils.SPUtil;

import java.util.concurrent.Callable;

import refreshframe.PullToRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** POS machines (my business): the own machine and the promoted ones, binding and unbinding, trade records. */
@RunWith(RobolectricTestRunner.class)
public class PosJobsTest {

    /**
     * A new folder for each test; StandIn.start and every StandIn.answer use its root, so answers
     * written by one test never reach another.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Records every request in arrival order, with its path and fields, so tests can index into
     * requests() from a count taken before an action.
     */
    private StandInServer server;
    /**
     * Built and fully loaded in setUp; the text helper reads only this activity's views.
     */
    private MyPosActivity pos;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        // The signed-in user id is stored before the activity is built, so it is already in place
        // when the first loads go out.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
        // The quadruple backslash in Java becomes an escaped backslash in JSON, so the parsed text
        // holds a literal backslash followed by n. The first test expects a real line break
        // between 第一步 and 第二步, so the screen turns that pair into a newline.
        StandIn.answer(data.getRoot(), "pos/text", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"text\":\"第一步\\\\n第二步\"}}");
        // Here list is a single object, not an array: it is the own machine, and money 1200 is
        // shown as 已结算：1200.
        StandIn.answer(data.getRoot(), "pos/index", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"money\":\"1200\","
                + "\"list\":{\"pos_number\":\"P-100\",\"create_time\":\"1577836800\"}}}");
        // One promoted machine, whose self_bind_uid 44 is later passed on as POS_UID and sent as
        // uid by the next-level list.
        StandIn.answer(data.getRoot(), "pos/other_bind", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":["
                + "{\"pos_number\":\"P-200\",\"self_bind_uid\":\"44\",\"create_time\":\"1577836800\"}]}");
        // setup() takes the activity through create, start and resume, which starts the loads; the
        // answers arrive later, hence the wait below.
        pos = Robolectric.buildActivity(MyPosActivity.class, new Intent()).setup().get();
        final ListView list = (ListView) pos.findViewById(R.id.lv_list);
        // All three conditions are polled together because the three answers may land in any
        // order; if they never all hold, assertTrue fails setUp.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1 && text(R.id.tv_local_number).length() > 0
                        && text(R.id.tv_guide).contains("第二步");
            }
        }));
    }

    @After
    public void tearDown() throws Exception {
        // setUp starts a new server for every test, so each one is shut down here.
        server.shutdown();
    }

    @Test
    public void machinesShowAndOpenTheirRecords() throws Exception {
        assertEquals("已结算：1200", text(R.id.tv_total));
        assertEquals("P-100", text(R.id.tv_local_number));
        assertEquals("第一步\n第二步", text(R.id.tv_guide));
        // Robolectric only records the started Intent and does not launch it, so the test inspects
        // its target class and extras.
        pos.findViewById(R.id.ll_item).performClick();
        Intent records = shadowOf(pos).getNextStartedActivity();
        assertEquals(PosRecordActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("P-100", records.getStringExtra("POS_NUMBER"));

        // tv_tuiguang switches lv_list to the promoted machines; its single row is P-200 from the
        // other_bind answer.
        pos.findViewById(R.id.tv_tuiguang).performClick();
        ListView list = (ListView) pos.findViewById(R.id.lv_list);
        // getView with a null convertView inflates a fresh row, which is enough to read its title
        // and to pass to performItemClick.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("P-200", ((TextView) row.findViewById(R.id.tv_pos_title)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent info = shadowOf(pos).getNextStartedActivity();
        assertEquals(TuiguangInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("P-200", info.getStringExtra("POS_NUMBER"));
        // POS_UID carries the machine's self_bind_uid 44, not the signed-in uid 7.
        assertEquals("44", info.getStringExtra("POS_UID"));
    }

    @Test
    public void bindingAPromotedMachineSendsItsNumber() throws Exception {
        StandIn.answer(data.getRoot(), "pos/bind", "{\"code\":\"2000\",\"msg\":\"绑定成功\"}");
        pos.findViewById(R.id.tv_tuiguang).performClick();
        // tv_bind opens a popup for typing a machine number.
        pos.findViewById(R.id.tv_bind).performClick();
        PopupWindow bind = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bind.isShowing());
        // Confirming with an empty number is refused locally with the 您还没有输入POS机编号 toast.
        bind.getContentView().findViewById(R.id.tv_sure).performClick();
        assertEquals("您还没有输入POS机编号", ShadowToast.getTextOfLatestToast());
        // The popup is reopened, but the test keeps the PopupWindow it fetched earlier, relying on
        // the screen reusing one popup instance.
        pos.findViewById(R.id.tv_bind).performClick();
        ((EditText) bind.getContentView().findViewById(R.id.et_pos_number)).setText("P-300");
        bind.getContentView().findViewById(R.id.tv_sure).performClick();
        // The count is read right after the click, relying on the bind being sent only during
        // idling. The next two recorded requests are then the bind and the list reload.
        final int before = server.requests().size();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests().size() >= before + 2;
            }
        }));
        StandInServer.Received sent = server.requests().get(before);
        assertEquals("/api/pos/bind", sent.path);
        // The bind request carries type 2 and the typed number.
        assertEquals("2", sent.fields.get("type"));
        assertEquals("P-300", sent.fields.get("pos_number"));
        // After a successful bind, the promoted list is reloaded and the server's msg is shown as
        // a toast.
        assertEquals("/api/pos/other_bind", server.requests().get(before + 1).path);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindingTheOwnMachineAsksAndSendsItsNumber() throws Exception {
        StandIn.answer(data.getRoot(), "pos/unbind", "{\"code\":\"2000\",\"msg\":\"解绑成功\"}");
        // Unbinding the own machine first shows a confirmation dialog; the request goes out after
        // its sure button is pressed.
        pos.findViewById(R.id.tv_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        final int before = server.requests().size();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests().size() >= before + 2;
            }
        }));
        StandInServer.Received sent = server.requests().get(before);
        assertEquals("/api/pos/unbind", sent.path);
        assertEquals("P-100", sent.fields.get("pos_number"));
        // After unbinding, the screen reloads its own machine from pos/index.
        assertEquals("/api/pos/index", server.requests().get(before + 1).path);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnboundMachineNoLongerShowsItsNumber() throws Exception {
        StandIn.answer(data.getRoot(), "pos/unbind", "{\"code\":\"2000\",\"msg\":\"解绑成功\"}");
        // The reload answer has no list, so the own machine ends up with no number.
        StandIn.answer(data.getRoot(), "pos/index", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"money\":\"1200\"}}");
        pos.findViewById(R.id.tv_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.tv_local_number).isEmpty();
            }
        }));
        pos.findViewById(R.id.ll_item).performClick();
        // The row still opens the records, now with POS_NUMBER as an empty string rather than a
        // missing extra.
        assertEquals("", shadowOf(pos).getNextStartedActivity().getStringExtra("POS_NUMBER"));
    }

    @Test
    public void tradeRecordsShowTheMachinesTradesAndUnsettledTotal() throws Exception {
        final PosRecordActivity records = openRecords();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The wait is on the total text because the records load only after the activity
                // is set up.
                return ((TextView) records.findViewById(R.id.tv_total)).getText().toString().contains("350");
            }
        }));
        // The last recorded request is the first tab's record load.
        StandInServer.Received sent = server.requests().get(server.requests().size() - 1);
        assertEquals("/api/pos/record", sent.path);
        assertEquals("P-100", sent.fields.get("pos_number"));
        // The first tab, the unsettled one, sends deal_status 1 along with the machine's number.
        assertEquals("1", sent.fields.get("deal_status"));
        assertEquals("未结算pos机交易总额：350", ((TextView) records.findViewById(R.id.tv_total)).getText().toString());
        // Each tab is a fragment tagged by its index as a string; tag 0 is the first tab.
        ListView list = (ListView) records.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.lv_list);
        // In a record row, tv_pos_title shows the trade's deal_money.
        assertEquals("100", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_pos_title)).getText().toString());
    }

    /** Opens the trade records from the machine row, the server holding one unsettled trade. */
    private PosRecordActivity openRecords() throws Exception {
        // The same answer serves both tabs until a test rewrites it.
        StandIn.answer(data.getRoot(), "pos/record", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"undeal_money\":\"350\","
                + "\"list\":[{\"deal_money\":\"100\",\"deal_date\":\"2020-01-02\"}]}}");
        pos.findViewById(R.id.ll_item).performClick();
        // The records screen is built from the Intent the machine row started, as the system would
        // do.
        return Robolectric.buildActivity(PosRecordActivity.class, shadowOf(pos).getNextStartedActivity()).setup().get();
    }

    @Test
    public void refreshingTradeRecordsToNoneClearsTheShownOnes() throws Exception {
        final PosRecordActivity records = openRecords();
        // tv_well switches to the second tab. The wait also covers fragment 1 not existing yet,
        // which rows reports as -1.
        records.findViewById(R.id.tv_well).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(records, "0") == 1 && rows(records, "1") == 1;
            }
        }));
        // The rewritten answer has an empty list, so a refresh must clear the rows already shown
        // rather than keep them.
        StandIn.answer(data.getRoot(), "pos/record", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"undeal_money\":\"0\",\"list\":[]}}");
        for (String tab : new String[]{"0", "1"}) {
            int sent = server.requests().size();
            ((PullToRefreshLayout.OnRefreshListener) records.getSupportFragmentManager().findFragmentByTag(tab)).onRefresh(null);
            // The loop waits for the reload request, then idles once more so its answer is applied
            // before the rows are counted.
            assertTrue(StandIn.idleUntil(StandIn.requested(server, sent + 1)));
            StandIn.idle();
            assertEquals(0, rows(records, tab));
        }
    }

    @Test
    public void promotedMachineShowsTheMachinesBoundBelowIt() throws Exception {
        pos.findViewById(R.id.tv_tuiguang).performClick();
        ListView list = (ListView) pos.findViewById(R.id.lv_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The info screen is built from the promoted row's Intent, which carries P-200 and POS_UID
        // 44.
        TuiguangInfoActivity info = Robolectric.buildActivity(TuiguangInfoActivity.class,
                shadowOf(pos).getNextStartedActivity()).setup().get();
        info.findViewById(R.id.tv_next).performClick();
        Intent below = shadowOf(info).getNextStartedActivity();
        assertEquals(POSNextListActivity.class.getName(), below.getComponent().getClassName());
        // The count is taken before building, since the list starts loading during setup.
        final int before = server.requests().size();
        final POSNextListActivity next = Robolectric.buildActivity(POSNextListActivity.class, below).setup().get();
        final ListView rows = (ListView) next.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 1;
            }
        }));
        StandInServer.Received sent = server.requests().get(before);
        assertEquals("/api/pos/other_bind", sent.path);
        // The list asks for the machines bound below with the promoted machine's binder uid 44,
        // not the signed-in uid.
        assertEquals("44", sent.fields.get("uid"));
        // Clicking a row opens that machine's records; the other_bind answer still lists P-200
        // here.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent records = shadowOf(next).getNextStartedActivity();
        assertEquals(PosRecordActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("P-200", records.getStringExtra("POS_NUMBER"));
        info.findViewById(R.id.tv_record).performClick();
        assertEquals("P-200", shadowOf(info).getNextStartedActivity().getStringExtra("POS_NUMBER"));
    }

    /**
     * Returns -1 while the tab's fragment or its view does not exist yet, so a wait can poll
     * before the tab is made.
     */
    private static int rows(PosRecordActivity records, String tab) {
        Fragment page = records.getSupportFragmentManager().findFragmentByTag(tab);
        return page == null || page.getView() == null ? -1 : ((ListView) page.getView().findViewById(R.id.lv_list)).getAdapter().getCount();
    }

    private String text(int id) {
        return ((TextView) pos.findViewById(id)).getText().toString();
    }
}
