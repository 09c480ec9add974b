package com.nortatra.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** Sayings: my home-town sayings (我的家乡话), and the empty list that reloads on a tap. */
@RunWith(RobolectricTestRunner.class)
public class SayingJobsTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void mySayingsAreListedWithTheirPlace() throws Exception {
        StandIn.answer(data.getRoot(), "hometown/my_voices", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":1,\"data\":["
                + "{\"hid\":\"5\",\"user_login\":\"张三\",\"content\":\"吃饭了冇\",\"province\":\"湖南省\",\"city\":\"长沙市\","
                + "\"like_num\":4,\"timer\":6,\"file_url\":\"http://127.0.0.1:1/a.spx\",\"comment\":[]}]}");
        final MySayingHallActivity screen = Robolectric.buildActivity(MySayingHallActivity.class, new Intent()).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        StandInServer.Received request = server.requests().get(0);
        assertEquals("/api/hometown/my_voices", request.path);
        assertEquals("7", request.fields.get("uid"));
        assertEquals("1", request.fields.get("p"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("吃饭了冇", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("湖南省 长沙市", ((TextView) row.findViewById(R.id.tv_position)).getText().toString());
        assertEquals("4", ((TextView) row.findViewById(R.id.tv_hands)).getText().toString());
    }

    @Test
    public void emptyListShowsNoDataAndATapReloads() throws Exception {
        StandIn.answer(data.getRoot(), "hometown/my_voices", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":0,\"data\":[]}");
        final MySayingHallActivity screen = Robolectric.buildActivity(MySayingHallActivity.class, new Intent()).setup().get();
        final View noData = screen.findViewById(R.id.rl_nodata);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return noData.getVisibility() == View.VISIBLE;
            }
        }));
        noData.performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests().size() == 2;
            }
        }));
        assertEquals("1", server.requests().get(1).fields.get("p"));
    }
}
