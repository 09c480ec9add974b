/*
 * Tests MemorialDayActivity against the local server in two modes. With no extras it lists the
 * signed-in user's days (uid 7 from shared preferences), shows the add button and lets a row be
 * deleted. With flag false and another uid it lists that person's days, with the add button and
 * the row delete hidden. Each test registers the DAYS answer before start builds the screen, then
 * waits for the adapter to reach the expected count.
 */
package com.nortatra.familytree.activity.ryan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Memorial days: one's own list (with delete and add) and another person's, read only. */
@RunWith(RobolectricTestRunner.class)
public class MemorialDayJobsTest {

    /**
     * The two entries have ids 1 and 2. The delete test removes the second, so only the first name
     * remains.
     */
    private static final String DAYS = "{\"code\":\"2000\",\"data\":[{\"id\":\"1\",\"name\":\"祖父忌日\",\"memorial_day\":\"03-12\","
            + "\"create_time\":\"2020-01-01\"},{\"id\":\"2\",\"name\":\"祖母生辰\",\"memorial_day\":\"08-15\",\"create_time\":\"2020-01-02\"}]}";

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
    public void ownMemorialDaysAreListedAndOneIsDeleted() throws Exception {
        StandIn.answer(data.getRoot(), "user/memorial_day_list", DAYS);
        StandIn.answer(data.getRoot(), "user/memorial_day_del", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        // An empty intent gives the own-list mode, so the request carries the stored uid 7 and the
        // right-hand add button is visible.
        Activity activity = start(new Intent());
        final ListView list = (ListView) activity.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        }));
        assertEquals("7", server.last("/api/user/memorial_day_list").fields.get("uid"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_right).getVisibility());
        // Passing a null convertView inflates a fresh row, so the texts shown come from the
        // adapter's current data.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("祖母生辰", text(second, R.id.tv_name));
        assertEquals("08-15", text(second, R.id.tv_time));
        // Deleting sends the row's id, 2, and on success removes that row locally. The count
        // dropping from 2 to 1 is the signal to stop idling.
        second.findViewById(R.id.tv_delete).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        assertEquals("2", server.last("/api/user/memorial_day_del").fields.get("id"));
        assertEquals("删除纪念日成功", ShadowToast.getTextOfLatestToast());
        assertEquals("祖父忌日", text(list.getAdapter().getView(0, null, list), R.id.tv_name));

        // The add button starts AddMemorialDayActivity. The intent is only recorded here, not
        // launched.
        activity.findViewById(R.id.tv_right).performClick();
        assertEquals(AddMemorialDayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherPersonsMemorialDaysAreReadOnly() throws Exception {
        StandIn.answer(data.getRoot(), "user/memorial_day_list", DAYS);
        // With flag false and uid 9, the list request asks for user 9 instead of the stored 7.
        Activity activity = start(new Intent().putExtra("flag", false).putExtra("uid", "9"));
        final ListView list = (ListView) activity.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        }));
        assertEquals("9", server.last("/api/user/memorial_day_list").fields.get("uid"));
        assertTrue(activity.findViewById(R.id.tv_right).getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.tv_delete).getVisibility());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }


    /**
     * Idles the main looper twenty times with a 20 ms sleep each time, about 400 ms in all, so the
     * first list answer can arrive. This is not a guarantee, so callers still wait with idleUntil
     * afterwards.
     */
    private static Activity start(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(MemorialDayActivity.class, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }
}
