/*
 * Drives the launch screen in Robolectric and follows each Intent it fires into the next screen.
 * It checks three routes: accepting the popup leads to the guide pager and then phone login,
 * refusing it ends the app with nothing started, and a stored uid goes straight to MainActivity.
 * The main looper is paused, so delayed posts run only when a test steps the clock with runClock.
 * start turns a recorded Intent into a live activity, which lets one test chain screens.
 */
package com.nortatra.familytree.activity.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.nortatra.familytree.MainActivity;
import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.fragment.main.FamilyFragment;
import com.nortatra.familytree.fragment.main.PersonalFragment;

import commonutils.PhoneAndApkInfoUtil;
import commonutils.SPUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The start job: SplashActivity as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A fresh folder for each test. The second test hands it to StandIn and writes a 500-byte file
     * under files/, the file that server.fileUrl names in the start reply.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void firstRunAgreesToPrivacyThenGuideThenPhoneLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Steps the looper so that work the splash posted at start, such as showing the popup, has
        // run before privacyPopup asserts it is showing.
        runClock(1);
        privacyPopup().getContentView().findViewById(R.id.tv_sure).performClick();
        runClock(1);
        // Agreeing stores "1" under YINSIZHENGCE. The refusal test expects an empty string
        // instead.
        assertEquals("1", SPUtil.getString(splash, "YINSIZHENGCE"));
        assertTrue(splash.isFinishing());
        LeadingActivity guide = (LeadingActivity) start(shadowOf(splash).getNextStartedActivity());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_leading);
        // Jumps to the last guide page. shownGoButton then skips any tv_goto that is not on
        // screen.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        runClock(1);
        shownGoButton(guide.getWindow().getDecorView()).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedUserOpensMainActivityWhoseTabsSwitchPagesAndSavesTheSplashImage() throws Exception {
        StandInServer server = StandIn.start(data.getRoot());
        // The reply's id "3" and image URL are what the splash is expected to save later as
        // splashid and as a local file.
        StandIn.answer(data.getRoot(), "user/start", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"id\":\"3\",\"imgurl\":\"" + server.fileUrl("splash.png") + "\"}}");
        new File(data.getRoot(), "files").mkdir();
        Files.write(new File(data.getRoot(), "files/splash.png").toPath(), new byte[500]);
        // The flag, a version name equal to the running one and a uid are stored before launch, so
        // the splash goes straight to MainActivity.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "YINSIZHENGCE", "1");
        SPUtil.putString(RuntimeEnvironment.getApplication(), "versionName", PhoneAndApkInfoUtil.getVersionName(RuntimeEnvironment.getApplication()));
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Four seconds of clock, more than the one second used elsewhere, for the splash to start
        // its next screen.
        runClock(4);
        final MainActivity main = (MainActivity) start(shadowOf(splash).getNextStartedActivity());
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_vp);
        View tabs = (View) main.findViewById(R.id.tv_person).getParent();
        tabs.findViewById(R.id.tv_person).performClick();
        // The person tab maps to page 4 and the zone tab to page 1, which the adapter checks below
        // tie to PersonalFragment and FamilyFragment.
        assertEquals(4, pager.getCurrentItem());
        assertTrue(tabs.findViewById(R.id.tv_person).isSelected());
        tabs.findViewById(R.id.tv_zone).performClick();
        runClock(1);
        assertEquals(1, pager.getCurrentItem());
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertTrue(pages.getItem(1) instanceof FamilyFragment);
        assertTrue(pages.getItem(4) instanceof PersonalFragment);
        assertTrue(pages.getItem(1).getView().isShown());

        // The id and image are saved off the main thread, so the test polls until splashid reads
        // "3" rather than asserting at once.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "3".equals(SPUtil.getString(main, "splashid"));
            }
        }));
        // The saved path must hold all 500 bytes written above, so the whole body was copied.
        assertEquals(500, new File(SPUtil.getString(main, "splashFilePath")).length());
        server.shutdown();
    }

    @Test
    public void refusedPrivacyExitsTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        runClock(1);
        privacyPopup().getContentView().findViewById(R.id.tv_cancel).performClick();
        runClock(4);
        assertTrue(splash.isFinishing());
        // Refusing starts nothing and leaves the flag unset, which reads back as an empty string.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        assertEquals("", SPUtil.getString(splash, "YINSIZHENGCE"));
    }

    /**
     * Returns the app's latest popup and asserts it is showing, so a test fails here rather than
     * on a click into a dismissed window.
     */
    private static PopupWindow privacyPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /**
     * Builds the activity class named in a recorded Intent and runs setup with that same Intent,
     * so extras carry over. An unknown class name becomes a test failure.
     */
    private static Activity start(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search for the first view with id tv_goto that is shown. Each pager page may
     * hold its own tv_goto, and only the visible one counts. Returns null when none matches.
     */
    private static View shownGoButton(View view) {
        if (view.getId() == R.id.tv_goto && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownGoButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Advances the paused main looper by the given seconds and runs every task that falls due by
     * then.
     */
    private static void runClock(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
