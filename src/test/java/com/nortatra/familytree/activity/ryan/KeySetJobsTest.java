/*
 * Drives the pay-password screen KeySetActivity through Robolectric against a local server that is
 * started for each test in a temporary folder, with the user id set to 7 in shared preferences.
 * The password is typed twice on the screen's own keyboard. The tests check three cases: matching
 * entries send one request and close the screen, differing entries start over with no request, and
 * a refused answer keeps the screen open. Each answer is registered for its path before the
 * request can go out, and the server is shut down after every test.
 */
package com.nortatra.familytree.activity.ryan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.SettingsActivity;

import commonutils.SPUtil;

import java.util.List;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KeySetJobsTest {

    /**
     * A new folder is made for each test, and both StandIn.start and StandIn.answer take its root,
     * so each test begins with its own server data.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(data.getRoot());
        // The screens read the user id from this key, and the tests assert that requests carry
        // "7".
        SPUtil.putString(app, "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void setsThePayPasswordOpenedFromTheSettings() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.rl_edit_pay_password).performClick();
        // The settings row's intent is only recorded, not launched. It is then handed to
        // buildActivity below, so KeySetActivity gets the same "type" extra the settings screen
        // put in.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(KeySetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fromeSetting", next.getStringExtra("type"));

        // This is registered before the screen is built, so the answer is ready by the time the
        // second entry sends the request.
        StandIn.answer(data.getRoot(), "password/payadd", "{\"code\":\"2000\",\"msg\":\"设置成功\"}");
        final KeySetActivity keySet = Robolectric.buildActivity(KeySetActivity.class, next).setup().get();
        type(keySet, "123456");
        // After six digits the hint switches to the confirm prompt, which shows the first entry
        // was taken without sending anything.
        assertEquals("请再次输入支付密码", ((TextView) keySet.findViewById(R.id.tv_hint)).getText().toString());
        type(keySet, "123456");
        // The request completes asynchronously, so the looper is idled until the screen finishes.
        // The result of idleUntil is asserted, so a timeout fails here rather than on the request
        // checks below.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return keySet.isFinishing();
            }
        }));
        List<StandInServer.Received> requests = server.requests();
        // The recorded path has an /api prefix that the answer key registered above leaves out.
        assertEquals("/api/password/payadd", requests.get(0).path);
        assertEquals("7", requests.get(0).fields.get("uid"));
        assertEquals("123456", requests.get(0).fields.get("new_password"));
        assertEquals("123456", requests.get(0).fields.get("new_password2"));
        assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());
        // A successful set also stores 1 under is_have_paypass, which the refused case below
        // leaves at 0.
        assertEquals(1, SPUtil.getInt(app, "is_have_paypass"));
    }

    @Test
    public void twoDifferentPasswordsStartOverWithoutARequest() throws Exception {
        KeySetActivity keySet = Robolectric.buildActivity(KeySetActivity.class,
                new Intent().putExtra("type", "fromeLocal")).setup().get();
        type(keySet, "123456");
        type(keySet, "654321");
        // A mismatch is handled locally: it shows a toast and resets the hint to the first prompt.
        // Nothing is sent, so one looper idle is enough before checking.
        ShadowLooper.idleMainLooper();
        assertEquals("两次密码不相同", ShadowToast.getTextOfLatestToast());
        assertEquals("请设置6位数字支付密码", ((TextView) keySet.findViewById(R.id.tv_hint)).getText().toString());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void aRefusedPasswordIsShownAndTheScreenStays() throws Exception {
        StandIn.answer(data.getRoot(), "password/payadd", "{\"code\":\"4001\",\"msg\":\"密码过于简单\"}");
        final KeySetActivity keySet = Robolectric.buildActivity(KeySetActivity.class,
                new Intent().putExtra("type", "fromeLocal")).setup().get();
        type(keySet, "111111");
        type(keySet, "111111");
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "密码过于简单".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        }));
        // A code other than 2000 shows the answer's msg as a toast and does not finish the screen.
        assertTrue(!keySet.isFinishing());
        assertEquals(0, SPUtil.getInt(app, "is_have_paypass"));
    }

    /** Taps the digits on the screen's own number keyboard. */
    private static void type(KeySetActivity activity, String digits) {
        // Each key is found by a tag equal to its digit character, so "123456" taps six keys in
        // order. A digit with no tagged key makes findViewWithTag return null, and the click then
        // throws a NullPointerException.
        View keyboard = activity.findViewById(R.id.ck_keyboard);
        for (char c : digits.toCharArray()) {
            keyboard.findViewWithTag(String.valueOf(c)).performClick();
        }
    }
}
