package com.nortatra.familytree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.nortatra.familytree.attre.HttpAddress;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import sun.misc.Unsafe;

/**
 * The tests' one helper: starts the stand-in backend, points HttpAddress at it, waits for answers, holds a button,
 * plays the WeChat app.
 */
public final class StandIn {

    /**
     * The class only holds static helpers, so it is never instantiated.
     */
    private StandIn() {
    }

    /**
     * Starts a stand-in answering from the folder and rewrites every HttpAddress field that starts with the
     * old BASE_URL to reach it (the final ones through Unsafe: they are not constants, readers read the field).
     */
    public static StandInServer start(File folder) throws Exception {
        StandInServer server = new StandInServer(folder);
        // The server is started before the URLs are rewritten, so baseUrl() is known when the new
        // addresses are built.
        server.start();
        // each test is a new process: no screen of an earlier test still takes the local broadcasts
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        localBroadcasts.setAccessible(true);
        // With the static instance cleared, the next LocalBroadcastManager.getInstance call builds
        // a fresh manager with no receivers left in it.
        localBroadcasts.set(null, null);
        // The Unsafe singleton is read from its private field because Unsafe.getUnsafe rejects
        // callers outside the boot class path.
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        // BASE_URL is read once, up front. It is itself a public static String that starts with
        // old, so the loop rewrites it too, and every later comparison must still use the old
        // value.
        String old = HttpAddress.BASE_URL;
        // getFields returns only public fields. Non-public URL fields are left as they are.
        for (Field f : HttpAddress.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
                String value = (String) f.get(null);
                // For example, a field holding old + "user/login" becomes server.baseUrl() +
                // "user/login". Only the prefix changes.
                if (value != null && value.startsWith(old)) {
                    // Reflection's Field.set refuses static final fields even after setAccessible,
                    // so the write goes to the field's raw static storage. The volatile put also
                    // makes the new value visible to request threads.
                    unsafe.putObjectVolatile(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f),
                            server.baseUrl() + value.substring(old.length()));
                }
            }
        }
        return server;
    }

    /** Writes the answer for an API path such as "user/login". */
    public static void answer(File folder, String path, String json) throws IOException {
        // For example, the path "user/login" becomes folder/user/login.json. mkdirs creates the
        // user folder first, because Files.write does not create parent folders.
        File file = new File(folder, path + ".json");
        file.getParentFile().mkdirs();
        // Files.write truncates an existing file, so a later answer for the same path replaces the
        // earlier one.
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** A pay order's answer that asks the app to pay by WeChat. */
    public static final String WECHAT_PAY_ORDER = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"wx_parameters\":"
            + "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}}}";

    /** Holds once the app has opened the WeChat app (each screen the app starts is taken off the list as it is looked at). */
    public static Callable<Boolean> weChatOpened() {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Each call consumes one started Intent, so polling through idleUntil walks every
                // screen the app started until WeChat's package turns up.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next != null && "com.tencent.mm".equals(next.getComponent().getPackageName());
            }
        };
    }

    /** Holds once the stand-in has got at least count requests. */
    public static Callable<Boolean> requested(final StandInServer server, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The check uses at least, not exactly, so requests beyond count still satisfy it.
                return server.requests().size() >= count;
            }
        };
    }

    /** Starts the screen and lets its first answers arrive. */
    public static Activity open(Class<? extends Activity> screen, Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // idle runs after setup so that responses to requests sent during creation have arrived
        // before the caller looks at the screen.
        idle();
        return activity;
    }

    /** Runs the main looper for a while (about 0.4 s), so answers on their way are delivered. */
    public static void idle() throws Exception {
        // Twenty rounds of 20 ms sleep give about 0.4 s of real time. idle runs only what is
        // already due and does not advance the looper's clock.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Holds the button down for 1.6 s of wall clock (the app's recorders call a hold under 1.5 s too short), then lets go. */
    public static void hold(View button) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, and the up event is stamped t + 1600. Code that
        // measures the hold from event times therefore also sees 1.6 s.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(1600);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is in wall-clock time. Because the condition is checked after each looper
        // pass, a condition that already holds returns true on the first pass.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        // Returning false instead of throwing lets callers choose between assertTrue and their own
        // reporting.
        return false;
    }

    /**
     * Puts the WeChat app on the device as the served SDK looks for it: its package, signed with WeChat's certificate,
     * and the pay entry that its manifest names.
     */
    public static void installWeChat() throws Exception {
        // The signature comes from the SDK's own constant, so the fake package carries exactly the
        // certificate the SDK compares against.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) cert.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        // Once installed in the shadow package manager, package and signature lookups for this
        // package name find the fake WeChat.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /**
     * The Intent with which the WeChat app hands its answer to the app's entry screen: the answer's own Bundle, the
     * channel's token and sender, and the checksum that the served SDK computes and checks.
     */
    public static Intent weChatAnswer(Class<? extends Activity> entry, BaseResp answer) {
        Bundle bundle = new Bundle();
        // toBundle writes the answer's fields into the Bundle. The entry screen rebuilds the
        // answer from these extras.
        answer.toBundle(bundle);
        String content = "weixin://sendresp?appid=WX_APP_ID_PLACEHOLDER";
        // The SDK version is taken from the SDK's own constants, so the sdkVersion extra matches
        // what the SDK reading the Intent expects.
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, sdk, "com.tencent.mm"));
    }
}
