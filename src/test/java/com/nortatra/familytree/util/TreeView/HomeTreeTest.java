/*
 * Lays out HomeTree in an activity with six PeopleModel entries and checks card positions, card
 * text and the person reported on a tap. shown() attaches the tree, sets the list and runs the
 * main looper, so measure and layout are done before any position is read. card() relies on
 * HomeTree adding one child per list entry in list order, so a person's index in getList() is also
 * the card's child index. Expected offsets come from dp(), which converts with the display density
 * and rounds.
 */
package com.nortatra.familytree.util.TreeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nortatra.familytree.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTreeTest {

    // as FamilyRelationActivity builds them: self first, then parents, peers, children
    private final PeopleModel me = new PeopleModel(0, "7", "张三", "", "", "0", "", "");
    private final PeopleModel father = new PeopleModel(1, "1", "张父", "", "父亲", "0", "11", "0");
    private final PeopleModel mother = new PeopleModel(1, "2", "李母", "", "母亲", "0", "12", "0");
    private final PeopleModel wife = new PeopleModel(2, "3", "王妻", "", "妻子", "0", "13", "0");
    /**
     * Only son's last argument is "1", and his card is the one checked for the 传 badge, while
     * father's badge view is gone.
     */
    private final PeopleModel son = new PeopleModel(3, "4", "张子", "", "儿子", "0", "14", "1");
    private final PeopleModel daughter = new PeopleModel(3, "5", "张女", "", "女儿", "1", "15", "0");

    @Test
    public void placesParentsAboveChildrenBelowAndTheSpouseBesideSelf() {
        HomeTree tree = shown();
        // Neighbouring cards sit this gap apart, horizontally within a row.
        int gap = dp(tree, 30);
        View self = card(tree, me);
        int centre = (self.getLeft() + self.getRight()) / 2;
        // A tolerance of one pixel, because halving an odd width or sum rounds down.
        assertEquals(tree.getWidth() / 2, centre, 1);
        assertTrue(self.getHeight() > 0);

        View left = card(tree, father);
        View right = card(tree, mother);
        // The parents' row ends 50dp above the top of self's card.
        assertEquals(self.getTop() - dp(tree, 50), left.getBottom());
        assertEquals(left.getTop(), right.getTop());
        // The parents straddle self's centre, half a gap each side. For example, gap 30 at density
        // 1 puts father's right edge at centre − 15 and mother's left edge at centre + 15.
        assertEquals(centre - gap / 2, left.getRight());
        assertEquals(centre + gap / 2, right.getLeft());

        View spouse = card(tree, wife);
        assertEquals(self.getTop(), spouse.getTop());
        // The spouse shares self's row, one full gap to the left of self's card.
        assertEquals(self.getLeft() - gap, spouse.getRight());

        View first = card(tree, son);
        View second = card(tree, daughter);
        // The children's row starts 50dp below self's card and is split around the centre the same
        // way as the parents.
        assertEquals(self.getBottom() + dp(tree, 50), first.getTop());
        assertEquals(first.getTop(), second.getTop());
        assertEquals(centre - gap / 2, first.getRight());
        assertEquals(centre + gap / 2, second.getLeft());
    }

    @Test
    public void cardsShowNameRelationAndInheritBadge() {
        HomeTree tree = shown();
        assertEquals("张子", text(card(tree, son), R.id.tv_name));
        assertEquals("儿子", text(card(tree, son), R.id.tv_remark));
        assertEquals("传", text(card(tree, son), R.id.tv_chuan_cheng));
        assertEquals(View.GONE, card(tree, father).findViewById(R.id.tv_chuan_cheng).getVisibility());
        // Self's remark shows 自己 even though me was built with an empty string where son has 儿子.
        assertEquals("自己", text(card(tree, me), R.id.tv_remark));
    }

    @Test
    public void tappingACardReportsThatPerson() {
        HomeTree tree = shown();
        final List<PeopleModel> clicked = new ArrayList<>();
        tree.setTreeViewItemClick(new TreeViewItemClick() {
            @Override
            public void onItemClick(View view, PeopleModel model) {
                clicked.add(model);
            }
        });
        tap(tree, card(tree, daughter));
        tap(tree, card(tree, mother));
        assertEquals(2, clicked.size());
        // assertSame: the listener receives the very model object from the list, not an equal
        // copy.
        assertSame(daughter, clicked.get(0));
        assertSame(mother, clicked.get(1));
    }

    private HomeTree shown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomeTree tree = new HomeTree(activity);
        activity.setContentView(tree);
        tree.setList(new ArrayList<>(Arrays.asList(me, father, mother, wife, son, daughter)));
        // Running the main looper performs the pending layout; a positive width proves the tree
        // was laid out before cards are measured.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tree.getWidth() > 0);
        return tree;
    }

    /** The card built for the person: HomeTree adds one per entry, in the list's order. */
    private static View card(HomeTree tree, PeopleModel person) {
        return tree.getChildAt(tree.getList().indexOf(person));
    }

    private static String text(View card, int id) {
        return ((android.widget.TextView) card.findViewById(id)).getText().toString();
    }

    private static int dp(View view, int dp) {
        // Truncation after adding 0.5 rounds to nearest for positive values: 30dp at density 2.625
        // is 78.75 + 0.5 = 79.25, which gives 79.
        return (int) (dp * view.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A finger down and up at the card's centre, given to the tree as the window would. */
    private static void tap(HomeTree tree, View card) {
        float x = (card.getLeft() + card.getRight()) / 2f;
        float y = (card.getTop() + card.getBottom()) / 2f;
        // Both events share the down time, and the up comes 50 ms later, well inside the
        // long-press timeout, so the pair reads as a tap.
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent lift = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        tree.dispatchTouchEvent(press);
        tree.dispatchTouchEvent(lift);
        // Recycled events go back to the pool and must not be touched after this.
        press.recycle();
        lift.recycle();
        // A view's click is posted to the main looper on ACTION_UP, so idling is what makes
        // onItemClick run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
