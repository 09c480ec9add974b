/*
 * Checks the friend-application list, its accept and refuse buttons, and the remark editor, each
 * against replies served by a StandInServer. setUp answers the notice path with one pending entry
 * and one passed entry, so open() can wait for exactly two rows. A test may register its own
 * answer for that path before calling open(). Rows are read by asking the adapter for freshly
 * built views, so a later read reflects any change to the row's data.
 */
package com.nortatra.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Messages: friend applications (申请列表), accepting and refusing one; a friend's remark. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * A separate folder for each test holds the server's data, so answers never leak between
     * tests.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
        // The pending ("notpass") entry is listed before the passed one, so row 0 is the applicant
        // with other_uid 21 and row 1 shows the passed status.
        StandIn.answer(data.getRoot(), "relations/relationsnotice", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":1,\"data\":{"
                + "\"notpass\":[{\"other_uid\":\"21\",\"user_login\":\"王五\",\"status\":\"0\"}],"
                + "\"pass\":[{\"other_uid\":\"22\",\"user_login\":\"赵六\",\"status\":\"1\"}]}}");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void applicationsAreListedAndAcceptingOpensTheApplicant() throws Exception {
        MyFriendApplyListActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        assertEquals("王五", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("已通过", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_status)).getText().toString());
        // Request 0 is the list load and carries the uid stored above.
        assertEquals("7", server.requests().get(0).fields.get("uid"));

        // Accepting sends no request here; it opens the applicant's details with other_uid 21 as
        // "info" and a flag marking the visit as an acceptance.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_pass).performClick();
        Intent applicant = shadowOf(screen).getNextStartedActivity();
        assertEquals(DataDetailsActivity.class.getName(), applicant.getComponent().getClassName());
        assertEquals("21", applicant.getStringExtra("info"));
        assertTrue(applicant.getBooleanExtra("isPassReq", false));
    }

    @Test
    public void anApplicationWithoutStatusIsStillListed() throws Exception {
        // This answer replaces the one from setUp. Its second entry has no status field and must
        // still produce a row, which keeps the count at two.
        StandIn.answer(data.getRoot(), "relations/relationsnotice", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":1,\"data\":{"
                + "\"pass\":[{\"other_uid\":\"22\",\"user_login\":\"赵六\",\"status\":\"1\"},{\"other_uid\":\"23\",\"user_login\":\"孙七\"}]}}");
        MyFriendApplyListActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        assertEquals("孙七", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void refusingAnApplicationMarksItRefused() throws Exception {
        StandIn.answer(data.getRoot(), "relations/unpass", "{\"code\":\"2000\",\"msg\":\"已拒绝该申请\"}");
        MyFriendApplyListActivity screen = open();
        final ListView list = (ListView) screen.findViewById(R.id.lv_list);
        // Row 0 is the pending application, so the refusal is sent for other_uid 21.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_nopass).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "已拒绝该申请".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // Index 1 because index 0 is the list load done in open().
        StandInServer.Received refuse = server.requests().get(1);
        assertEquals("/api/relations/unpass", refuse.path);
        assertEquals("21", refuse.fields.get("other_uid"));
        assertEquals("7", refuse.fields.get("uid"));
        // The row's status text changes after the reply without the list being reloaded, and a
        // newly built view already shows it.
        assertEquals("已拒绝", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void friendsRemarkIsSavedAndHandedBack() throws Exception {
        StandIn.answer(data.getRoot(), "relations/saveidentity", "{\"code\":\"2000\",\"msg\":\"保存成功\"}");
        // as a friend's details open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemarkActivity.class)
                .putExtra("remark", "堂哥").putExtra("info", "22").putExtra("isFriend", true);
        // Built directly from an intent, as the friend's details screen would send it, so the
        // current remark is prefilled.
        final RemarkActivity screen = Robolectric.buildActivity(RemarkActivity.class, intent).setup().get();
        EditText remark = (EditText) screen.findViewById(R.id.et_remark);
        assertEquals("堂哥", remark.getText().toString());
        remark.setText("大堂哥");
        screen.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
        // Index 0 because this screen loads nothing before the save.
        StandInServer.Received save = server.requests().get(0);
        assertEquals("/api/relations/saveidentity", save.path);
        assertEquals("22", save.fields.get("other_uid"));
        assertEquals("大堂哥", save.fields.get("identity"));
        // Before finishing, the activity hands the edited remark back with result code 100.
        assertEquals(100, shadowOf(screen).getResultCode());
        assertEquals("大堂哥", shadowOf(screen).getResultIntent().getStringExtra("remark"));
    }

    /** As the message list opens it for a friend message. */
    private MyFriendApplyListActivity open() throws Exception {
        // Type 1 is the value the message list passes for friend notices.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFriendApplyListActivity.class).putExtra("type", 1);
        final MyFriendApplyListActivity screen = Robolectric.buildActivity(MyFriendApplyListActivity.class, intent).setup().get();
        // Two rows match the two entries of the default answer, so a test's own answer must keep
        // that count.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) screen.findViewById(R.id.lv_list)).getAdapter().getCount() == 2;
            }
        }));
        return screen;
    }
}
