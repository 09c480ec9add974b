/*
 * Drives the hall-of-fame screens through Robolectric against a local StandInServer, whose reply
 * for each path is registered with StandIn.answer before the screen that needs it is built. Each
 * test sets a uid through SPUtil, opens the list activity and works its popup menu. It then checks
 * two things: the requests the server recorded, in order, and the activity the list starts next.
 * Requests are numbered from zero within each test, so an index such as get(1) depends on the
 * exact order of screen loads and clicks.
 */
package com.nortatra.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;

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

@RunWith(RobolectricTestRunner.class)
public class FamousJobsTest {

    /**
     * A fresh folder for each test holds the server's data, so answers registered in one test
     * never carry over to another.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private Application app;
    /**
     * Created in setUp and shut down in tearDown; its requests() list is what the assertions read
     * back.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(data.getRoot());
        // The tests later expect this uid to come back as the "uid" field of outgoing requests.
        SPUtil.putString(app, "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void theHallOfFameFiltersBySurnameAndOpensAPersonsPage() throws Exception {
        StandIn.answer(data.getRoot(), "celebrity/lst", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":1,\"data\":["
                + "{\"id\":\"9\",\"title\":\"王羲之\",\"desc\":\"书圣\"},{\"id\":\"10\",\"title\":\"王维\",\"desc\":\"诗佛\"}]}");
        FamousListActivity list = Robolectric.buildActivity(FamousListActivity.class).setup().get();
        final ListView lv = (ListView) list.findViewById(R.id.lv_list);
        // Request 0 is the first page of the list, sent while the activity is set up.
        waitForRequests(1);
        // The adapter fills after the reply arrives, so the test idles until both entries from the
        // answer are present.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == 2;
            }
        }));

        list.findViewById(R.id.iv_right).performClick();
        // The first popup is the menu, and clicking its filter item makes a new popup the latest
        // one, which is why popup() is read again on the next line.
        popup().getContentView().findViewById(R.id.tv_screen).performClick();
        View filter = popup().getContentView();
        ((EditText) filter.findViewById(R.id.et_family)).setText("王");
        filter.findViewById(R.id.tv_filter).performClick();
        waitForRequests(2);
        // Index 1 because index 0 is the initial load; filtering restarts from page "1" with the
        // typed surname.
        StandInServer.Received filtered = server.requests().get(1);
        assertEquals("/api/celebrity/lst", filtered.path);
        assertEquals("王", filtered.fields.get("surname"));
        assertEquals("1", filtered.fields.get("p"));

        // Position 1 is the second entry of the answer, whose id "10" must come through as the
        // "cid" extra.
        lv.performItemClick(null, 1, 1);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(FamousDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10", next.getStringExtra("cid"));

        StandIn.answer(data.getRoot(), "celebrity/detail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"name\":\"王维\","
                + "\"province\":\"山西\",\"city\":\"运城\",\"area\":\"永济\",\"content\":\"唐代诗人\",\"avatar\":\"\"}}");
        // The detail screen is built from the captured intent, so it sees the same cid the list
        // put in.
        FamousDetailActivity detail = Robolectric.buildActivity(FamousDetailActivity.class, next).setup().get();
        final TextView name = (TextView) detail.findViewById(R.id.tv_name);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "王维".equals(name.getText().toString());
            }
        }));
        // The area line joins province, city and area with no separator between them.
        assertEquals("山西运城永济", ((TextView) detail.findViewById(R.id.tv_area)).getText().toString());
        assertEquals("唐代诗人", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        // Request 2 comes after the list load and the filtered load.
        assertEquals("10", server.requests().get(2).fields.get("cid"));
    }

    @Test
    public void anApplicationForTheHallOfFameIsSent() throws Exception {
        // An empty data array is enough here, because the list only has to load so that the menu
        // can be reached.
        StandIn.answer(data.getRoot(), "celebrity/lst", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":[]}");
        StandIn.answer(data.getRoot(), "celebrity/apply", "{\"code\":\"2000\",\"msg\":\"申请已提交\"}");
        FamousListActivity list = Robolectric.buildActivity(FamousListActivity.class).setup().get();
        waitForRequests(1);
        list.findViewById(R.id.iv_right).performClick();
        popup().getContentView().findViewById(R.id.tv_shenqing).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        final BecomeFamousActivity apply = Robolectric.buildActivity(BecomeFamousActivity.class, next).setup().get();

        type(apply, R.id.et_name, "王一");
        // A ten-digit number: submit must refuse it with a toast and send nothing, so the request
        // count stays at the single list load.
        type(apply, R.id.et_relation, "1380013800");
        type(apply, R.id.et_intro, "族中长者");
        apply.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.requests().size());

        // Eleven digits pass the check, and the activity finishes once the reply arrives.
        type(apply, R.id.et_relation, "13800138000");
        apply.findViewById(R.id.tv_submit).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return apply.isFinishing();
            }
        }));
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/celebrity/apply", sent.path);
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("王一", sent.fields.get("name"));
        assertEquals("13800138000", sent.fields.get("tel"));
        assertEquals("族中长者", sent.fields.get("introduce"));
        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Takes the most recent popup the application has shown and fails the test if it is not
     * showing.
     */
    private PopupWindow popup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Waits until the server has recorded at least count requests; ">=" keeps the condition true
     * if more requests arrive in the meantime.
     */
    private void waitForRequests(final int count) throws Exception {
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests().size() >= count;
            }
        }));
    }
}
