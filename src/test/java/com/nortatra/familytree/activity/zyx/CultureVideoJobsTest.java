/*
 * Robolectric tests for the culture video list screen, built by start() and checked against the
 * requests the StandIn server records. Each test registers the answers it needs, then works the
 * screen through its list rows, filter popup, confirm dialog and payment keypad. Payment first
 * asks coin/is_have_pay_pass whether a pay password exists: with one, a keypad popup collects six
 * digits and sends culturevideo/pay_video; without one, the screen starts KeySetActivity instead.
 * server.last is used to read the latest request to a path whatever its position.
 */
package com.nortatra.familytree.activity.zyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.ryan.KeySetActivity;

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

/** Culture videos: listing and searching them, and paying family coins to watch a locked one. */
@RunWith(RobolectricTestRunner.class)
public class CultureVideoJobsTest {

    /**
     * One video with id 11 whose is_pay of 0 and coin_num of 5 make it a locked video costing 5
     * coins; the confirm dialog shows that amount.
     */
    private static final String VIDEOS = "{\"code\":\"2000\",\"data\":{\"list\":[{\"id\":\"11\",\"title\":\"家训\",\"play_num\":\"30\","
            + "\"is_pay\":0,\"coin_num\":\"5\",\"video_path\":\"http://v/11.mp4\"}]}}";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Uid 7 is stored after the server starts and before any screen is built, so every request
        // carries it.
        server = StandIn.start(data.getRoot());
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void videosAreListedAndSearchedByTitle() throws Exception {
        StandIn.answer(data.getRoot(), "culturevideo/index", VIDEOS);
        // start() only idles for a while; the wait below is what makes sure the row has arrived.
        Activity activity = start();
        final ListView list = (ListView) activity.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("家训", text(row, R.id.tv_title));
        // play_num is shown after a fixed label.
        assertEquals("播放量: 30", text(row, R.id.tv_num));

        // iv_right opens the search popup.
        activity.findViewById(R.id.iv_right).performClick();
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) filter.findViewById(R.id.et_wenhua)).setText(" 家训 ");
        filter.findViewById(R.id.tv_filter).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the latest list request because the first one, sent on opening, has no
                // title.
                return "家训".equals(server.last("/api/culturevideo/index").fields.get("title"));
            }
        }));
        assertEquals("7", server.last("/api/culturevideo/index").fields.get("uid"));
    }

    @Test
    public void lockedVideoIsPaidWithThePaymentPasswordAndUnlocked() throws Exception {
        StandIn.answer(data.getRoot(), "culturevideo/index", VIDEOS);
        // is_have 1 means a pay password exists, so the keypad popup follows the confirm dialog.
        StandIn.answer(data.getRoot(), "coin/is_have_pay_pass", "{\"code\":\"2000\",\"data\":{\"is_have\":1}}");
        StandIn.answer(data.getRoot(), "culturevideo/pay_video", "{\"code\":\"2000\",\"msg\":\"支付成功\"}");
        Activity activity = start();
        final ListView list = (ListView) activity.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The laid-out child is used instead of a getView copy, so the click reaches the
                // row the list actually shows.
                return list.getChildCount() == 1;
            }
        }));
        list.getChildAt(0).findViewById(R.id.fl_isPay).performClick();
        assertEquals("确认支付5家宝金观看视频吗", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        // A one-element array lets the anonymous Callable hand the popup it found back to the
        // test.
        final PopupWindow[] password = new PopupWindow[1];
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                password[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                // The keypad popup appears only after the password check answers, so the wait
                // checks for a showing popup that holds ck_keyboard.
                return password[0] != null && password[0].isShowing() && password[0].getContentView().findViewById(R.id.ck_keyboard) != null;
            }
        }));
        View keyboard = password[0].getContentView().findViewById(R.id.ck_keyboard);
        // Keys are found by their digit tags; after the sixth key the payment is sent with no
        // further tap.
        for (String key : new String[]{"1", "2", "3", "4", "5", "6"}) {
            keyboard.findViewWithTag(key).performClick();
        }
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "支付成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        StandInServer.Received sent = server.last("/api/culturevideo/pay_video");
        assertEquals("11", sent.fields.get("video_id"));
        // The six tapped digits are sent as one password string.
        assertEquals("123456", sent.fields.get("password"));
        assertEquals("7", sent.fields.get("uid"));
        // The keypad popup is closed once payment succeeds.
        assertTrue(!password[0].isShowing());
    }

    @Test
    public void payingWithoutAPaymentPasswordLeadsToSettingOne() throws Exception {
        StandIn.answer(data.getRoot(), "culturevideo/index", VIDEOS);
        // is_have 0: no pay password is set.
        StandIn.answer(data.getRoot(), "coin/is_have_pay_pass", "{\"code\":\"2000\",\"data\":{\"is_have\":0}}");
        final Activity activity = start();
        final ListView list = (ListView) activity.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        }));
        list.getChildAt(0).findViewById(R.id.fl_isPay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        // A one-element array so the Callable can keep the Intent; getNextStartedActivity removes
        // it from the queue, so it must be kept when first seen.
        final Intent[] next = new Intent[1];
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        }));
        assertEquals(KeySetActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("7", server.last("/api/coin/is_have_pay_pass").fields.get("uid"));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }


    /**
     * Builds the video screen and idles the main looper 20 times with 20 ms pauses, about 400 ms
     * in all, so answers arriving from the server in that time are delivered. Nothing is asserted
     * here; callers still wait for their own conditions.
     */
    private static Activity start() throws Exception {
        Activity activity = Robolectric.buildActivity(WenHuaViedoActivity.class, new Intent()).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }
}
