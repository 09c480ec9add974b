/*
 * Robolectric tests for picking a place for the user profile: the profile screen opens
 * SelectMapActivity, which saves the place with user/editmy. answerProfile registers the user/info
 * answer that both screens depend on, and waitForText idles the main looper until a view shows the
 * expected value. The first test follows a picked place from the profile through saving and back
 * to the reloaded profile; the second checks that an empty profile opens an empty picker that
 * refuses to save without a place name.
 */
package com.nortatra.familytree.activity.zyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.assist.EditPersonInfoActivity;

import commonutils.SPUtil;

import java.io.File;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SelectMapJobsTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Set in setUp from Robolectric's application, for writing the uid.
     */
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Uid 7 is stored before any screen is built so requests carry it.
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(data.getRoot());
        SPUtil.putString(app, "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void aPlacePickedForTheProfileIsSavedAndShownThere() throws Exception {
        // A profile that already has a place and coordinates.
        answerProfile(data.getRoot(), "西湖", "30.25", "120.15");
        ActivityController<EditPersonInfoActivity> controller = Robolectric.buildActivity(EditPersonInfoActivity.class).setup();
        EditPersonInfoActivity profile = controller.get();
        // tv_map shows the place once user/info has answered; clicking ll_map earlier could open
        // the picker without the stored values.
        waitForText((TextView) profile.findViewById(R.id.tv_map), "西湖");
        profile.findViewById(R.id.ll_map).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(SelectMapActivity.class.getName(), next.getComponent().getClassName());

        // Registered before the picker is built so the save request gets its answer.
        StandIn.answer(data.getRoot(), "user/editmy", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        // Built from the Intent the profile started, which carries the stored coordinates.
        final SelectMapActivity map = Robolectric.buildActivity(SelectMapActivity.class, next).setup().get();
        // The picker's latitude and longitude fields are pre-filled from the profile.
        assertEquals("30.25", ((EditText) map.findViewById(R.id.et_lat)).getText().toString());
        assertEquals("120.15", ((EditText) map.findViewById(R.id.et_lng)).getText().toString());
        ((EditText) map.findViewById(R.id.et_place)).setText("杭州西湖");
        map.findViewById(R.id.tv_save).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return map.isFinishing();
            }
        }));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Keeps the last editmy request in the list; if none was sent, saved stays null and the
        // assertions below end with NullPointerException.
        StandInServer.Received saved = null;
        for (StandInServer.Received r : server.requests()) {
            if (r.path.equals("/api/user/editmy")) {
                saved = r;
            }
        }
        assertEquals("7", saved.fields.get("uid"));
        assertEquals("杭州西湖", saved.fields.get("position"));
        assertEquals("30.25", saved.fields.get("lat"));
        assertEquals("120.15", saved.fields.get("lng"));

        // back on the profile, it loads again and shows the saved place
        answerProfile(data.getRoot(), "杭州西湖", "30.25", "120.15");
        // The new answer is registered first; pausing and resuming the profile loads user/info
        // again, so tv_map switches to the saved name.
        controller.pause().resume();
        waitForText((TextView) profile.findViewById(R.id.tv_map), "杭州西湖");
    }

    @Test
    public void aProfileWithoutAPlaceOpensAnEmptyPickerThatAsksForOne() throws Exception {
        // Empty place, latitude and longitude.
        answerProfile(data.getRoot(), "", "", "");
        EditPersonInfoActivity profile = Robolectric.buildActivity(EditPersonInfoActivity.class).setup().get();
        // tv_map stays empty here, so the phone number is waited on instead to know the profile
        // has loaded.
        waitForText((TextView) profile.findViewById(R.id.tv_phone), "13800138000");
        profile.findViewById(R.id.ll_map).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        // The default passed here is true, so this only passes when the Intent explicitly carries
        // isEdit as false.
        assertFalse(next.getBooleanExtra("isEdit", true));

        SelectMapActivity map = Robolectric.buildActivity(SelectMapActivity.class, next).setup().get();
        assertEquals("", ((EditText) map.findViewById(R.id.et_lat)).getText().toString());
        map.findViewById(R.id.tv_save).performClick();
        // An empty place name is refused with a toast and the picker stays open.
        assertEquals("请输入地点名称", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
        // Runs any queued main-thread work, so a request posted by the click would already be
        // recorded before the check below.
        ShadowLooper.idleMainLooper();
        for (StandInServer.Received r : server.requests()) {
            assertFalse(r.path.equals("/api/user/editmy"));
        }
    }

    /**
     * Builds the user/info answer with the given place and coordinates inserted into the JSON as
     * they are; uid 7 and the phone number are fixed.
     */
    private static void answerProfile(File folder, String position, String lat, String lng) throws Exception {
        StandIn.answer(folder, "user/info", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"uid\":\"7\",\"user_login\":\"王一\","
                + "\"mobile\":\"13800138000\",\"sex\":\"1\",\"recommend_id\":\"0\",\"position\":\"" + position
                + "\",\"lat\":\"" + lat + "\",\"lng\":\"" + lng + "\"}}");
    }

    private static void waitForText(final TextView view, final String text) throws Exception {
        // The assertion message names the awaited text so a timeout shows what was expected.
        assertTrue("waiting for " + text, StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        }));
    }
}
