/*
 * Exercises the family circle feed, its post composer and a clan friend's zone against a local
 * server, checking both what the screens show and which form fields they send. Each test starts
 * the server on a fresh temporary folder, stores uid 7, and seeds the feed (one post, id 81) and
 * the reminder text before any screen is built. Tests that need other endpoints seed them before
 * opening the screen. open waits for the feed's single post, and row and posts read it through the
 * header-wrapped list adapter. request and count search the server's recorded requests by path, so
 * checks on sent data come after waiting for the screen's own result.
 */
package com.nortatra.familytree.activity.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.DiaryDetailsActivity;
import com.nortatra.familytree.activity.MyDiaryNewActivity;
import com.nortatra.familytree.activity.OtherZoneActivity;

import commonutils.SPUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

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

/** Zones: the family circle (家族圈) feed and its reminder, liking, commenting, posting; a clan friend's zone. */
@RunWith(RobolectricTestRunner.class)
public class ZoneJobsTest {

    /**
     * Author uid 9 differs from the uid 7 stored in setUp, and the first test expects this row's
     * delete control to be invisible.
     */
    private static final String FEED = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":[{\"id\":\"81\",\"uid\":\"9\",\"user_login\":\"李四\","
            + "\"content\":\"清明回乡祭祖\",\"time_string\":\"2小时前\",\"image\":[],\"comment\":[],\"like_name\":\"张三\"}]}";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
        // Seeded for every test, since open waits for this list in each one.
        StandIn.answer(data.getRoot(), "familycircle/family_circle_list", FEED);
        StandIn.answer(data.getRoot(), "familycircle/my_family_circle_short_notice",
                "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"notice_string\":\"2条新消息\"}}");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void feedShowsPostsAndTheReminderOpensMyNotices() throws Exception {
        final ZoneActivity screen = open();
        final TextView hint = (TextView) screen.findViewById(R.id.tv_hint);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "2条新消息".equals(hint.getText().toString());
            }
        }));
        View row = row(screen);
        assertEquals("清明回乡祭祖", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_zan)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_delete).getVisibility());
        // Recorded requests are looked up by the full /api/ path, while answer is given the path
        // without that prefix.
        assertEquals("7", request("/api/familycircle/family_circle_list").fields.get("uid"));

        screen.findViewById(R.id.ll_hint_msg).performClick();
        Intent notices = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZoneActivity.class.getName(), notices.getComponent().getClassName());
        // The reminder reopens ZoneActivity, told apart only by a ZONE_TYPE extra of 2; the
        // default of 0 makes a missing extra fail the check.
        assertEquals(2, notices.getIntExtra("ZONE_TYPE", 0));
    }

    @Test
    public void likingAPostSendsItsIdAndReloadsTheFeed() throws Exception {
        StandIn.answer(data.getRoot(), "familycircle/circle_like", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        ZoneActivity screen = open();
        // iv_comment opens a popup holding both the like action (ll_zan) and the comment action
        // (ll_pinglun), which the tests reach through the application shadow's latest popup.
        row(screen).findViewById(R.id.iv_comment).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.ll_zan).performClick();
        // A second list request marks the reload after the like, and only once it appears does the
        // test look up the like request.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count("/api/familycircle/family_circle_list") == 2;
            }
        }));
        StandInServer.Received like = request("/api/familycircle/circle_like");
        assertEquals("81", like.fields.get("id"));
        assertEquals("7", like.fields.get("uid"));
    }

    @Test
    public void commentOnAPostIsSent() throws Exception {
        StandIn.answer(data.getRoot(), "familycircle/circle_comment", "{\"code\":\"2000\",\"msg\":\"评论成功\"}");
        ZoneActivity screen = open();
        row(screen).findViewById(R.id.iv_comment).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_pinglun).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Drains the main looper so that work queued while the dialog opened runs before its
        // fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("评论:", ((EditText) dialog.findViewById(R.id.et_msg)).getHint().toString());
        ((EditText) dialog.findViewById(R.id.et_msg)).setText("一路平安");
        dialog.findViewById(R.id.bt_send).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "评论成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        StandInServer.Received comment = request("/api/familycircle/circle_comment");
        assertEquals("81", comment.fields.get("circle_id"));
        // The content field arrives URL-encoded, so it is decoded as UTF-8 before comparing, and
        // the post content below is handled the same way.
        assertEquals("一路平安", URLDecoder.decode(comment.fields.get("content"), "UTF-8"));
        // Commenting straight from the popup must send no nid field at all, not even an empty one.
        assertTrue(!comment.fields.containsKey("nid"));
        // The dialog is expected to be closed once the success toast has shown.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void newPostIsSentWithItsVisibility() throws Exception {
        StandIn.answer(data.getRoot(), "familycircle/add_circle", "{\"code\":\"2000\",\"msg\":\"发布成功\"}");
        ZoneActivity zone = open();
        // tv_right on the feed starts NewZoneActivity, and its intent is replayed into a built
        // activity so that its extras carry over.
        zone.findViewById(R.id.tv_right).performClick();
        Intent intent = shadowOf(zone).getNextStartedActivity();
        final NewZoneActivity screen = Robolectric.buildActivity(NewZoneActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_content)).setText("今天全家去爬山");
        screen.findViewById(R.id.tv_quanxian).performClick();
        // Choosing tv_4 in the visibility popup is what later appears as status 3 in the request.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_4).performClick();
        screen.findViewById(R.id.iv_pic).performClick();
        // The picker never runs; its request is answered directly with receiveResult, using the
        // EXTRA_SELECTED_IMAGES key.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        File photo = data.newFile("hill.png");
        // A real 40x30 PNG is written so the chosen path points to a decodable image file rather
        // than an empty one.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getAbsolutePath());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_SELECTED_IMAGES", chosen));
        screen.findViewById(R.id.tv_right).performClick();
        // Success is awaited through the screen finishing, after which the toast and the
        // zone_update flag are checked.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", SPUtil.getString(screen, "zone_update"));
        StandInServer.Received post = request("/api/familycircle/add_circle");
        assertEquals("3", post.fields.get("status"));
        // The first image must go as a multipart file named circle_image[0], and the message
        // prints the whole request if it is missing.
        assertTrue(post.toString(), post.files.containsKey("circle_image[0]"));
        assertEquals("7", post.fields.get("uid"));
        assertEquals("今天全家去爬山", URLDecoder.decode(post.fields.get("content"), "UTF-8"));
    }

    @Test
    public void clanFriendsZoneShowsHisPhotosAndDiariesAndLeadsToThem() throws Exception {
        // pinfo.imgurl is an object keyed 1 and 2 rather than an array, and two photo cells are
        // expected from it; dinfo holds one diary with id 41.
        StandIn.answer(data.getRoot(), "clanfriends/other_album_diary", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"pinfo\":{\"label_id\":\"3\",\"imgurl\":{\"1\":\"http://127.0.0.1:1/a.jpg\",\"2\":\"http://127.0.0.1:1/b.jpg\"}},"
                + "\"dinfo\":[{\"id\":\"41\",\"title\":\"团圆\",\"content\":\"一家人吃年夜饭\",\"post_time\":\"2024-02-09 20:00\",\"cate_name\":\"家人\"}]}}");
        // as the clan friend's details open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherZoneActivity.class).putExtra("type", 1)
                .putExtra("name", "张伯").putExtra("sex", "1").putExtra("uid", "41");
        final OtherZoneActivity screen = Robolectric.buildActivity(OtherZoneActivity.class, intent).setup().get();
        final RecyclerView diaries = (RecyclerView) screen.findViewById(R.id.rv_diarys);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return diaries.getAdapter() != null && diaries.getAdapter().getItemCount() == 1;
            }
        }));
        // The uid extra 41 is expected to go out as other_uid.
        assertEquals("41", request("/api/clanfriends/other_album_diary").fields.get("other_uid"));
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rv_photos)).getAdapter().getItemCount());
        // The heading is checked for the extras built above, type 1 and sex 1.
        assertEquals("他的日记", ((TextView) screen.findViewById(R.id.tv_diary)).getText().toString());

        screen.findViewById(R.id.tv_look_more_diary).performClick();
        Intent more = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyDiaryNewActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("41", more.getStringExtra("uid"));
        assertEquals(1, more.getIntExtra("type", 0));
        // A RecyclerView has no child views until it is measured and laid out, so it is forced to
        // a 1080x1920 layout before child 0 can be clicked.
        diaries.measure(0, 0);
        diaries.layout(0, 0, 1080, 1920);
        diaries.getChildAt(0).performClick();
        Intent diary = shadowOf(screen).getNextStartedActivity();
        assertEquals(DiaryDetailsActivity.class.getName(), diary.getComponent().getClassName());
        // The diary screen is expected to get the dinfo entry's id in the id extra.
        assertEquals("41", diary.getStringExtra("id"));
    }

    /** As the personal centre opens it: the whole feed. */
    private ZoneActivity open() throws Exception {
        // Waits for exactly one post, matching the single entry in FEED, so a test that reseeds
        // the list must keep it to one post.
        final ZoneActivity screen = Robolectric.buildActivity(ZoneActivity.class, new Intent()).setup().get();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return posts(screen).getCount() == 1;
            }
        }));
        return screen;
    }

    private static ListAdapter posts(ZoneActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        // lv_list wraps its adapter in a HeaderViewListAdapter, so counts and positions come from
        // the wrapped adapter, without header rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View row(ZoneActivity screen) {
        // Binds position 0 through getView with no view to reuse, rather than returning the row
        // shown on screen.
        return posts(screen).getView(0, null, (ListView) screen.findViewById(R.id.lv_list));
    }

    /**
     * Compares each recorded path exactly, so callers must pass the full /api/ form.
     */
    private int count(String path) {
        int n = 0;
        for (StandInServer.Received r : server.requests()) {
            if (r.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the first match in recorded order, so after a reload it still gives the earliest
     * request to that path.
     */
    private StandInServer.Received request(String path) {
        for (StandInServer.Received r : server.requests()) {
            if (r.path.equals(path)) {
                return r;
            }
        }
        // Failing with the whole request list shows which paths were actually requested.
        throw new AssertionError("no request to " + path + " in " + server.requests());
    }
}
