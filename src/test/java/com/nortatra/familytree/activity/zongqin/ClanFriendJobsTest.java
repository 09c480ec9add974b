package com.nortatra.familytree.activity.zongqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.zyx.MapNavigationActivity;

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

/** Clan friends: mine around my place and the way to one; nearby ones, a friend's place on the map, adding, filtering. */
@RunWith(RobolectricTestRunner.class)
public class ClanFriendJobsTest {

    private static final String NEARBY = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":[{\"id\":\"31\",\"user_login\":\"李明\","
            + "\"lat\":\"30.25\",\"lng\":\"120.5\",\"meter\":\"3\"}]}";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
        StandIn.answer(data.getRoot(), "clanfriends/nearby_friends", NEARBY);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void nearbyFriendOpensMapNavigationAtHisPlace() throws Exception {
        NeerestFriendActivity screen = open();
        StandInServer.Received request = request("/api/clanfriends/nearby_friends");
        assertEquals("30.1", request.fields.get("lat"));
        assertEquals("120.2", request.fields.get("lng"));
        assertEquals("7", request.fields.get("uid"));
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        TextView range = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_range);
        assertEquals("3km", range.getText().toString());

        list.performItemClick(null, 0, 0);
        Intent place = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapNavigationActivity.class.getName(), place.getComponent().getClassName());
        MapNavigationActivity map = Robolectric.buildActivity(MapNavigationActivity.class, place).setup().get();
        assertEquals("李明", ((TextView) map.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("纬度：30.25", ((TextView) map.findViewById(R.id.tv_latitude)).getText().toString());
        assertEquals("经度：120.5", ((TextView) map.findViewById(R.id.tv_longitude)).getText().toString());
    }

    @Test
    public void addingANearbyFriendSendsHisId() throws Exception {
        StandIn.answer(data.getRoot(), "clanfriends/apply", "{\"code\":\"2000\",\"msg\":\"申请已发送\"}");
        NeerestFriendActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_add).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "申请已发送".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        StandInServer.Received request = request("/api/clanfriends/apply");
        assertEquals("31", request.fields.get("other_uid"));
        assertEquals("7", request.fields.get("uid"));
    }

    @Test
    public void filterSendsTheChosenAgeRangeAndShowsItsAnswer() throws Exception {
        StandIn.answer(data.getRoot(), "clanfriends/nearby_friends_search", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":["
                + "{\"id\":\"32\",\"user_login\":\"王芳\",\"lat\":\"30\",\"lng\":\"120\",\"meter\":\"5\"},"
                + "{\"id\":\"33\",\"user_login\":\"王强\",\"lat\":\"30\",\"lng\":\"120\",\"meter\":\"8\"}]}");
        final NeerestFriendActivity screen = open();
        screen.findViewById(R.id.tv_right).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Spinner age = (Spinner) popup.getContentView().findViewById(R.id.sp_age);
        age.setSelection(2);
        StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
        popup.getContentView().findViewById(R.id.tv_filter).performClick();
        final ListView list = (ListView) screen.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        }));
        StandInServer.Received request = request("/api/clanfriends/nearby_friends_search");
        assertEquals("2", request.fields.get("age_level"));
        assertEquals("1", request.fields.get("p"));
    }

    @Test
    public void clanFriendsAroundMyPlaceAndTheWayToOne() throws Exception {
        StandIn.answer(data.getRoot(), "clanfriends/index", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"list\":["
                + "{\"other_uid\":\"41\",\"username\":\"张伯\",\"lat\":\"28.2\",\"lng\":\"112.9\",\"create_time\":\"1700000000\"},"
                + "{\"other_uid\":\"42\",\"username\":\"张叔\",\"lat\":\"\",\"lng\":\"\"}]}}");
        // a user who agreed to the privacy terms at the start (the location SDK needs that)
        FamilyApplication.agreeProtocol();
        final ZongqinFriendActivity screen = Robolectric.buildActivity(ZongqinFriendActivity.class, new Intent()).setup().get();
        // the location service answers with a fix
        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(0);
        fix.setLatitude(28.1);
        fix.setLongitude(112.8);
        screen.mLocationListener.onLocationChanged(fix);
        final ListView list = (ListView) screen.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        }));
        StandInServer.Received request = request("/api/clanfriends/index");
        assertEquals("28.1", request.fields.get("lat"));
        assertEquals("112.8", request.fields.get("lng"));

        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_go).performClick();
        Intent place = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapNavigationActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("张伯", place.getStringExtra("name"));
        assertEquals(28.2, place.getDoubleExtra("x", 0), 1e-9);
        assertEquals(112.9, place.getDoubleExtra("y", 0), 1e-9);

        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_go).performClick();
        assertEquals("对象还未设置位置", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.tv_right).performClick();
        Intent nearby = shadowOf(screen).getNextStartedActivity();
        assertEquals(NeerestFriendActivity.class.getName(), nearby.getComponent().getClassName());
        assertEquals("28.1", nearby.getStringExtra("lat"));
        assertEquals("112.8", nearby.getStringExtra("lng"));
    }

    /** As ZongqinFriendActivity opens it: its location as strings. */
    private NeerestFriendActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NeerestFriendActivity.class);
        intent.putExtra("lat", "30.1");
        intent.putExtra("lng", "120.2");
        final NeerestFriendActivity screen = Robolectric.buildActivity(NeerestFriendActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        return screen;
    }

    private StandInServer.Received request(String path) {
        for (StandInServer.Received r : server.requests()) {
            if (r.path.equals(path)) {
                return r;
            }
        }
        throw new AssertionError("no request to " + path + " in " + server.requests());
    }
}
