/*
 * Robolectric tests that build the push service's notification-opened broadcast, hand it straight
 * to MyReceiver, and inspect the activity start the receiver asks the application for. Each test
 * passes a JSON extra through open, which also checks that the extra is forwarded unchanged, and
 * then checks which screen the "url" value picks; with no url, the messages screen opens.
 */
package com.nortatra.familytree.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.nortatra.familytree.activity.MyMassageActivity;
import com.nortatra.familytree.activity.ryan.MemorialDayActivity;
import com.nortatra.familytree.activity.zyx.TixianBalanceActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: an opened notification opens the screen its extra names. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * The receiver gets the application as its context, so the started activity is recorded on the
     * application's shadow rather than on any activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void birthdayNotificationOpensMemorialDays() {
        Intent next = open("{\"url\":\"birthday_list\"}");
        assertEquals(MemorialDayActivity.class.getName(), next.getComponent().getClassName());
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses the start.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void moneyTakeNotificationOpensWithdrawalAsBoundToWechat() {
        Intent next = open("{\"url\":\"money_take\"}");
        assertEquals(TixianBalanceActivity.class.getName(), next.getComponent().getClassName());
        // The extra is compared as the string "1", so putting it as an int or boolean would fail
        // here.
        assertEquals("1", next.getStringExtra("is_bind_wechat"));
    }

    @Test
    public void notificationWithoutRouteOpensTheMessages() {
        Intent next = open("{}");
        assertEquals(MyMassageActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The push service's broadcast when the user taps a notification carrying this extra. */
    private Intent open(String extra) {
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        push.addCategory(app.getPackageName());
        push.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        // Calling onReceive directly skips manifest registration and intent filtering, so only the
        // receiver's routing is exercised.
        new MyReceiver().onReceive(app, push);
        // This returns null when the receiver started nothing, and the next line would then throw
        // instead of failing an assertion.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(extra, next.getStringExtra(JPushInterface.EXTRA_EXTRA));
        return next;
    }
}
