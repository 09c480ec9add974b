/*
 * Tests the promotion screens: TuiGuangLvOneActivity lists the people a user brought in, and
 * MyTuiGuangDetailActivity shows the promotion summary. Opened without extras, the list shows the
 * logged-in user's people, sends uid and login_uid both as 7, and each row leads one level down.
 * Opened with o_uid and o_user_login, it lists that person's people under their name, and its rows
 * lead nowhere. setUp answers recommend_list with two people, and start() waits for both rows.
 */
package com.nortatra.familytree.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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

import standin.StandInServer;

/** My promotions (personal centre): the people I brought in, and one level further, theirs. */
@RunWith(RobolectricTestRunner.class)
public class PromotionJobsTest {

    /**
     * Two people, 41 and 42, so start() waits for two rows.
     */
    private static final String PEOPLE = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"list\":["
            + "{\"id\":\"41\",\"user_login\":\"张三\",\"avatar\":\"\"},{\"id\":\"42\",\"user_login\":\"王五\",\"avatar\":\"\"}]}}";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
        // The same answer serves both levels, because the levels differ only in the request fields
        // and the title.
        StandIn.answer(data.getRoot(), "myrecommend/recommend_list", PEOPLE);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void myPromotionsListPeopleAndOpenTheirs() throws Exception {
        TuiGuangLvOneActivity mine = start(new Intent());
        ListView list = (ListView) mine.findViewById(R.id.lv_list);
        assertEquals("推广列表", ((TextView) mine.findViewById(R.id.tv_center)).getText().toString());
        StandInServer.Received sent = server.requests().get(0);
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("7", sent.fields.get("login_uid"));
        // "p" 1 asks for the first page.
        assertEquals("1", sent.fields.get("p"));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("王五", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // At the first level each row shows the next arrow.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_next).getVisibility());
        row.performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(TuiGuangLvOneActivity.class.getName(), next.getComponent().getClassName());
        // The row's id and name become o_uid and o_user_login, which make the next screen the
        // second level.
        assertEquals("42", next.getStringExtra("o_uid"));
        assertEquals("王五", next.getStringExtra("o_user_login"));
    }

    @Test
    public void aPersonsPromotionsAreTheLastLevel() throws Exception {
        // These extras mirror the intent a first-level row click produces.
        TuiGuangLvOneActivity theirs = start(new Intent().putExtra("o_uid", "42").putExtra("o_user_login", "王五"));
        ListView list = (ListView) theirs.findViewById(R.id.lv_list);
        assertEquals("王五的推广列表", ((TextView) theirs.findViewById(R.id.tv_center)).getText().toString());
        // uid becomes the viewed person's id, while login_uid stays the logged-in user.
        assertEquals("42", server.requests().get(0).fields.get("uid"));
        assertEquals("7", server.requests().get(0).fields.get("login_uid"));
        View row = list.getAdapter().getView(0, null, list);
        // No arrow at the second level, and a click starts nothing.
        assertEquals(View.GONE, row.findViewById(R.id.iv_next).getVisibility());
        row.performClick();
        assertNull(shadowOf(theirs).getNextStartedActivity());
    }

    @Test
    public void promotionSummaryShowsTheCountsAndOpensTheList() throws Exception {
        // The summary answer has vip_total 3 and total_money 88.8, shown in tv_2 and tv_3.
        StandIn.answer(data.getRoot(), "myrecommend/recommend_info", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":"
                + "{\"total\":\"12\",\"vip_total\":\"3\",\"total_money\":\"88.8\",\"info\":\"推广说明\"}}");
        final com.nortatra.familytree.activity.zyx.MyTuiGuangDetailActivity summary = Robolectric.buildActivity(
                com.nortatra.familytree.activity.zyx.MyTuiGuangDetailActivity.class, new Intent()).setup().get();
        // tv_1 is filled only when the summary answer is bound, so an empty tv_1 means still
        // loading.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) summary.findViewById(R.id.tv_1)).getText().length() > 0;
            }
        }));
        assertEquals("7", server.requests().get(0).fields.get("uid"));
        assertEquals("3", ((TextView) summary.findViewById(R.id.tv_2)).getText().toString());
        assertEquals("88.8", ((TextView) summary.findViewById(R.id.tv_3)).getText().toString());
        // tv_right on the summary opens the promotion list.
        summary.findViewById(R.id.tv_right).performClick();
        assertEquals(TuiGuangLvOneActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
    }

    private TuiGuangLvOneActivity start(Intent intent) throws Exception {
        // setup() runs the lifecycle up to resume, which requests the list.
        final TuiGuangLvOneActivity activity = Robolectric.buildActivity(TuiGuangLvOneActivity.class, intent).setup().get();
        // Both tests rely on the two-person answer from setUp being bound before they read rows.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) activity.findViewById(R.id.lv_list)).getAdapter().getCount() == 2;
            }
        }));
        return activity;
    }
}
