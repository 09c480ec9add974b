/*
 * Draws a vertical wheel of adapter texts around a centre slot and turns drags and flings into
 * scrolling. mCurrentItem and mScrollOffset together give the scroll position: doScroll adds pixel
 * deltas and folds each whole row height into mCurrentItem, so the offset stays under one row.
 * Touch moves call doScroll directly; a release either starts a fling or calls justify, and both
 * then run frame by frame through stepScroll and the Scroller. Listeners get onScrollingStarted
 * once a drag passes the touch slop, and onScrollingFinished once the wheel has settled on an
 * item.
 */
package wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The item at the centre is the current one; dragging or flinging
 * scrolls the wheel, which then settles on the nearest item.
 */
public class WheelView extends View {

    /**
     * The items of a wheel.
     */
    public interface WheelAdapter {

        /**
         * A count of zero makes the wheel draw only its divider lines and ignore touches.
         */
        int getItemsCount();

        /**
         * Null is skipped both when drawing and when measuring.
         */
        String getItemText(int index);
    }

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /**
     * In sp; DEFAULT_ITEM_PADDING is in dp and also sets the side margin in onMeasure.
     */
    private static final int DEFAULT_TEXT_SIZE = 17;
    private static final int DEFAULT_ITEM_PADDING = 10;
    /**
     * Length in milliseconds of the settling animation that justify starts.
     */
    private static final int JUSTIFY_DURATION = 200;

    private WheelAdapter mAdapter;
    /**
     * Index of the item at the centre, kept in [0, count) by setViewAdapter, setCurrentItem and
     * doScroll.
     */
    private int mCurrentItem;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean mCyclic;
    private float mTextSize;
    private int mItemPadding;
    /**
     * Height of one row in pixels, the text height plus padding above and below; every scroll
     * calculation is in these units.
     */
    private int mItemHeight;
    // Displacement of the current item from the centre, in pixels; positive is downward.
    private int mScrollOffset;

    private Paint mTextPaint;
    private Paint mLinePaint;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    /**
     * Y of the touch down, used only for the touch slop test; mLastY is the y of the last handled
     * move, so each move scrolls by the distance since the previous one.
     */
    private float mDownY;
    private float mLastY;
    /**
     * Set once a move passes the touch slop; until then moves do not scroll, and a release without
     * it justifies instead of flinging.
     */
    private boolean mDragging;
    /**
     * True while the Scroller runs a justify rather than a fling; stepScroll uses it to decide
     * what follows when the Scroller ends.
     */
    private boolean mJustifying;
    /**
     * The Scroller's y at the previous frame; flings and justifies both start at 0, so it is reset
     * to 0 before each.
     */
    private int mLastScrollerY;
    /**
     * True between the start and finish callbacks, so each onScrollingStarted is matched by one
     * onScrollingFinished across flings, justifies and interrupting taps.
     */
    private boolean mScrollingPerformed;
    private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();
    /**
     * Posted with postOnAnimation so each step runs on the next frame; removed on touch down and
     * in setCurrentItem to stop a running animation.
     */
    private Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            stepScroll();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.parseColor("#DDDDDD"));
        // Half a dp but at least one pixel: a density of 3 gives dp(1) = 3 and a stroke of 1.5.
        mLinePaint.setStrokeWidth(Math.max(1, dp(1) / 2f));
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // Both setters recompute mItemHeight, so the row height is known before the first measure.
        setTextSize(DEFAULT_TEXT_SIZE);
        setItemPadding(DEFAULT_ITEM_PADDING);
    }

    public void setViewAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        int count = getItemsCount();
        // Keeps the current item inside the new list: item 7 with a new list of 5 becomes 4, and
        // an empty list gives 0.
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(0, count - 1);
        }
        mScrollOffset = 0;
        // The measured width depends on the widest item text, so a new adapter needs a new layout
        // pass.
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        // Only the measured height uses this; onDraw draws as many rows as fit the actual height.
        mVisibleItems = count;
        requestLayout();
    }

    /**
     * Text size of the items, in sp.
     */
    public void setTextSize(int sp) {
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        mTextPaint.setTextSize(mTextSize);
        updateItemHeight();
    }

    /**
     * Space above and below the text of each item, in dp.
     */
    public void setItemPadding(int dp) {
        mItemPadding = dp(dp);
        updateItemHeight();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Selects the item without animation. An index out of range wraps round on a cyclic wheel and
     * is clamped to the first or last item otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (mCyclic) {
            // Two modulos because Java's % keeps the sign: -1 with 10 items gives 9.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        // Stops any fling or justify in progress without calling onScrollingFinished, so listeners
        // hear nothing of this change.
        mScroller.forceFinished(true);
        removeCallbacks(mScrollStep);
        mJustifying = false;
        mScrollOffset = 0;
        mCurrentItem = index;
        invalidate();
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void updateItemHeight() {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // At least the text size tall: a text height of 24 px and a padding of 14 px give rows of
        // 52 px.
        mItemHeight = (int) Math.ceil(Math.max(fm.descent - fm.ascent, mTextSize)) + 2 * mItemPadding;
        requestLayout();
        invalidate();
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: at density 2.75, dp(10) is 27.5 + 0.5, truncated to 28.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxText = 0;
        int count = getItemsCount();
        // Every item text is measured on each pass so the width fits the widest one.
        for (int i = 0; i < count; i++) {
            String text = mAdapter.getItemText(i);
            if (text != null) {
                maxText = Math.max(maxText, mTextPaint.measureText(text));
            }
        }
        int width = (int) Math.ceil(maxText) + 2 * dp(DEFAULT_ITEM_PADDING) + getPaddingLeft() + getPaddingRight();
        // Rows of 52 px with 5 visible items want 260 px plus vertical padding; resolveSize then
        // keeps to the parent's limits.
        int height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        if (count > 0) {
            // Rows drawn on each side of the centre: a height of 260 with rows of 52 gives 5 / 2 +
            // 1 = 3, so seven rows, the extra one covering a row shifted into view by
            // mScrollOffset.
            int half = (getHeight() / mItemHeight) / 2 + 1;
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Offset from a row's centre to its baseline, so the text is centred vertically on y.
            float baseline = -(fm.ascent + fm.descent) / 2;
            for (int i = -half; i <= half; i++) {
                int index = mCurrentItem + i;
                if (mCyclic) {
                    index = ((index % count) + count) % count;
                } else if (index < 0 || index >= count) {
                    continue;
                }
                String text = mAdapter.getItemText(index);
                if (text == null) {
                    continue;
                }
                float y = centerY + i * mItemHeight + mScrollOffset;
                // Distance from the centre in rows; the row within half a row of the centre is
                // drawn dark.
                float distance = Math.abs(y - centerY) / mItemHeight;
                if (distance < 0.5f) {
                    mTextPaint.setColor(Color.parseColor("#333333"));
                } else {
                    // Fades with distance but never below 60: one row away gives 155, two give
                    // 110, three give 65.
                    int alpha = (int) Math.max(60, 200 - 45 * distance);
                    mTextPaint.setColor(Color.argb(alpha, 0x66, 0x66, 0x66));
                }
                canvas.drawText(text, centerX, y + baseline, mTextPaint);
            }
        }
        // The two divider lines frame the centre row and are drawn even when there are no items.
        float top = centerY - mItemHeight / 2f;
        float bottom = centerY + mItemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            // Returning false on the down event means no further events of that gesture reach this
            // view.
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps the parent, such as a scrolling container, from taking over the
                    // vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A touch stops a fling or settling where it is; mScrollingPerformed stays set, so
                // the release still ends in one onScrollingFinished.
                mScroller.forceFinished(true);
                removeCallbacks(mScrollStep);
                mJustifying = false;
                mDownY = event.getY();
                mLastY = mDownY;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Scrolling starts only after the finger passes the touch slop, so a tap never
                // moves the wheel.
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                    startScrolling();
                }
                if (mDragging) {
                    // Items move by the same pixels as the finger; a downward move brings earlier
                    // items to the centre.
                    doScroll((int) (y - mLastY));
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, capped at the system's maximum fling velocity.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                float velocity = mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (mDragging && Math.abs(velocity) > mMinFlingVelocity) {
                    mLastScrollerY = 0;
                    mJustifying = false;
                    // The fling starts at 0 with bounds far beyond any list, so the Scroller
                    // itself does not stop it; doScroll enforces the wheel's ends.
                    mScroller.fling(0, 0, 0, (int) velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    postOnAnimation(mScrollStep);
                } else {
                    // A tap or slow release settles on the nearest item; if the offset is already
                    // 0 this only reports the end of scrolling.
                    justify();
                }
                mDragging = false;
                break;
        }
        return true;
    }

    /**
     * One animation frame of a fling or of the settling on an item.
     */
    private void stepScroll() {
        // A Scroller that is already finished, for example one a touch stopped, posts no further
        // steps.
        if (mScroller.isFinished()) {
            return;
        }
        mScroller.computeScrollOffset();
        int y = mScroller.getCurrY();
        // Scroller positions count from 0, so the change since the last frame is what doScroll
        // receives.
        int delta = y - mLastScrollerY;
        mLastScrollerY = y;
        boolean atEnd = delta != 0 && doScroll(delta);
        // A fling that reaches the first or last item of a non-cyclic wheel is stopped there; a
        // justify is left to run to its end.
        if (atEnd && !mJustifying) {
            mScroller.forceFinished(true);
        }
        if (!mScroller.isFinished()) {
            postOnAnimation(mScrollStep);
        } else if (mJustifying) {
            mJustifying = false;
            finishScrolling();
        } else {
            justify();
        }
    }

    /**
     * Moves the items by delta pixels and makes the item nearest the centre the current one.
     *
     * @return true when a non-cyclic wheel has hit its first or last item
     */
    private boolean doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return true;
        }
        // Each whole row in the offset moves the current item one step against the offset, and
        // truncation keeps the remainder's sign: rows of 40, item 5, offset 0 and delta 90 give
        // shift 2, item 3, offset 10.
        mScrollOffset += delta;
        int shift = mScrollOffset / mItemHeight;
        int pos = mCurrentItem - shift;
        boolean atEnd = false;
        if (mCyclic) {
            // Wraps round: with 10 items, item 1 scrolled back by 3 gives -2, which becomes 8.
            pos = ((pos % count) + count) % count;
        } else {
            // Past either end the item is clamped and shift is recomputed from it, so the offset
            // below keeps only the part that was not applied.
            if (pos < 0) {
                pos = 0;
                atEnd = true;
            } else if (pos > count - 1) {
                pos = count - 1;
                atEnd = true;
            }
            shift = mCurrentItem - pos;
        }
        int offset = mScrollOffset - shift * mItemHeight;
        // A positive offset at the first item or a negative one at the last would show space past
        // the end, so it is dropped: rows of 40, item 1 and delta 90 end at item 0 with offset 0
        // and atEnd true.
        if (!mCyclic && ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0))) {
            offset = 0;
            atEnd = true;
        }
        mCurrentItem = pos;
        mScrollOffset = offset;
        invalidate();
        return atEnd;
    }

    /**
     * Scrolls the nearest item to the centre, then reports the end of scrolling.
     */
    private void justify() {
        int delta;
        // Settles on the nearer row: past half a row the wheel goes on to the next one, otherwise
        // it returns. With rows of 40, an offset of 25 gives delta 15 and an offset of 15 gives
        // delta -15.
        if (mScrollOffset > mItemHeight / 2) {
            delta = mItemHeight - mScrollOffset;
        } else if (mScrollOffset < -mItemHeight / 2) {
            delta = -mItemHeight - mScrollOffset;
        } else {
            delta = -mScrollOffset;
        }
        if (delta == 0) {
            finishScrolling();
            return;
        }
        mLastScrollerY = 0;
        mJustifying = true;
        // stepScroll feeds the animation to doScroll, which turns a full row of offset into the
        // next item with offset 0.
        mScroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
        postOnAnimation(mScrollStep);
    }

    private void startScrolling() {
        if (!mScrollingPerformed) {
            mScrollingPerformed = true;
            // Loops over a copy so a listener may add listeners during the callback.
            for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        // Zeroing here means a finished scroll always leaves the current item exactly centred.
        mScrollOffset = 0;
        invalidate();
        if (mScrollingPerformed) {
            mScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
