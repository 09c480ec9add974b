package com.nortatra.familytree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.nortatra.familytree.activity.assist.LeadingActivity;
import com.nortatra.familytree.activity.assist.SplashActivity;

import commonutils.PhoneAndApkInfoUtil;
import commonutils.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The start: runs the app from SplashActivity as the host would, against the stand-in backend answering
 * from -Dlaunch.data, and prints each screen, its visible texts, the toasts and the requests.
 * -Dlaunch.uid=N starts as a user whose uid is stored (-> MainActivity, each tab opened in turn).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /**
     * The tabs are clicked in this order. Each is looked up with main_vp as the view to skip, so a
     * view with the same id inside a page is never taken.
     */
    private static final int[] TABS = {R.id.tv_family, R.id.tv_zone, R.id.tv_xinyuan, R.id.tv_language, R.id.tv_person};

    private Application app;
    private StandInServer server;
    private int printedRequests;
    /**
     * The toast count at the last print. ShadowToast's count only grows during the run, so a
     * higher count means at least one new toast. Only the latest of those is printed.
     */
    private int printedToasts;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Without -Dlaunch.data, the folder launch-data is resolved against the working directory.
        server = StandIn.start(new File(System.getProperty("launch.data", "launch-data")));
        String uid = System.getProperty("launch.uid");
        // Without launch.uid nothing is stored, so the run starts as a first-time user and meets
        // the privacy popup and the guide.
        if (uid != null) {
            // a user who agreed to the privacy terms, saw the guide and logged in before
            SPUtil.putString(app, "YINSIZHENGCE", "1");
            SPUtil.putString(app, "versionName", PhoneAndApkInfoUtil.getVersionName(app));
            // The uid is stored exactly as given. For example, -Dlaunch.uid=7 stores "7".
            SPUtil.putString(app, "uid", uid);
        }
        // setup() takes the activity through create, start, resume and visible before it is
        // inspected.
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At most ten screens are followed, so a chain of screens that keeps starting others still
        // ends.
        for (int screen = 0; activity != null && screen < 10; screen++) {
            // Four simulated seconds let delayed posts of up to that length run before the screen
            // is printed.
            runClock(4);
            print(activity);
            // The latest popup may already be dismissed or may belong to another dialog, so it is
            // used only while showing and only when it holds tv_sure.
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            if (popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.tv_sure) != null) {
                System.out.println("   [tap] 同意 (privacy popup)");
                popup.getContentView().findViewById(R.id.tv_sure).performClick();
                runClock(2);
            } else if (activity instanceof LeadingActivity) {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_leading);
                // The pager jumps straight to its last page, where tv_goto is expected to be.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                runClock(1);
                // Passing null as skip makes find accept only a shown tv_goto, so a copy on
                // another page is not clicked.
                View go = find(activity.getWindow().getDecorView(), R.id.tv_goto, null);
                System.out.println("   [tap] " + ((TextView) go).getText() + " (guide's last page)");
                go.performClick();
                runClock(1);
            } else if (activity instanceof MainActivity) {
                // no location service here: the host hands MainActivity's listener the fix it would get
                AMapLocation fix = new AMapLocation("gps");
                // An error code of 0 marks the fix as successful, so the listener takes the
                // province, city and district from it.
                fix.setErrorCode(0);
                fix.setProvince("北京市");
                fix.setCity("北京市");
                fix.setDistrict("东城区");
                ((MainActivity) activity).mLocationListener.onLocationChanged(fix);
                runClock(2);
                print(activity);
                // The pager is passed as skip so the tab labels are found in the tab bar and not
                // inside any page.
                View pager = activity.findViewById(R.id.main_vp);
                for (int tab : TABS) {
                    TextView tv = (TextView) find(activity.getWindow().getDecorView(), tab, pager);
                    System.out.println("   [tap] tab " + tv.getText());
                    tv.performClick();
                    runClock(2);
                    print(activity);
                }
                // The run ends on MainActivity after the last tab, and that tab's screen is the
                // one saved.
                save(activity);
                break;
            }
            // getNextStartedActivity removes the Intent it returns. When it returns null, or an
            // Intent without a component, the current screen started nothing that can be built,
            // and the run ends there.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                save(activity);
                break;
            }
            System.out.println("   -> " + next.getComponent().getShortClassName());
            // The started Intent itself is handed to buildActivity, so the new screen sees its
            // extras.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        server.shutdown();
    }

    /**
     * Each 100 ms step advances the paused main looper's clock and runs what falls due. The 20 ms
     * sleep gives background threads real time to post their results. For example, runClock(4) is
     * 40 steps: 4 s of simulated time in about 0.8 s of wall clock.
     */
    private void runClock(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Prints the screen's visible texts, then the latest popup's texts when one is showing, then
     * anything new since the previous call.
     */
    private void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            texts.add("| popup:");
            texts(popup.getContentView(), texts);
        }
        System.out.println("   texts: " + texts);
        // Comparing the count, rather than the latest text, still catches a new toast whose text
        // matches the previous one.
        if (ShadowToast.shownToastCount() > printedToasts) {
            printedToasts = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<StandInServer.Received> requests = server.requests();
        for (; printedRequests < requests.size(); printedRequests++) {
            System.out.println("   request: " + requests.get(printedRequests));
        }
    }

    /**
     * Walks the tree depth first. It returns at the first view that is not shown, so a hidden
     * group's subtree is skipped as a whole, and TextViews with empty text are left out.
     */
    private static void texts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** The view with the id that is not inside skip (and shown, when skip is null). */
    private static View find(View view, int id, View skip) {
        // Reaching skip prunes its whole subtree, because skip is matched before its id is
        // checked.
        if (view == skip) {
            return null;
        }
        // When skip is given, a match outside it counts whether shown or not. When skip is null,
        // only a shown match counts. The first match in child order wins.
        if (view.getId() == id && (skip != null || view.isShown())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id, skip);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void save(Activity activity) {
        try {
            View root = activity.getWindow().getDecorView();
            // Both sizes are raised to at least 1 because createBitmap throws on a zero size, as
            // it would for a decor view that was never laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The file goes under target in the working directory and is named after the screen,
            // for example target/launch-MainActivity.png.
            File png = new File("target/launch-" + activity.getClass().getSimpleName() + ".png");
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("   saved " + png);
        } catch (Throwable e) {
            System.out.println("   (no picture: " + e + ")");
        }
    }
}
