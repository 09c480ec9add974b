/*
 * Robolectric tests that drive the clan friend screens (nearby list, clan friend list, a friend's
 * details, chat) against a StandInServer started per test in a fresh temporary folder. Each test
 * first registers with StandIn.answer the JSON answer for every API path it will hit, then opens a
 * screen with the intent its caller would build. It then clicks views and waits through
 * StandIn.idleUntil for the network work to land. Checks fall on three things: what the screen
 * shows, the form fields the server recorded for each path, and the intent the screen started
 * next. setUp stores uid 7 and the nearby answer for every test, and open and openClanFriends
 * bring their screens to a loaded state before a test goes on.
 */
package com.nortatra.familytree.activity.zongqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.OtherZoneActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Clan friends: mine around my place and the way to one, following and deleting one, a friend's details (his zone, accepting him), chatting (text and voice); nearby ones, a friend's place on the map, adding, filtering. */
@RunWith(RobolectricTestRunner.class)
public class ClanFriendJobsTest {

    /**
     * Nearby answer used by every test: one friend, id 31, with a meter value of 3, which the list
     * is expected to show as 3km.
     */
    private static final String NEARBY = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":[{\"id\":\"31\",\"user_login\":\"李明\","
            + "\"lat\":\"30.25\",\"lng\":\"120.5\",\"meter\":\"3\"}]}";

    /**
     * Details for the friend with id 41, the same id as the first row of the clan friend list in
     * openClanFriends; the screen is expected to show the address as province and city joined.
     */
    private static final String DETAILS = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"info\":{\"id\":\"41\",\"user_login\":\"张伯\","
            + "\"province\":\"湖南省\",\"city\":\"长沙市\",\"number\":\"ZQ1001\",\"birthday\":\"3\",\"sex\":\"1\"}}}";

    /**
     * A new folder for each test; the server and every StandIn.answer call take its root, so
     * answers registered in one test never reach another.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Started before any screen opens, since the screens send their first request while being
        // set up.
        server = StandIn.start(data.getRoot());
        // The uid the screens read from shared preferences; every request that carries uid is
        // expected to send this 7.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
        // Registered here rather than in each test because open() waits for this path's answer
        // before any test can go on.
        StandIn.answer(data.getRoot(), "clanfriends/nearby_friends", NEARBY);
    }

    @After
    public void tearDown() throws Exception {
        // Stops this test's server so the next test can start its own.
        server.shutdown();
    }

    @Test
    public void nearbyFriendOpensMapNavigationAtHisPlace() throws Exception {
        NeerestFriendActivity screen = open();
        // The lat and lng go out as the same strings open() put in the intent, unchanged.
        StandInServer.Received request = request("/api/clanfriends/nearby_friends");
        assertEquals("30.1", request.fields.get("lat"));
        assertEquals("120.2", request.fields.get("lng"));
        assertEquals("7", request.fields.get("uid"));
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        // The adapter builds a fresh row for position 0, so the text reflects the bound data:
        // meter 3 becomes 3km.
        TextView range = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_range);
        assertEquals("3km", range.getText().toString());

        // Clicking the row itself, not a button in it, opens the map for that friend.
        list.performItemClick(null, 0, 0);
        Intent place = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapNavigationActivity.class.getName(), place.getComponent().getClassName());
        // The started intent is fed to a real MapNavigationActivity, which proves its extras are
        // the ones that screen reads.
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
        // The add button inside a row sends the apply request for that row's friend, and the toast
        // text comes from the answer's msg.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_add).performClick();
        // Waits for the toast rather than the request, so the request is known to have been
        // answered before it is looked up.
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
        // The filter answer holds two friends, so a list of two shows that the filter result
        // replaced the nearby list of one.
        StandIn.answer(data.getRoot(), "clanfriends/nearby_friends_search", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":["
                + "{\"id\":\"32\",\"user_login\":\"王芳\",\"lat\":\"30\",\"lng\":\"120\",\"meter\":\"5\"},"
                + "{\"id\":\"33\",\"user_login\":\"王强\",\"lat\":\"30\",\"lng\":\"120\",\"meter\":\"8\"}]}");
        final NeerestFriendActivity screen = open();
        // tv_right opens the filter popup over the nearby list.
        screen.findViewById(R.id.tv_right).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Spinner age = (Spinner) popup.getContentView().findViewById(R.id.sp_age);
        // Position 2 of the age spinner; the request is expected to carry that same position as
        // age_level.
        age.setSelection(2);
        // The condition holds at once; the call only gives queued main-looper work, such as the
        // spinner's selection callback, a turn before the filter button is pressed.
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
        // A new filter asks for page 1.
        assertEquals("1", request.fields.get("p"));
    }

    @Test
    public void clanFriendsAroundMyPlaceAndTheWayToOne() throws Exception {
        final ZongqinFriendActivity screen = openClanFriends();
        final ListView list = (ListView) screen.findViewById(R.id.lv_list);
        // Sent only after the location fix in openClanFriends, with that fix's 28.1 and 112.8 as
        // the position.
        StandInServer.Received request = request("/api/clanfriends/index");
        assertEquals("28.1", request.fields.get("lat"));
        assertEquals("112.8", request.fields.get("lng"));

        // iv_go in a row that has a position starts the map with the friend's name, his lat as x
        // and his lng as y, all as extras.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_go).performClick();
        Intent place = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapNavigationActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("张伯", place.getStringExtra("name"));
        assertEquals(28.2, place.getDoubleExtra("x", 0), 1e-9);
        assertEquals(112.9, place.getDoubleExtra("y", 0), 1e-9);

        // The second friend has empty lat and lng, so no map opens and a toast asks for a location
        // instead.
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_go).performClick();
        assertEquals("对象还未设置位置", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumes what it returns, so null here also shows the click on
        // the second row started nothing.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // The nearby list is opened with the fix from openClanFriends, passed as strings the way
        // open() passes them.
        screen.findViewById(R.id.tv_right).performClick();
        Intent nearby = shadowOf(screen).getNextStartedActivity();
        assertEquals(NeerestFriendActivity.class.getName(), nearby.getComponent().getClassName());
        assertEquals("28.1", nearby.getStringExtra("lat"));
        assertEquals("112.8", nearby.getStringExtra("lng"));
    }

    @Test
    public void clanFriendIsFollowedAndDeletedFromHisMenu() throws Exception {
        StandIn.answer(data.getRoot(), "clanfriends/attention", "{\"code\":\"2000\",\"msg\":\"关注成功\"}");
        StandIn.answer(data.getRoot(), "clanfriends/del_relation", "{\"code\":\"2000\",\"msg\":\"删除成功\"}");
        ZongqinFriendActivity screen = openClanFriends();
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        // A long click on the row opens a popup menu for that friend.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_item).performLongClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // For a friend not yet followed, the follow item reads 关注.
        assertEquals("关注", ((TextView) menu.findViewById(R.id.tv_foucus)).getText().toString());
        menu.findViewById(R.id.tv_foucus).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "关注成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // Follow sends the friend's other_uid from the list, 41.
        assertEquals("41", request("/api/clanfriends/attention").fields.get("other_uid"));

        // The menu is long-clicked open again, and its delete item asks for confirmation in a
        // dialog before anything is sent.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_item).performLongClick();
        menu.findViewById(R.id.tv_delete).performClick();
        // Only the sure button of that dialog sends del_relation.
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "删除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        StandInServer.Received delete = request("/api/clanfriends/del_relation");
        assertEquals("41", delete.fields.get("other_uid"));
        assertEquals("7", delete.fields.get("uid"));
    }

    @Test
    public void clanFriendDetailsLeadToChatAndToHisZone() throws Exception {
        StandIn.answer(data.getRoot(), "clanfriends/persondetail", DETAILS);
        // as the clan friend list opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZongqinDetailsActivity.class)
                .putExtra("other_uid", "41").putExtra("type", 1);
        // type 1 is what the clan friend list sends; with it the bottom button opens chat, while
        // type 2 in a later test turns it into an accept button.
        ZongqinDetailsActivity screen = Robolectric.buildActivity(ZongqinDetailsActivity.class, intent).setup().get();
        final TextView address = (TextView) screen.findViewById(R.id.tv_address);
        // The address is filled only once persondetail answers, so its text marks the load as
        // done.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "湖南省长沙市".equals(address.getText().toString());
            }
        }));
        assertEquals("41", request("/api/clanfriends/persondetail").fields.get("other_uid"));
        // tv_id shows the number field of the details, not the id.
        assertEquals("ZQ1001", ((TextView) screen.findViewById(R.id.tv_id)).getText().toString());

        // The bottom button opens chat with the friend's id passed as nid.
        screen.findViewById(R.id.tv_bottom).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZongqinChartActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("41", chat.getStringExtra("nid"));
        // rl_hehome opens the friend's zone with his id as uid and the user_login from the details
        // as name.
        screen.findViewById(R.id.rl_hehome).performClick();
        Intent zone = shadowOf(screen).getNextStartedActivity();
        assertEquals(OtherZoneActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals("41", zone.getStringExtra("uid"));
        assertEquals("张伯", zone.getStringExtra("name"));
    }

    @Test
    public void clanFriendDetailsThatFailedToLoadLeadNowhere() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZongqinDetailsActivity.class)
                .putExtra("other_uid", "41").putExtra("type", 1);
        ZongqinDetailsActivity screen = Robolectric.buildActivity(ZongqinDetailsActivity.class, intent).setup().get();
        // Lets the details request finish before the buttons are tried.
        StandIn.idle();
        screen.findViewById(R.id.tv_bottom).performClick();
        screen.findViewById(R.id.rl_hehome).performClick();
        // Neither button starts anything when the details never loaded.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void clanFriendApplicationIsAcceptedFromItsDetails() throws Exception {
        StandIn.answer(data.getRoot(), "clanfriends/persondetail", DETAILS);
        StandIn.answer(data.getRoot(), "clanfriends/pass", "{\"code\":\"2000\",\"msg\":\"已通过\"}");
        // as the clan application list opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZongqinDetailsActivity.class)
                .putExtra("other_uid", "41").putExtra("type", 2);
        // type 2 is how the application list opens it; the bottom button then reads 通过 and accepts
        // the friend.
        final ZongqinDetailsActivity screen = Robolectric.buildActivity(ZongqinDetailsActivity.class, intent).setup().get();
        assertEquals("通过", ((TextView) screen.findViewById(R.id.tv_bottom)).getText().toString());
        screen.findViewById(R.id.tv_bottom).performClick();
        // Accepting ends the screen, so the wait is on isFinishing rather than on a toast.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
        StandInServer.Received pass = request("/api/clanfriends/pass");
        assertEquals("41", pass.fields.get("other_uid"));
        assertEquals("7", pass.fields.get("uid"));
        // The toast text is the msg from the pass answer.
        assertEquals("已通过", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatShowsTheTalkAndSendsATextAndAVoiceReply() throws Exception {
        StandIn.answer(data.getRoot(), "clanfriends/talk_detail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":["
                + "{\"id\":\"1\",\"content\":\"侄儿好\",\"type\":\"1\",\"create_time\":\"1700000000\",\"is_self_talk\":0}]}");
        StandIn.answer(data.getRoot(), "clanfriends/send_talk", "{\"code\":\"2000\",\"msg\":\"发送成功\"}");
        // as the clan friend's details open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZongqinChartActivity.class).putExtra("nid", "41");
        // Opening the chat loads the talk at once, with the friend's id as nid.
        ZongqinChartActivity screen = Robolectric.buildActivity(ZongqinChartActivity.class, intent).setup().get();
        final ListView talk = (ListView) screen.findViewById(R.id.lv_need);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return talk.getAdapter().getCount() == 1;
            }
        }));
        View row = talk.getAdapter().getView(0, null, talk);
        // is_self_talk 0 marks a message from the other side, shown in the rl_ot bubble.
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_ot).getVisibility());
        assertEquals("侄儿好", ((TextView) row.findViewById(R.id.tv_ot_text)).getText().toString());
        assertEquals("41", request("/api/clanfriends/talk_detail").fields.get("nid"));

        // A first press of iv_input before any text is entered; only the press after the text is
        // set is expected to send.
        screen.findViewById(R.id.iv_input).performClick();
        ((EditText) screen.findViewById(R.id.et_input)).setText("伯伯好");
        screen.findViewById(R.id.iv_input).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Three requests by then: the first talk_detail, send_talk, and a talk_detail that
                // reloads the talk after sending, which is checked below.
                return "发送成功".equals(ShadowToast.getTextOfLatestToast()) && server.requests().size() == 3;
            }
        }));
        StandInServer.Received send = request("/api/clanfriends/send_talk");
        assertEquals("1", send.fields.get("type"));
        assertEquals("伯伯好", send.fields.get("content"));
        assertEquals("41", send.fields.get("nid"));
        // Index 2 is that reload, so the send came before it.
        assertEquals("/api/clanfriends/talk_detail", server.requests().get(2).path);

        // tv_voice switches input to voice, StandIn.hold presses and holds the record button, and
        // the sure button of the dialog that follows sends the recording.
        screen.findViewById(R.id.tv_voice).performClick();
        StandIn.hold(screen.findViewById(R.id.btn_voice));
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        // Five requests in all: the three above, the voice send and one more.
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 5)));
        // last picks the newest send_talk, while request() would return the text message, since it
        // gives the earliest match.
        send = server.last("/api/clanfriends/send_talk");
        assertEquals("2", send.fields.get("type"));
        // A voice message goes as type 2, with the recording as a file part named voice.
        assertTrue(send.files.containsKey("voice"));
    }

    /** As the personal centre opens it, once the location service answers with a fix. */
    private ZongqinFriendActivity openClanFriends() throws Exception {
        // Two clan friends: 41 with a position and 42 with empty lat and lng, so both iv_go cases
        // can be tried.
        StandIn.answer(data.getRoot(), "clanfriends/index", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"list\":["
                + "{\"other_uid\":\"41\",\"username\":\"张伯\",\"lat\":\"28.2\",\"lng\":\"112.9\",\"create_time\":\"1700000000\"},"
                + "{\"other_uid\":\"42\",\"username\":\"张叔\",\"lat\":\"\",\"lng\":\"\"}]}}");
        // a user who agreed to the privacy terms at the start (the location SDK needs that)
        FamilyApplication.agreeProtocol();
        // Built without extras; the list request waits for a location fix.
        ZongqinFriendActivity screen = Robolectric.buildActivity(ZongqinFriendActivity.class, new Intent()).setup().get();
        // The fix is handed straight to the screen's listener, and the 28.1 and 112.8 it carries
        // are what the index request must send.
        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(0);
        fix.setLatitude(28.1);
        fix.setLongitude(112.8);
        screen.mLocationListener.onLocationChanged(fix);
        final ListView list = (ListView) screen.findViewById(R.id.lv_list);
        // Two rows mean the index answer has been bound.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        }));
        return screen;
    }

    /** As ZongqinFriendActivity opens it: its location as strings. */
    private NeerestFriendActivity open() throws Exception {
        // The lat and lng go in as strings, the way ZongqinFriendActivity passes them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NeerestFriendActivity.class);
        intent.putExtra("lat", "30.1");
        intent.putExtra("lng", "120.2");
        final NeerestFriendActivity screen = Robolectric.buildActivity(NeerestFriendActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_list);
        // One row means the nearby answer from setUp has been bound.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        return screen;
    }

    private StandInServer.Received request(String path) {
        // Returns the earliest request to the path, in the order the server received them; later
        // repeats of a path need server.last.
        for (StandInServer.Received r : server.requests()) {
            if (r.path.equals(path)) {
                return r;
            }
        }
        // Fails listing every received request, so a wrong or missing path shows what was sent
        // instead.
        throw new AssertionError("no request to " + path + " in " + server.requests());
    }
}
