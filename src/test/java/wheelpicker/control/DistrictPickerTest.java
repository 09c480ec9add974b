/*
 * Drives the district picker the way a user would, under Robolectric. Setup builds the picker with
 * 北京市 / 北京辖区 / 东城区 as the start, non-cyclic wheels and seven visible rows, shows it and captures
 * its popup. Each test then turns wheels with simulated drags, taps a title-row button and
 * compares the strings the listener recorded in calls. Button and wheel lookup rely on the popup's
 * content view having the title row as child 0 and the three wheels inside child 1. The main
 * looper is idled after every show, tap and turn, so posted work and scrolling finish before
 * anything is asserted.
 */
package wheelpicker.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wheelpicker.WheelView;

@RunWith(RobolectricTestRunner.class)
public class DistrictPickerTest {

    /**
     * Each listener callback appends one entry: the selected names as Arrays.toString, or
     * "cancel". Tests compare the whole list, so an extra or repeated callback makes them fail.
     */
    private final List<String> calls = new ArrayList<>();
    private PopupWindow popup;

    @Before
    public void openLikeTheScreens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as MakeOrEditFamilyActivity and AddOrEditAddressActivity build and use it
        DistrictPicker cityPicker = new DistrictPicker.Builder(activity).textSize(17).province("北京市").city("北京辖区").district("东城区")
                .provinceCyclic(false).cityCyclic(false).districtCyclic(false).visibleItemsCount(7).itemPadding(7).build();
        cityPicker.setOnCityItemClickListener(new DistrictPicker.OnCityItemClickListener() {
            @Override
            public void onSelected(String... citySelected) {
                calls.add(Arrays.toString(citySelected));
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
        cityPicker.show();
        // Idling lets any work that show() posted run, so the popup is showing before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is found as the latest one shown, so no other popup may open during setup.
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
    }

    @Test
    public void confirmingAtOnceGivesTheStartingDistrict() {
        click("确定");
        assertEquals("[[北京市, 北京辖区, 东城区]]", calls.toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void turningTheWheelsPicksProvinceThenItsCityThenItsDistrict() {
        turn(wheel(0), 3);
        turn(wheel(1), 1);
        turn(wheel(2), 1);
        click("确定");
        assertEquals("[[河北省, 保定市, 莲池区]]", calls.toString());
    }

    @Test
    public void anotherProvinceStartsAtItsFirstCityAndDistrict() {
        turn(wheel(0), 3);
        turn(wheel(1), 1);
        // Turning the province after the city puts city and district back on the first entries of
        // the new province, whatever city index was reached before.
        turn(wheel(0), 1);
        click("确定");
        assertEquals("[[山东省, 济南市, 历下区]]", calls.toString());
    }

    @Test
    public void cancelReportsACancelAndNoPlace() {
        turn(wheel(0), 3);
        // The province turn before cancelling checks that a changed but unconfirmed selection is
        // never reported.
        click("取消");
        assertEquals("[cancel]", calls.toString());
        assertFalse(popup.isShowing());
    }

    /** The wheels sit side by side under the title row: 0 province, 1 city, 2 district. */
    private WheelView wheel(int index) {
        ViewGroup content = (ViewGroup) popup.getContentView();
        // If the layout order changes, these casts throw ClassCastException instead of returning a
        // wrong wheel.
        return (WheelView) ((ViewGroup) content.getChildAt(1)).getChildAt(index);
    }

    private void click(String text) {
        ViewGroup title = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        for (int i = 0; i < title.getChildCount(); i++) {
            View child = title.getChildAt(i);
            // Every title-row child is cast to TextView, so any other kind of view in that row
            // makes this throw.
            if (text.equals(((TextView) child).getText().toString())) {
                child.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing button fails the test, so a renamed button cannot let a test pass without
        // tapping anything.
        throw new AssertionError("no " + text);
    }

    /** A finger dragging the wheel up by the given number of items, slowly, then the wheel settling. */
    private static void turn(WheelView wheel, int items) {
        // The divisor matches visibleItemsCount(7) from setup; for example, a 350 px wheel gives
        // 50 px per item.
        int itemHeight = wheel.getHeight() / 7;
        assertTrue(itemHeight > 0);
        float x = wheel.getWidth() / 2f;
        // The drag starts below the centre by half its length, so it ends the same distance above
        // the centre and stays inside the wheel. For example, 3 items of 50 px start at centre +
        // 75 and end at centre − 75.
        float y = wheel.getHeight() / 2f + items * itemHeight / 2f;
        long down = SystemClock.uptimeMillis();
        long time = down;
        send(wheel, MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, x, y, 0));
        int distance = items * itemHeight;
        // The finger moves 4 px every 16 ms, which keeps the release velocity low. For 150 px that
        // is 38 moves, and the last one is clamped from 152 to exactly 150.
        for (int moved = 0; moved < distance; ) {
            moved = Math.min(distance, moved + 4);
            time += 16;
            send(wheel, MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y - moved, 0));
        }
        // held still before lifting, so it settles instead of flinging
        time += 300;
        send(wheel, MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y - distance, 0));
        send(wheel, MotionEvent.obtain(down, time + 10, MotionEvent.ACTION_UP, x, y - distance, 0));
        // One simulated second lets the wheel finish settling before the next turn or tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static void send(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        // Events from obtain() come from a pool, so each one is recycled after it is dispatched.
        event.recycle();
    }
}
