/*
 * Drives the ancestor-worship and live-broadcast screens end to end under Robolectric, against a
 * local StandInServer started per test in a temporary folder. Each test registers canned JSON
 * replies for API paths with StandIn.answer, opens a screen, and waits with StandIn.idleUntil for
 * the asynchronous load to reach the views. It then checks what the screen rendered, which request
 * fields reached the server through server.last, and which Intent or toast came out. The gift and
 * menu flows go through PopupWindows, which the helpers popupWith and giftsShown find and wait
 * for.
 */
package com.nortatra.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Worshipping the hundred ancestors (bai zu): the list, the gifts and their payment, and the live rooms. */
@RunWith(RobolectricTestRunner.class)
public class AncestorWorshipAndLiveJobsTest {

    /**
     * Detail reply for ancestor 9 with exactly one worshipper, "张三", under member group "1" and an
     * empty gift_list, shared by every test that opens the detail screen.
     */
    private static final String DETAIL = "{\"code\":\"2000\",\"data\":{\"info\":{\"id\":\"9\",\"name\":\"黄帝陵\"},"
            + "\"member\":{\"1\":[{\"id\":\"1\",\"name\":\"张三\"}],\"2\":[],\"3\":[]},\"gift_list\":[]}}";

    /**
     * The JUnit rule creates a fresh folder before each test and deletes it afterwards, so the
     * replies registered in one test cannot leak into another.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be running before any screen opens, because most screens send a request
        // from their creation.
        server = StandIn.start(data.getRoot());
        // Stores the logged-in uid "7" in shared preferences; the asserts below expect "7"
        // wherever a screen sends or forwards a uid.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server after every test, including failed ones, so the next test can start its
        // own.
        server.shutdown();
    }

    @Test
    public void ancestorListShowsPlacesAndOpensOne() throws Exception {
        // One place with live_status "1" and all four address parts filled, so both the joined
        // address and the live badge can be checked.
        StandIn.answer(data.getRoot(), "ancestor/index", "{\"code\":\"2000\",\"data\":{\"list\":[{\"id\":\"9\",\"name\":\"黄帝陵\","
                + "\"province\":\"陕西\",\"city\":\"延安\",\"area\":\"黄陵\",\"address\":\"桥山\",\"live_status\":\"1\"}]}}");
        Activity activity = StandIn.open(BaiZuListActivity.class, new Intent().putExtra("uid", "7"));
        final AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.lv_list);
        // The list fills asynchronously after the reply arrives, so the test polls the adapter
        // count instead of reading it at once.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        // getView with a null convertView inflates a fresh row from the adapter, so the check does
        // not depend on the ListView having laid out its children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("黄帝陵", text(row, R.id.tv_name));
        // The four address parts are joined with no separator: 陕西 + 延安 + 黄陵 + 桥山.
        assertEquals("陕西延安黄陵桥山", text(row, R.id.tv_address));
        // With live_status "1" the row shows its live marker.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_status).getVisibility());
        // Clicking the row opens the detail screen and forwards the place id and the uid from this
        // screen's own extras.
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaiZudetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9", next.getStringExtra("id"));
        assertEquals("7", next.getStringExtra("uid"));
    }

    @Test
    public void freeFlowerIsOfferedAndTheServerMessageShown() throws Exception {
        StandIn.answer(data.getRoot(), "ancestor/detail", DETAIL);
        // The single flower, id "4", costs "0", so the send takes the free path and no payment
        // popup appears.
        StandIn.answer(data.getRoot(), "temple/flower_list", "{\"code\":\"2000\",\"data\":{\"4\":{\"name\":\"菊花\",\"money\":\"0\"}}}");
        StandIn.answer(data.getRoot(), "ancestor/send_gift", "{\"code\":\"2000\",\"msg\":\"献花成功\"}");
        Activity activity = StandIn.open(BaiZudetailsActivity.class, new Intent().putExtra("uid", "7").putExtra("id", "9"));
        final RecyclerView worshippers = (RecyclerView) activity.findViewById(R.id.rv_1);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return worshippers.getAdapter().getItemCount() == 1;
            }
        }));
        // The detail request carries the intent's "id" extra as ancestor_id.
        assertEquals("9", server.last("/api/ancestor/detail").fields.get("ancestor_id"));
        // A count of one in the adapter does not mean the row has been laid out yet; getChildAt
        // below needs the child, so the test waits for it too.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return worshippers.getChildCount() == 1;
            }
        }));
        assertEquals("张三", text(worshippers.getChildAt(0), R.id.tv_name));

        // Opens the flower popup; its gift list loads from temple/flower_list.
        activity.findViewById(R.id.rl_songhua).performClick();
        RecyclerView gifts = giftsShown();
        // A money value of "0" is shown as the word "免费" rather than as a number.
        assertEquals("免费", text(gifts.getChildAt(0), R.id.tv_money));
        gifts.getChildAt(0).performClick();
        ((View) gifts.getParent()).getRootView().findViewById(R.id.tv_send).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "献花成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        StandInServer.Received sent = server.last("/api/ancestor/send_gift");
        assertEquals("9", sent.fields.get("ancestor_id"));
        assertEquals("4", sent.fields.get("gift_id"));
        // Flowers are sent with type "2", while the fruit sent in a live room below uses type "3".
        assertEquals("2", sent.fields.get("type"));
        // The "0" price comes back as "0.0", so the amount is formatted as a floating-point number
        // before it is sent.
        assertEquals("0.0", sent.fields.get("money"));
    }

    @Test
    public void paidIncenseOffersPaymentAndAnUnpaidAlipayAnswerIsReported() throws Exception {
        StandIn.answer(data.getRoot(), "ancestor/detail", DETAIL);
        // The incense, id "3", costs "2", so sending it needs payment.
        StandIn.answer(data.getRoot(), "temple/perfume_list", "{\"code\":\"2000\",\"data\":{\"3\":{\"name\":\"高香\",\"money\":\"2\"}}}");
        // A send_gift reply that carries payment parameters makes the screen open the payment
        // popup instead of finishing at once.
        StandIn.answer(data.getRoot(), "ancestor/send_gift", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"alipay_parameters\":\"a=1\","
                + "\"wx_parameters\":{\"appid\":\"wx1\"}}}");
        Activity activity = StandIn.open(BaiZudetailsActivity.class, new Intent().putExtra("uid", "7").putExtra("id", "9"));
        activity.findViewById(R.id.rl_shangxiang).performClick();
        RecyclerView gifts = giftsShown();
        gifts.getChildAt(0).performClick();
        gifts.getRootView().findViewById(R.id.tv_send).performClick();
        // The payment popup is found by its Alipay entry, then the test waits until it is actually
        // on screen.
        final View pay = popupWith(R.id.ll_alipay);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pay.isShown();
            }
        }));
        // The price "2" travels as "2.0", the same formatting as the free flower's "0.0".
        assertEquals("2.0", server.last("/api/ancestor/send_gift").fields.get("money"));

        // Paying with the parameters "a=1" does not complete, and the test accepts either of the
        // two toasts the screen can show for an unpaid result.
        pay.findViewById(R.id.ll_alipay).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                String toast = ShadowToast.getTextOfLatestToast();
                return toast != null && (toast.startsWith("支付错误") || toast.equals("订单已经取消"));
            }
        }));
        // After that answer the payment popup is gone.
        assertTrue(!pay.isShown());
    }

    @Test
    public void detailsMenuOpensTheLiveRooms() throws Exception {
        StandIn.answer(data.getRoot(), "ancestor/detail", DETAIL);
        // Built through an ActivityController instead of StandIn.open so the test can later drive
        // the screen through pause, stop and destroy itself.
        ActivityController<BaiZudetailsActivity> details = Robolectric.buildActivity(BaiZudetailsActivity.class,
                new Intent().putExtra("uid", "7").putExtra("id", "9")).setup();
        StandIn.idle();
        Activity activity = details.get();
        activity.findViewById(R.id.tv_right).performClick();
        // The first menu entry, tv_right_1, leads to the live rooms of this place.
        popupWith(R.id.tv_right_1).findViewById(R.id.tv_right_1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9", next.getStringExtra("id"));
        assertEquals("7", next.getStringExtra("uid"));
        // Runs the rest of the lifecycle so the check below sees the state after destruction.
        details.pause().stop().destroy();
        // Once destroyed, the screen no longer has a receiver for its finish broadcast, so it
        // unregisters in its teardown.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.nortatra.familytree.finish.baizuactivity")));
    }

    @Test
    public void liveListShowsRoomsAndOpensThePlayer() throws Exception {
        // One room whose rtmp_play_url and room_number should be handed to the player.
        StandIn.answer(data.getRoot(), "ancestor/ancestor_live_list", "{\"code\":\"2000\",\"data\":{\"list\":[{\"id\":\"30\","
                + "\"title\":\"清明祭祖\",\"status\":\"1\",\"rtmp_play_url\":\"rtmp://live/30\",\"room_number\":\"r30\",\"share_url\":\"http://s/30\"}]}}");
        Activity activity = StandIn.open(LiveListActivity.class, new Intent().putExtra("uid", "7").putExtra("id", "9"));
        final AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.wrap_gv);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 1;
            }
        }));
        assertEquals("9", server.last("/api/ancestor/ancestor_live_list").fields.get("ancestor_id"));
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("清明祭祖", text(row, R.id.tv_name));
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivePlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("30", next.getStringExtra("id"));
        // rtmp_play_url is passed on as "play_url" and room_number as "roomID"; the player reads
        // those names.
        assertEquals("rtmp://live/30", next.getStringExtra("play_url"));
        assertEquals("r30", next.getStringExtra("roomID"));
        assertEquals("清明祭祖", next.getStringExtra("title"));
    }

    @Test
    public void creatingALiveRoomSendsTheTitleAndOpensThePusher() throws Exception {
        StandIn.answer(data.getRoot(), "ancestor/create_live", "{\"code\":\"2000\",\"msg\":\"创建成功\",\"data\":{\"push_url\":\"rtmp://push/31\","
                + "\"share_url\":\"http://s/31\",\"title\":\"清明祭祖\"}}");
        // Kept final so the polling callback below can ask whether this screen is finishing.
        final Activity activity = StandIn.open(CreateLiveActivity.class, new Intent().putExtra("uid", "7").putExtra("id", "9"));
        ((EditText) activity.findViewById(R.id.et_name)).setText("清明祭祖");
        activity.findViewById(R.id.tv_right).performClick();
        // A successful creation finishes this screen and starts the pusher, so finishing is the
        // signal that the reply has been handled.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        }));
        StandInServer.Received sent = server.last("/api/ancestor/create_live");
        assertEquals("9", sent.fields.get("ancestor_id"));
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("清明祭祖", sent.fields.get("title"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivePushActivity.class.getName(), next.getComponent().getClassName());
        // The push_url and share_url from the reply are forwarded, together with the place id from
        // this screen's intent.
        assertEquals("rtmp://push/31", next.getStringExtra("push_url"));
        assertEquals("http://s/31", next.getStringExtra("share_url"));
        assertEquals("9", next.getStringExtra("id"));
    }

    @Test
    public void creatingALiveRoomWithoutTitleSendsNothing() throws Exception {
        // No reply is registered because a blank title must be refused before any request is made.
        Activity activity = StandIn.open(CreateLiveActivity.class, new Intent().putExtra("uid", "7").putExtra("id", "9"));
        activity.findViewById(R.id.tv_right).performClick();
        StandIn.idle();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        // setUp sends nothing, so zero recorded requests means the create call was never sent.
        assertEquals(0, server.requests().size());
    }

    @Test
    public void giftInALiveRoomNamesTheRoom() throws Exception {
        StandIn.answer(data.getRoot(), "temple/fruit_list", "{\"code\":\"2000\",\"data\":{\"6\":{\"name\":\"苹果\",\"money\":\"0\"}}}");
        StandIn.answer(data.getRoot(), "ancestor/send_live_gift", "{\"code\":\"2000\",\"msg\":\"供果成功\"}");
        // The player needs play_url and roomID; without play_url it closes at once, as the next
        // test shows.
        Activity activity = StandIn.open(LivePlayActivity.class, new Intent().putExtra("uid", "7").putExtra("id", "30")
                .putExtra("play_url", "rtmp://live/30").putExtra("roomID", "r30").putExtra("title", "清明祭祖"));
        assertTrue(!activity.isFinishing());
        activity.findViewById(R.id.ll_gongguo).performClick();
        RecyclerView gifts = giftsShown();
        gifts.getChildAt(0).performClick();
        gifts.getRootView().findViewById(R.id.tv_send).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "供果成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        StandInServer.Received sent = server.last("/api/ancestor/send_live_gift");
        // The live gift names the room by the roomID extra and passes the intent's "id", here
        // "30", as ancestor_id.
        assertEquals("r30", sent.fields.get("room"));
        assertEquals("30", sent.fields.get("ancestor_id"));
        assertEquals("6", sent.fields.get("gift_id"));
        assertEquals("3", sent.fields.get("type"));
    }

    @Test
    public void playerWithoutAStreamAddressSaysSoAndCloses() throws Exception {
        // No play_url extra is given; a controller is used so the screen can be destroyed and its
        // receiver checked afterwards.
        ActivityController<LivePlayActivity> player = Robolectric.buildActivity(LivePlayActivity.class,
                new Intent().putExtra("uid", "7").putExtra("id", "30")).setup();
        StandIn.idle();
        assertEquals("拉流地址不存在...", ShadowToast.getTextOfLatestToast());
        // The missing stream address is reported with a toast and the player finishes itself
        // during setup.
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
        // Even a player that closed at once leaves no receiver for its finish broadcast behind
        // after destroy.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.nortatra.familytree.finish.livectivity")));
    }

    @Test
    public void giftLogListsWhatWasSent() throws Exception {
        StandIn.answer(data.getRoot(), "ancestor/live_send_gift_log", "{\"code\":\"2000\",\"data\":{\"list\":[{\"gift_name\":\"高香\","
                + "\"number\":\"2\",\"money\":\"4\"}]}}");
        // type 0 opens the log of gifts sent, as in the live menu below.
        Activity activity = StandIn.open(SendLiWuActivity.class, new Intent().putExtra("uid", "7").putExtra("id", "9").putExtra("type", 0));
        final AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        StandInServer.Received sent = server.last("/api/ancestor/live_send_gift_log");
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("9", sent.fields.get("ancestor_id"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("高香", text(row, R.id.tv_name));
        // The count "2" is shown with an "x" prefix in tv_delete, and the money "4" is shown in
        // tv_address.
        assertEquals("x2", text(row, R.id.tv_delete));
        assertEquals("4", text(row, R.id.tv_address));
    }

    @Test
    public void recordingsListShowsPastBroadcasts() throws Exception {
        // Only the title is checked; create_time and video are given so the row has all its
        // fields.
        StandIn.answer(data.getRoot(), "ancestor/ancestor_playback_list", "{\"code\":\"2000\",\"data\":{\"list\":[{\"title\":\"去年清明\","
                + "\"create_time\":\"1500000000\",\"video\":\"http://v/1.mp4\"}]}}");
        Activity activity = StandIn.open(RecordedListActivity.class, new Intent().putExtra("uid", "7").putExtra("id", "9"));
        final AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.wrap_gv);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 1;
            }
        }));
        assertEquals("9", server.last("/api/ancestor/ancestor_playback_list").fields.get("ancestor_id"));
        assertEquals("去年清明", text(grid.getAdapter().getView(0, null, grid), R.id.tv_name));
    }

    @Test
    public void detailsMenuOpensTheAncestorVideos() throws Exception {
        StandIn.answer(data.getRoot(), "ancestor/detail", DETAIL);
        StandIn.answer(data.getRoot(), "ancestor/ancestor_video_list", "{\"code\":\"2000\",\"data\":{\"list\":[{\"title\":\"祭祖大典\","
                + "\"create_time\":\"2019-04-05\",\"video\":\"http://v/2.mp4\"}]}}");
        Activity details = StandIn.open(BaiZudetailsActivity.class, new Intent().putExtra("uid", "7").putExtra("id", "9"));
        details.findViewById(R.id.tv_right).performClick();
        // The second menu entry, tv_right_2, opens the ancestor's videos.
        popupWith(R.id.tv_right_2).findViewById(R.id.tv_right_2).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(BaizuVideoListActivity.class.getName(), next.getComponent().getClassName());

        // The Intent from the menu is reused to open the video list, so the list sees exactly the
        // extras the detail screen forwarded.
        Activity videos = StandIn.open(BaizuVideoListActivity.class, next);
        final AdapterView<?> grid = (AdapterView<?>) videos.findViewById(R.id.wrap_gv);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 1;
            }
        }));
        assertEquals("9", server.last("/api/ancestor/ancestor_video_list").fields.get("ancestor_id"));
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("祭祖大典", text(row, R.id.tv_name));
        // This list shows create_time as the server sent it, in tv_address.
        assertEquals("2019-04-05", text(row, R.id.tv_address));
    }

    @Test
    public void pusherStartsAndStopsPushingAndMutes() throws Exception {
        Activity pusher = StandIn.open(LivePushActivity.class, new Intent().putExtra("uid", "7").putExtra("id", "9")
                .putExtra("push_url", "rtmp://push/31").putExtra("title", "清明祭祖"));
        assertTrue(!pusher.isFinishing());
        // Each click on ll_stop_push flips the push state, so the first click sets the stop label
        // and selects the icon, and the second restores "开始推流".
        pusher.findViewById(R.id.ll_stop_push).performClick();
        assertEquals("停止推流", text(pusher.getWindow().getDecorView(), R.id.tv_push_action));
        assertTrue(pusher.findViewById(R.id.iv_push_action).isSelected());
        pusher.findViewById(R.id.ll_stop_push).performClick();
        assertEquals("开始推流", text(pusher.getWindow().getDecorView(), R.id.tv_push_action));

        // Muting toasts "已静音" and turns the label into "取消静音"; a second click brings back "静音".
        pusher.findViewById(R.id.ll_volume).performClick();
        assertEquals("已静音", ShadowToast.getTextOfLatestToast());
        assertEquals("取消静音", text(pusher.getWindow().getDecorView(), R.id.tv_volume));
        pusher.findViewById(R.id.ll_volume).performClick();
        assertEquals("静音", text(pusher.getWindow().getDecorView(), R.id.tv_volume));
    }

    @Test
    public void pusherWithoutAPushAddressSaysSoAndCloses() throws Exception {
        // Without a push_url extra the pusher refuses to start; StandIn.open still returns the
        // finishing screen.
        Activity pusher = StandIn.open(LivePushActivity.class, new Intent().putExtra("uid", "7").putExtra("id", "9"));
        assertEquals("推流URL不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(pusher.isFinishing());
    }

    @Test
    public void liveMenuLeadsToStartingALiveAndToTheGiftLogs() throws Exception {
        StandIn.answer(data.getRoot(), "ancestor/ancestor_live_list", "{\"code\":\"2000\",\"data\":{\"list\":[]}}");
        Activity activity = StandIn.open(LiveListActivity.class, new Intent().putExtra("uid", "7").putExtra("id", "9"));
        // The four menu entries are tried in order on the same screen; options[i] must lead to
        // screens[i].
        int[] options = {R.id.tv_right_1, R.id.tv_right_2, R.id.tv_right_3, R.id.tv_right_4};
        Class<?>[] screens = {CreateLiveActivity.class, RecordedListActivity.class, SendLiWuActivity.class, SendLiWuActivity.class};
        for (int i = 0; i < options.length; i++) {
            // The popup is opened again on every pass, because choosing an entry is expected to
            // close it.
            activity.findViewById(R.id.tv_right).performClick();
            popupWith(options[i]).findViewById(options[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("9", next.getStringExtra("id"));
            assertEquals("7", next.getStringExtra("uid"));
            if (i >= 2) {
                // the third option lists the gifts sent, the fourth those received
                assertEquals(i - 2, next.getIntExtra("type", -1));
            }
        }
    }

    /**
     * Reads the text of a view under parent; the id must belong to a TextView or the cast throws.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for the gift popup to show its gifts laid out and returns its list. */
    private static RecyclerView giftsShown() throws Exception {
        // The gift list arrives from the server after the popup opens, so the wait requires both
        // that the popup is shown and that the list has at least one child.
        final View pop = popupWith(R.id.rv_liwu);
        final RecyclerView rv = (RecyclerView) pop.findViewById(R.id.rv_liwu);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pop.isShown() && rv.getChildCount() > 0;
            }
        }));
        return rv;
    }

    /** The content of the latest popup window that holds the view with this id. */
    private static View popupWith(final int id) throws Exception {
        // A one-element array lets the anonymous callback hand the found view back to this method.
        final View[] found = new View[1];
        // The result of idleUntil is not asserted here; the assertNotNull below reports a missing
        // popup with a message instead.
        StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Only the most recent popup is inspected; checking that it contains id skips an
                // older popup that is still the latest before the new one appears.
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                if (popup != null && popup.getContentView().findViewById(id) != null) {
                    found[0] = popup.getContentView();
                }
                return found[0] != null;
            }
        });
        assertNotNull("no popup with the view", found[0]);
        return found[0];
    }

}
