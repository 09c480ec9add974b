/*
 * Drives PullToRefreshLayout and PullDownRefreshLayout with synthetic finger drags over real
 * layouts, with lists filled by screen(); onRefresh and onLoadMore are recorded in calls. A drag
 * from y 60 to 360 pulls down, one from 360 to 60 pulls up, and 60 to 120 is too short to trigger
 * anything. The list's top offset shows whether the layout is holding its content away from rest,
 * with 0 meaning sprung back. Each trigger fires once and further pulls are ignored until
 * refreshFinish or loadmoreFinish, after which the offset returns to 0.
 */
package refreshframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.nortatra.familytree.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

    private final List<String> calls = new ArrayList<>();

    @Test
    public void pullingDownPastTheHeadRefreshesOnceUntilRefreshFinish() {
        Activity activity = screen(R.layout.act_common, 3);
        PullToRefreshLayout layout = (PullToRefreshLayout) activity.findViewById(R.id.refresh_layout);
        layout.setOnRefreshListener(listener());
        View list = activity.findViewById(R.id.lv_list);

        drag(layout, 60, 360);
        assertEquals("[refresh]", calls.toString());
        // After the finger lifts, the list stays offset downward while the refresh is pending.
        assertTrue(list.getTop() > 0);
        drag(layout, 60, 360);
        assertEquals("a pull while refreshing starts nothing", 1, calls.size());

        layout.refreshFinish(PullToRefreshLayout.SUCCEED);
        // Runs the main-looper work queued by refreshFinish so the list can settle back at 0.
        idle();
        assertEquals(0, list.getTop());
        drag(layout, 60, 360);
        assertEquals("[refresh, refresh]", calls.toString());
    }

    @Test
    public void pullingUpAtTheBottomLoadsMoreOnceUntilLoadmoreFinish() {
        Activity activity = screen(R.layout.act_common, 3);
        PullToRefreshLayout layout = (PullToRefreshLayout) activity.findViewById(R.id.refresh_layout);
        layout.setOnRefreshListener(listener());
        View list = activity.findViewById(R.id.lv_list);

        drag(layout, 360, 60);
        assertEquals("[load]", calls.toString());
        // While loading, the list stays offset upward.
        assertTrue(list.getTop() < 0);
        drag(layout, 360, 60);
        assertEquals(1, calls.size());

        layout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        // Lets the work queued by loadmoreFinish run before the offset is read.
        idle();
        assertEquals(0, list.getTop());
        drag(layout, 360, 60);
        assertEquals("[load, load]", calls.toString());
    }

    @Test
    public void aShortPullSpringsBackWithoutRefreshing() {
        Activity activity = screen(R.layout.act_common, 3);
        PullToRefreshLayout layout = (PullToRefreshLayout) activity.findViewById(R.id.refresh_layout);
        layout.setOnRefreshListener(listener());

        // Only 60 pixels of pull: the layout springs back and reports nothing.
        drag(layout, 60, 120);
        assertEquals(0, calls.size());
        assertEquals(0, activity.findViewById(R.id.lv_list).getTop());
    }

    @Test
    public void pullingDownInAListScrolledAwayFromItsTopDoesNotRefresh() {
        // 60 rows and a selection at row 30 leave the list away from its top, so a downward drag
        // belongs to the list and not to the layout.
        Activity activity = screen(R.layout.act_common, 60);
        PullToRefreshLayout layout = (PullToRefreshLayout) activity.findViewById(R.id.refresh_layout);
        layout.setOnRefreshListener(listener());
        PullableListView list = (PullableListView) activity.findViewById(R.id.lv_list);
        list.setSelection(30);
        idle();

        drag(layout, 60, 360);
        assertEquals(0, calls.size());
        assertEquals(0, list.getTop());
    }

    @Test
    public void pullDownRefreshLayoutIgnoresAPullUpAndStillRefreshes() {
        Activity activity = screen(R.layout.activity_select_address, 3);
        PullDownRefreshLayout layout = (PullDownRefreshLayout) activity.findViewById(R.id.refresh_layout);
        layout.setOnRefreshListener(new PullDownRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullDownRefreshLayout pullDownRefreshLayout) {
                calls.add("refresh");
            }
        });

        // PullDownRefreshLayout does not move on a pull up; only the downward drag after it
        // triggers onRefresh.
        drag(layout, 360, 60);
        assertEquals(0, activity.findViewById(R.id.lv_list).getTop());
        drag(layout, 60, 360);
        assertEquals("[refresh]", calls.toString());
    }

    /** The layout shown by an activity, its list holding the given number of rows, laid out. */
    private static Activity screen(int layoutId, int rows) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(layoutId);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            items.add("row " + i);
        }
        PullableListView list = (PullableListView) activity.findViewById(R.id.lv_list);
        // With only a few rows, the same list accepts both a pull down and a pull up, as the first
        // two tests show.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        idle();
        return activity;
    }

    private PullToRefreshLayout.OnRefreshListener listener() {
        return new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                calls.add("load");
            }
        };
    }

    /** A finger going down at fromY, moving in small steps to toY and lifting, then a layout pass. */
    private static void drag(View view, int fromY, int toY) {
        long down = SystemClock.uptimeMillis();
        // Horizontal centre of the view; only y changes during the drag.
        float x = view.getWidth() / 2f;
        send(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Moves of 10 pixels each, 10 ms apart. From 60 to 360 that is 30 moves, the last landing
        // exactly on toY because the loop bound is inclusive.
        int step = toY > fromY ? 10 : -10;
        long time = down;
        for (int y = fromY + step; step > 0 ? y <= toY : y >= toY; y += step) {
            time += 10;
            send(view, MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y, 0));
            // Idling after each move lets posted work run between events, as it would between real
            // frames.
            idle();
        }
        // The lift comes 10 ms after the last move, at the final position.
        send(view, MotionEvent.obtain(down, time + 10, MotionEvent.ACTION_UP, x, toY, 0));
        idle();
    }

    private static void send(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        // Each event is obtained fresh for one dispatch and returned to the pool straight after.
        event.recycle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
