/*
 * Covers the home-town sayings screens through Robolectric against a local StandInServer that
 * serves JSON answers from a temporary folder and records each request's path, fields and files.
 * Tests reach screens either through MainActivity's tabs, after FamilyApplication.agreeProtocol,
 * or by building the activity directly. They then wait with StandIn.idleUntil for the answers to
 * arrive. The request helper returns the first recorded request to a path and count tallies them,
 * so field checks do not depend on request order. Text sent percent-encoded is decoded with
 * URLDecoder before comparing.
 */
package com.nortatra.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.MainActivity;
import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.fragment.main.PersonalFragment;

import commonutils.SPUtil;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Sayings: the 家乡话 tab's sayings (liking, sorting), my home-town sayings (我的 → 我的家乡话: playing one, liking, commenting) and their empty list that reloads on a tap, recording and uploading a saying, publishing a family story in a category. */
@RunWith(RobolectricTestRunner.class)
public class SayingJobsTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test answers only the endpoints it uses; setUp only starts the server and stores
        // the uid.
        server = StandIn.start(data.getRoot());
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void mySayingsFromMyPageAreListedWithTheirPlaceAndCanBePlayedLikedAndCommented() throws Exception {
        // file_url points back at this server, so playing the saying fetches a.spx from it.
        // like_num 4 is shown, and it becomes 5 after the like below.
        StandIn.answer(data.getRoot(), "hometown/my_voices", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":1,\"data\":["
                + "{\"hid\":\"5\",\"user_login\":\"张三\",\"content\":\"吃饭了冇\",\"province\":\"湖南省\",\"city\":\"长沙市\","
                + "\"like_num\":4,\"timer\":6,\"file_url\":\"" + server.fileUrl("a.spx") + "\",\"comment\":[]}]}");
        StandIn.answer(data.getRoot(), "hometown/like", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        StandIn.answer(data.getRoot(), "hometown/hometown_comment", "{\"code\":\"2000\",\"msg\":\"评论成功\"}");
        // Agreement is recorded before MainActivity is built, so the main screen runs in its
        // agreed state.
        FamilyApplication.agreeProtocol();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // tv_person shows the 我的 page; idling lets its fragment be created before its views are
        // searched.
        main.findViewById(R.id.tv_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The PersonalFragment is found by type among the attached fragments; its rl_my_hall row
        // starts MyNeedActivity.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalFragment) {
                f.getView().findViewById(R.id.rl_my_hall).performClick();
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyNeedActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MyNeedActivity> opened = Robolectric.buildActivity(MyNeedActivity.class, next).setup();
        final ListView list = (ListView) opened.get().findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The list wraps its adapter for header or footer views, so the rows are counted
                // on the wrapped adapter.
                return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1;
            }
        }));
        StandInServer.Received request = request("/api/hometown/my_voices");
        assertEquals("7", request.fields.get("uid"));
        // p is the page number, and the first load asks for page 1.
        assertEquals("1", request.fields.get("p"));
        final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = rows.getView(0, null, list);
        assertEquals("吃饭了冇", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // The province and city are shown joined with a space.
        assertEquals("湖南省 长沙市", ((TextView) row.findViewById(R.id.tv_position)).getText().toString());

        // it plays from the downloaded file until its end; leaving the screen deletes the file (below)
        new File(data.getRoot(), "files").mkdir();
        // The server serves a.spx from the files folder under the data root, so the file is
        // written before play is pressed.
        Files.write(new File(data.getRoot(), "files/a.spx").toPath(), new byte[3200]);
        row.findViewById(R.id.view_start).performClick();
        // The speaking animation shows at once; the wait below sees it hidden again once playback
        // ends.
        assertEquals(View.VISIBLE, rows.getView(0, null, list).findViewById(R.id.iv_speek_gif).getVisibility());
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getView(0, null, list).findViewById(R.id.iv_speek_gif).getVisibility() == View.GONE;
            }
        }));
        // The download is kept in the activity's external cache dir under the same file name until
        // the screen is destroyed.
        File saved = new File(opened.get().getExternalCacheDir(), "a.spx");
        assertTrue(saved.exists());

        // After the like answer arrives, the shown count rises from 4 to 5, and the like request
        // names hid 5.
        row.findViewById(R.id.iv_zan).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "5".equals(((TextView) rows.getView(0, null, list).findViewById(R.id.tv_hands)).getText().toString());
            }
        }));
        assertEquals("5", request("/api/hometown/like").fields.get("hid"));

        // A fresh row view is taken from the adapter, since rows are rebuilt from its data after
        // the like.
        rows.getView(0, null, list).findViewById(R.id.iv_comment).performClick();
        final Dialog box = ShadowDialog.getLatestDialog();
        // Pending main-thread work from showing the dialog is run before its text field is filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) box.findViewById(R.id.et_msg)).setText("说得好");
        box.findViewById(R.id.bt_send).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The dialog closes once the comment answer arrives.
                return !box.isShowing();
            }
        }));
        StandInServer.Received comment = request("/api/hometown/hometown_comment");
        assertEquals("5", comment.fields.get("hid"));
        assertEquals("7", comment.fields.get("uid"));
        // The comment content is sent URL-encoded as UTF-8.
        assertEquals("说得好", URLDecoder.decode(comment.fields.get("content"), "UTF-8"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        // Taking the activity through pause, stop and destroy deletes the downloaded file.
        opened.pause().stop().destroy();
        assertTrue(!saved.exists());
    }

    @Test
    public void sayingsTabListsSayingsThatCanBeLikedAndSorted() throws Exception {
        // is_like 0 with like_num 2 is a saying not yet liked by this user; its file_url is never
        // fetched in this test.
        StandIn.answer(data.getRoot(), "hometown/lst", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":1,\"data\":["
                + "{\"hid\":\"8\",\"user_login\":\"李四\",\"content\":\"恰饭哒\",\"province\":\"湖南省\",\"city\":\"长沙市\","
                + "\"like_num\":2,\"is_like\":0,\"timer\":3,\"file_url\":\"http://127.0.0.1:1/b.spx\",\"comment\":[]}]}");
        StandIn.answer(data.getRoot(), "hometown/like", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        FamilyApplication.agreeProtocol();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // tv_language opens the 家乡话 tab as fragment tag 0, and sayings() returns null until that
        // tab exists.
        main.findViewById(R.id.tv_language).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter rows = sayings(main);
                return rows != null && rows.getCount() == 1;
            }
        }));
        final ListAdapter rows = sayings(main);
        assertEquals("恰饭哒", ((TextView) rows.getView(0, null, null).findViewById(R.id.tv_content)).getText().toString());
        // The first load asks for sort order 0.
        assertEquals("0", request("/api/hometown/lst").fields.get("order"));

        rows.getView(0, null, null).findViewById(R.id.iv_zan).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // After the like answer, the shown count goes from 2 to 3.
                return "3".equals(((TextView) rows.getView(0, null, null).findViewById(R.id.tv_hands)).getText().toString());
            }
        }));
        StandInServer.Received like = request("/api/hometown/like");
        assertEquals("8", like.fields.get("hid"));
        assertEquals("7", like.fields.get("uid"));

        // tv_day changes the sort, so lst is requested a second time and server.last returns that
        // latest request with order 1.
        main.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.tv_day).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count("/api/hometown/lst") == 2;
            }
        }));
        assertEquals("1", server.last("/api/hometown/lst").fields.get("order"));
    }

    @Test
    public void familyStoryIsPublishedWithItsHomeTown() throws Exception {
        StandIn.answer(data.getRoot(), "hometown/add_story", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        // Two categories are offered; picking position 1 selects 祖训, which is later sent as
        // cate_name.
        StandIn.answer(data.getRoot(), "diary/diarycateinfo", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":[\"家事\",\"祖训\"]}");
        final NewGuShiActivity screen = Robolectric.buildActivity(NewGuShiActivity.class, new Intent()).setup().get();
        screen.findViewById(R.id.iv_edit).performClick();
        // The category popup opens from iv_edit and fills once diarycateinfo answers.
        final ListView categories = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_selete);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return categories.getAdapter() != null && categories.getAdapter().getCount() == 2;
            }
        }));
        // The item is clicked with a null view, so only the position chooses the category.
        categories.performItemClick(null, 1, 1);
        ((EditText) screen.findViewById(R.id.et_content)).setText("太爷爷挑担进城的故事");
        screen.findViewById(R.id.tv_right).performClick();
        // Publishing without a home town is refused with this toast and the screen stays open.
        assertEquals("请选择您的家乡", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.tv_address).performClick();
        View city = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The second entry is picked in each of the three spinners, idling after each so the next
        // spinner's choices follow the one before; the request below shows this gives 北京市 and 东城区.
        for (int spinner : new int[]{R.id.spinner_1, R.id.spinner_2, R.id.spinner_3}) {
            ((Spinner) city.findViewById(spinner)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        city.findViewById(R.id.btn_ok).performClick();
        screen.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The screen finishes after the publish answer arrives.
                return screen.isFinishing();
            }
        }));
        assertEquals("发布家族故事成功", ShadowToast.getTextOfLatestToast());
        // A successful publish stores ADD_STORY as 1 in shared preferences.
        assertEquals("1", SPUtil.getString(screen, "ADD_STORY"));
        StandInServer.Received story = request("/api/hometown/add_story");
        assertEquals("7", story.fields.get("uid"));
        assertEquals("北京市", story.fields.get("province"));
        assertEquals("东城区", story.fields.get("area"));
        assertEquals("祖训", story.fields.get("cate_name"));
        assertEquals("太爷爷挑担进城的故事", URLDecoder.decode(story.fields.get("content"), "UTF-8"));
    }

    @Test
    public void recordedSayingIsUploadedWithItsHomeTown() throws Exception {
        StandIn.answer(data.getRoot(), "hometown/add", "{\"code\":\"2000\",\"msg\":\"上传成功\"}");
        // as the sayings hall opens it, for a user who agreed to the privacy terms (the location SDK needs that)
        FamilyApplication.agreeProtocol();
        final UploadSpeakActivity screen = Robolectric.buildActivity(UploadSpeakActivity.class, new Intent()).setup().get();
        screen.findViewById(R.id.rl_city_select).performClick();
        View city = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int spinner : new int[]{R.id.spinner_1, R.id.spinner_2, R.id.spinner_3}) {
            ((Spinner) city.findViewById(spinner)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) screen.findViewById(R.id.et_speak)).setText("长沙话的吃饭了冇");
        // button_speak is held so that a recording exists before tv_right publishes it; the upload
        // carries it as the voice file.
        StandIn.hold(screen.findViewById(R.id.button_speak));
        screen.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
        StandInServer.Received upload = request("/api/hometown/add");
        assertTrue(upload.files.containsKey("voice"));
        // Here area arrives URL-encoded, unlike the add_story province and area, which are
        // compared directly.
        assertEquals("东城区", URLDecoder.decode(upload.fields.get("area"), "UTF-8"));
    }

    /** The sayings of the 家乡话 tab's first page (without the list's footer), once it is made. */
    private static ListAdapter sayings(MainActivity main) {
        Fragment hall = main.getSupportFragmentManager().findFragmentByTag("0");
        // Returns null until the tab's fragment and its view exist, so callers polling it must
        // check for null.
        if (hall == null || hall.getView() == null) {
            return null;
        }
        ListView list = (ListView) hall.getView().findViewById(R.id.lv_list);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Returns the first recorded request to the path; if there is none, it fails the test and
     * lists every request received.
     */
    private StandInServer.Received request(String path) {
        for (StandInServer.Received r : server.requests()) {
            if (r.path.equals(path)) {
                return r;
            }
        }
        throw new AssertionError("no request to " + path + " in " + server.requests());
    }


    /**
     * Counts the recorded requests to the path, used where the same endpoint is called more than
     * once.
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

    @Test
    public void emptyListShowsNoDataAndATapReloads() throws Exception {
        // totalPages 0 and an empty data list make the screen show rl_nodata.
        StandIn.answer(data.getRoot(), "hometown/my_voices", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":0,\"data\":[]}");
        final MyNeedActivity screen = Robolectric.buildActivity(MyNeedActivity.class, new Intent()).setup().get();
        final View noData = screen.findViewById(R.id.rl_nodata);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return noData.getVisibility() == View.VISIBLE;
            }
        }));
        // Tapping the no-data view reloads the list.
        noData.performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly two requests are expected, the first load and the reload, and the reload
                // asks for page 1 again.
                return server.requests().size() == 2;
            }
        }));
        assertEquals("1", server.requests().get(1).fields.get("p"));
    }
}
