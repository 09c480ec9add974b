/*
 * Drives the life services grid screen against a local server started on a temporary folder, then
 * follows a tapped cell into the web screen. setUp starts the server and stores uid 7 in
 * preferences before each test, so the screen's first request carries it. tearDown shuts the
 * server down, so each test gets a new one. The test seeds the list reply, builds the activity and
 * waits until the grid holds both entries. It then checks the request and the second cell, and
 * feeds the started intent into CommonWebActivity to see which URL its WebView loads.
 */
package com.nortatra.familytree.activity.year201901;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.CommonWebActivity;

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

/** Web pages: the life services (生活服务) grid opens a service's page in the web screen. */
@RunWith(RobolectricTestRunner.class)
public class LifeServiceJobsTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The TemporaryFolder rule gives each test a fresh root, so replies seeded in one test
        // never reach another.
        server = StandIn.start(data.getRoot());
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void aServiceOpensItsPage() throws Exception {
        // Two entries are seeded so that position 1 picks the second entry, whose name and link
        // differ from the first.
        StandIn.answer(data.getRoot(), "lifeservice/index", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":["
                + "{\"id\":\"1\",\"name\":\"水电缴费\",\"link\":\"http://example.com/pay\",\"image\":\"http://127.0.0.1:1/p.png\"},"
                + "{\"id\":\"2\",\"name\":\"家政服务\",\"link\":\"http://example.com/home\",\"image\":\"http://127.0.0.1:1/h.png\"}]}");
        ShengHuoFuWuActivity screen = Robolectric.buildActivity(ShengHuoFuWuActivity.class, new Intent()).setup().get();
        final GridView grid = (GridView) screen.findViewById(R.id.gv_list);
        // Loading happens off the test's thread, so the count is polled through idleUntil instead
        // of being read right after setup.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        }));
        assertEquals("7", server.requests().get(0).fields.get("uid"));
        // Asks the adapter for position 1 with no view to reuse, which gives the 家政服务 cell without
        // laying out the grid.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("家政服务", ((TextView) cell.findViewById(R.id.tv_1)).getText().toString());
        cell.performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("家政服务", page.getStringExtra("title"));

        // Building CommonWebActivity from that same intent checks the whole hand-off: the link
        // must travel in the intent for the WebView shadow to report it as last loaded.
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, page).setup().get();
        assertEquals("http://example.com/home", shadowOf((WebView) web.findViewById(R.id.web_show)).getLastLoadedUrl());
    }
}
