/*
 * Drives the settings, profile-editing and app-update screens under Robolectric against a local
 * StandInServer, then checks both what the screens show and the requests the server recorded.
 * setUp starts the server on the rule's temporary folder and stores uid "7" in preferences, so the
 * screens send that uid. tearDown shuts the server down after each test. Each test registers its
 * JSON replies with StandIn.answer before it builds the screen that asks for them. It then waits
 * with StandIn.idleUntil, which must return true before the test may read the results.
 */
package com.nortatra.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.UpdateService;
import com.nortatra.familytree.activity.assist.EditPersonInfoActivity;
import com.nortatra.familytree.activity.assist.FindPassForeActivity;
import com.nortatra.familytree.activity.assist.PhoneLoginActivity;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Robolectric runs the activities and the service inside the JVM. Clicks take effect at once, but
 * server answers come back later, so every check that depends on a reply sits behind
 * StandIn.idleUntil.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The folder's root is handed both to StandIn.start and to every StandIn.answer call, so each
     * test starts with its own empty set of replies and files.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private Application app;
    /**
     * A new server is made for each test. requests() lists what it received in arrival order, and
     * last(path) returns the latest request for one path.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(data.getRoot());
        // The screens read this value into the "uid" form field, which the edit-name request is
        // later checked against.
        SPUtil.putString(app, "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The last request the stand-in got for the path. */

    @Test
    public void loggingOutForgetsTheUserAndOpensTheLogin() throws Exception {
        // A phone number is stored so the test can see that logging out clears it as well as the
        // uid.
        SPUtil.putString(app, "phone", "13800138000");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.rl_exit).performClick();
        // The logout row only opens a confirm dialog. The preferences are cleared and the login
        // screen is started only after its sure button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        assertEquals("", SPUtil.getString(app, "uid"));
        assertEquals("", SPUtil.getString(app, "phone"));
        // getNextStartedActivity takes the captured intent without running the login screen, so
        // the test checks only its target class.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(PhoneLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aPaidNameChangeIsSentWithThePayPassword() throws Exception {
        // The coin price of 50 in this profile reply is what the name row passes on as the "coin"
        // extra, and what the cost dialog later shows.
        StandIn.answer(data.getRoot(), "user/info", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"user_login\":\"王一\","
                + "\"mobile\":\"13800138000\",\"sex\":\"1\",\"recommend_id\":\"0\",\"position\":\"\","
                + "\"edit_user_login_num\":\"1\",\"edit_user_login_need_coin\":\"50\"}}");
        StandIn.answer(data.getRoot(), "user/edit_truename", "{\"code\":\"2000\",\"msg\":\"修改成功\"}");
        EditPersonInfoActivity profile = Robolectric.buildActivity(EditPersonInfoActivity.class).setup().get();
        final TextView name = (TextView) profile.findViewById(R.id.tv_name);
        // setup only starts the profile request, so the test waits until the name from the reply
        // is on screen before it taps the name row.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "王一".equals(name.getText().toString());
            }
        }));
        profile.findViewById(R.id.ll_setname).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(CommonSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("50", next.getStringExtra("coin"));

        // The edit screen is built from the captured intent, so it gets the current name and the
        // coin extra, just as a real start would.
        final CommonSettingActivity edit = Robolectric.buildActivity(CommonSettingActivity.class, next).setup().get();
        assertEquals("王一", ((EditText) edit.findViewById(R.id.et_data)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_data)).setText("王二");
        // Saving a changed name does not send it at once. It first shows a dialog that states the
        // price, taken from the "coin" extra (50 here).
        edit.findViewById(R.id.tv_right).performClick();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_msg);
        assertEquals("修改姓名需要50家宝金", message.getText().toString());
        // Confirming the price opens the pay-password keyboard as a popup window, which is read
        // through the application's shadow.
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View keyboard = popup.getContentView().findViewById(R.id.ck_keyboard);
        // the forget link opens the pay password recovery and sends nothing; a tap on the keyboard itself does nothing
        int sent = server.requests().size();
        popup.getContentView().findViewById(R.id.tv_forget_password).performClick();
        keyboard.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(sent, server.requests().size());
        Intent forget = shadowOf(edit).getNextStartedActivity();
        assertEquals(FindPassForeActivity.class.getName(), forget.getComponent().getClassName());
        assertTrue(forget.getBooleanExtra("isPayType", false));
        // Each digit key is found by its tag. The test taps six digits and then waits for the edit
        // screen to finish, which it does only after the name-change reply arrives.
        for (char c : "246810".toCharArray()) {
            keyboard.findViewWithTag(String.valueOf(c)).performClick();
        }
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        }));
        // The user_login field is recorded URL-encoded, so it is decoded as UTF-8 before it is
        // compared. The uid and password fields come back as sent.
        StandInServer.Received request = server.last("/api/user/edit_truename");
        assertEquals("7", request.fields.get("uid"));
        assertEquals("王二", URLDecoder.decode(request.fields.get("user_login"), "UTF-8"));
        assertEquals("246810", request.fields.get("password"));
        // The success toast repeats the msg field of the edit_truename reply.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewVersionIsDownloadedAndInstalledOnceConfirmed() throws Exception {
        // A file put under "files" in the server's root is what server.fileUrl("app.apk") points
        // at. The service later fetches it from /files/app.apk.
        Files.write(new File(data.newFolder("files"), "app.apk").toPath(), "apk".getBytes());
        StandIn.answer(data.getRoot(), "system/upgrade", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"version\":\"9.9\","
                + "\"type\":\"2\",\"notice\":\"\",\"url\":\"" + server.fileUrl("app.apk") + "\"}}");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Tapping the version row sends the system/upgrade request. The confirm dialog appears
        // only after the reply arrives, hence the wait for its sure button.
        settings.findViewById(R.id.rl_version_up).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure) != null;
            }
        }));
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        // Confirming the update starts UpdateService. The intent is only captured, so the test
        // builds the service from it itself.
        Intent download = shadowOf(settings).getNextStartedService();
        // Storage is marked as mounted before the service runs, so the service takes its
        // mounted-storage branch, which the install path checks below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // startCommand hands the captured download intent to the service. The download finishes
        // asynchronously, so the test waits until the service starts the installer.
        final UpdateService service = Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1).get();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service).peekNextStartedActivity() != null;
            }
        }));
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // with storage mounted the APK is kept in the app's own files, not in the shared storage
        assertTrue(install.getData().getPath(), install.getData().getPath().startsWith("/apk/"));
        // Request 0 was the upgrade check, so the APK download is request 1.
        assertEquals("/files/app.apk", server.requests().get(1).path);
    }

    @Test
    public void theUpdateServiceRestartedWithoutAnIntentStopsItself() {
        // The service is created but never given a start intent, which matches a restart by the
        // system after it killed the process.
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // With a null intent, onStartCommand returns START_NOT_STICKY, so Android will not bring
        // the service back again. The service also stops itself instead of waiting for work.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
