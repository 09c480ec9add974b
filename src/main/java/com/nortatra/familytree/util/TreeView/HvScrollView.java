/*
 * Scrolls its single child in both directions by dragging and flinging. Measuring gives the child
 * unbounded room, so it may be larger than the view, and the scroll range on each axis is the
 * child size minus the content size. onInterceptTouchEvent takes the gesture away from children
 * once movement passes the touch slop. onTouchEvent then scrolls by the finger's movement and ends
 * with an OverScroller fling. computeScroll moves the view step by step until the fling ends.
 * Every move goes through scrollTo, which keeps the offset between 0 and the range.
 */
package com.nortatra.familytree.util.TreeView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A scroll view that scrolls its one child both horizontally and vertically, by dragging and
 * flinging.
 */
public class HvScrollView extends FrameLayout {

    private OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * Distance in pixels a finger must move before a touch counts as a drag.
     */
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    /**
     * Coordinates of the press, used to test whether the movement has passed the slop.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Coordinates of the previous move event, used to scroll by the change since that event.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Shared by both touch methods. While true, this view intercepts and scrolls instead of its
     * children.
     */
    private boolean mDragging;

    public HvScrollView(Context context) {
        this(context, null);
    }

    public HvScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HvScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // Padding is subtracted from the parent size, so match_parent fills the padded box.
        child.measure(childSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
                childSpec(parentHeightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        child.measure(childSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width),
                childSpec(parentHeightMeasureSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height));
    }

    /**
     * A child may be as large as it likes in both directions; match_parent fills the view.
     */
    private static int childSpec(int parentSpec, int used, int childDimension) {
        // Returns EXACTLY for fixed sizes and for match_parent under a bounded parent, and
        // UNSPECIFIED otherwise. For example, a 1080 parent with 20+20 padding gives wrap_content
        // UNSPECIFIED 1040, match_parent EXACTLY 1040, and a fixed 2000 EXACTLY 2000.
        int available = Math.max(0, MeasureSpec.getSize(parentSpec) - used);
        if (childDimension >= 0) {
            return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
        }
        if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT && MeasureSpec.getMode(parentSpec) != MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(available, MeasureSpec.UNSPECIFIED);
    }

    private int getScrollRangeX() {
        if (getChildCount() == 0) {
            return 0;
        }
        View child = getChildAt(0);
        // A 3000-wide child in a 1080-wide view without padding can scroll 1920 pixels. A child no
        // wider than the view gives 0.
        return Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int getScrollRangeY() {
        if (getChildCount() == 0) {
            return 0;
        }
        View child = getChildAt(0);
        return Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, whether from a drag, scrollBy or a fling, is clamped here. For example, x
        // = -50 becomes 0 and x = 5000 with a range of 1920 becomes 1920.
        x = Math.max(0, Math.min(x, getScrollRangeX()));
        y = Math.max(0, Math.min(y, getScrollRangeY()));
        // Skips the call when the clamped position has not changed, which avoids redundant scroll
        // callbacks at the edges.
        if (x != getScrollX() || y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastX = mDownX;
                mLastY = mDownY;
                // A touch during a fling stops it and starts a drag.
                mDragging = !mScroller.isFinished();
                mScroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                // Past the slop on either axis the gesture is taken from the children. mLastX and
                // mLastY restart here so the first scroll does not jump by the slop distance.
                if (!mDragging && (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
                    mDragging = true;
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                    if (getParent() != null) {
                        // Stops ancestor views from stealing the drag in turn.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastX = mDownX;
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                // A drag that starts here keeps mLastX and mLastY at the press point, so the first
                // scroll covers the whole distance since the press.
                if (!mDragging && (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop)) {
                    mDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    // The content moves against the finger. A finger moving 30 pixels left gives a
                    // delta of +30, which scrolls right.
                    scrollBy((int) (mLastX - x), (int) (mLastY - y));
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Velocity in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocityX = (int) mVelocityTracker.getXVelocity();
                    int velocityY = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityX) > mMinFlingVelocity || Math.abs(velocityY) > mMinFlingVelocity) {
                        // Velocity is negated because flinging the finger right must scroll toward
                        // smaller offsets. The fling bounds are the same 0..range used by
                        // scrollTo.
                        mScroller.fling(getScrollX(), getScrollY(), -velocityX, -velocityY,
                                0, getScrollRangeX(), 0, getScrollRangeY());
                        // Schedules the frames that call computeScroll.
                        postInvalidateOnAnimation();
                    }
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        // Always returns true, so every event of a gesture that reached this view keeps arriving,
        // even one that started on empty space.
        return true;
    }

    /**
     * Recycles the tracker so the next gesture starts with a new one and no old samples.
     */
    private void endDrag() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Goes through the clamping scrollTo and requests another frame until the scroller
            // reports it has finished.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
