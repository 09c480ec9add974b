/*
 * Opens the message list against a StandInServer and checks three things: how a friend-request
 * notice is shown, where clicking it leads, and that the click reports it as read. Requests are
 * numbered in order, with 0 for the page load and 1 for the read report.
 */
package com.nortatra.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

@RunWith(RobolectricTestRunner.class)
public class MyMessagesJobsTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(data.getRoot());
        // Request 0 is expected to carry this uid.
        SPUtil.putString(app, "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void anUnreadFriendRequestIsMarkedReadAndOpensTheRequests() throws Exception {
        // The first notice has type "1" and status "0", so it must be labelled as a friend request
        // and show the unread mark. The second entry only brings the count to two.
        StandIn.answer(data.getRoot(), "user/mynotice", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":1,\"data\":["
                + "{\"id\":\"51\",\"type\":\"1\",\"title\":\"王二请求添加您为父辈\",\"status\":\"0\"},"
                + "{\"id\":\"52\",\"type\":\"2\",\"title\":\"宗亲请求\",\"status\":\"1\"}]}");
        StandIn.answer(data.getRoot(), "user/readmynotice", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        MyMassageActivity messages = Robolectric.buildActivity(MyMassageActivity.class).setup().get();
        final ListView list = (ListView) messages.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        }));
        assertEquals("7", server.requests().get(0).fields.get("uid"));
        assertEquals("1", server.requests().get(0).fields.get("p"));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("【好友请求】", ((TextView) first.findViewById(R.id.tv_messagetype)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_unread).getVisibility());

        // Clicking row 0 starts the request list with type 1 and sends the notice id 51 to
        // readmynotice.
        list.performItemClick(first, 0, 0);
        Intent next = shadowOf(messages).getNextStartedActivity();
        assertEquals(MyFriendApplyListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
        // The mark is checked on a freshly built row view, and the test idles because the read
        // request completes asynchronously.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getView(0, null, list).findViewById(R.id.iv_unread).getVisibility() == View.GONE;
            }
        }));
        // Index 1 follows the page load at index 0.
        assertEquals("/api/user/readmynotice", server.requests().get(1).path);
        assertEquals("51", server.requests().get(1).fields.get("id"));
    }
}
