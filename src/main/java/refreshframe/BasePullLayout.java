/*
 * Moves the content by two offsets, mPullDownY (0 or more) and mPullUpY (0 or less), which
 * onLayout adds together to place head, content and foot in one column. A touch goes from
 * onInterceptTouchEvent to startDrag, which claims the gesture only past the touch slop and only
 * when the content cannot scroll further that way. onTouchEvent then turns finger motion into
 * offset, and release() either snaps back or enters a refreshing or loading state and calls the
 * subclass hook. mState blocks new drags until refreshFinish or finishLoad sets it back to
 * STATE_INIT; without that call the layout stays open.
 */
package refreshframe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortatra.familytree.R;

/**
 * The pull mechanics shared by PullToRefreshLayout and PullDownRefreshLayout. The layout holds
 * exactly one child from XML, the content; a head view above it and a foot view below it are
 * added here. Dragging down while the content is at its top, past the head's height, starts a
 * refresh; dragging up while the content is at its bottom, past the foot's height, starts a load
 * (where the subclass allows it). The finish calls put the layout back at rest.
 */
abstract class BasePullLayout extends FrameLayout {

    /**
     * Results passed to the finish methods; any value other than SUCCEED shows the failure text.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * STATE_REFRESHING and STATE_LOADING hold the head or foot open and refuse new drags.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    /**
     * The direction is chosen once per gesture by startDrag and stays DRAG_NONE until the slop is
     * passed.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;

    /** Finger distance per pixel of pull. */
    private static final float RESISTANCE = 2f;

    private View mHeadView;
    private View mFootView;
    private View mContentView;
    private TextView tv_head_state;
    private TextView tv_foot_state;

    private int mState = STATE_INIT;
    private int mDragMode = DRAG_NONE;
    /**
     * Y of the ACTION_DOWN, which startDrag compares against the slop.
     */
    private float mDownY;
    /**
     * Y of the last handled move, so each move adds only the change since then.
     */
    private float mLastY;
    /**
     * Downward offset, never below 0; while refreshing it is held at the head's measured height.
     */
    private float mPullDownY;
    /**
     * Upward offset, never above 0; for example, -120 moves the content 120 px up.
     */
    private float mPullUpY;
    /**
     * Moves shorter than the slop are not claimed, so taps and small jitters still reach the
     * content as clicks.
     */
    private final int mTouchSlop;

    BasePullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Whether a drag up at the bottom may start a load. */
    abstract boolean canLoadMore();

    abstract void onPullRefresh();

    abstract void onPullLoadMore();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is captured before the head is inserted at index 0, after which
        // getChildAt(0) is the head.
        if (getChildCount() != 1) {
            throw new IllegalStateException(getClass().getSimpleName() + " must hold exactly one child, the content");
        }
        mContentView = getChildAt(0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The parent is passed only to get layout params; the view is attached right after. The
        // head at index 0 is drawn beneath the content, and the foot is added last.
        mHeadView = inflater.inflate(R.layout.ptr_state, this, false);
        tv_head_state = (TextView) mHeadView.findViewById(R.id.ptr_tv_state);
        tv_head_state.setText("下拉刷新");
        addView(mHeadView, 0);
        mFootView = inflater.inflate(R.layout.ptr_state, this, false);
        tv_foot_state = (TextView) mFootView.findViewById(R.id.ptr_tv_state);
        tv_foot_state.setText("上拉加载更多");
        addView(mFootView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mContentView == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // The two offsets add up to the content's shift. For example, mPullDownY 150 moves
        // everything down 150 px, and the head, which sits just above the content, comes into
        // view.
        int offset = (int) (mPullDownY + mPullUpY);
        int x = getPaddingLeft();
        int y = getPaddingTop() + offset;
        // The head's bottom edge sits at the content's top, so at offset 0 the head lies entirely
        // above the visible area.
        mHeadView.layout(x, y - mHeadView.getMeasuredHeight(), x + mHeadView.getMeasuredWidth(), y);
        // FrameLayout gives its children FrameLayout.LayoutParams, which are MarginLayoutParams,
        // so the cast holds for the XML child. Gravity is ignored; only the margins place the
        // content.
        MarginLayoutParams lp = (MarginLayoutParams) mContentView.getLayoutParams();
        int contentTop = y + lp.topMargin;
        mContentView.layout(x + lp.leftMargin, contentTop, x + lp.leftMargin + mContentView.getMeasuredWidth(),
                contentTop + mContentView.getMeasuredHeight());
        // The foot sits right under the content, so it shows only when the content is moved up.
        int footTop = mContentView.getBottom() + lp.bottomMargin;
        mFootView.layout(x, footTop, x + mFootView.getMeasuredWidth(), footTop + mFootView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A down is only recorded, never claimed, so children still get taps. A move is claimed
        // once startDrag picks a direction, and later events then come to onTouchEvent.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragMode = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragMode = DRAG_NONE;
                // Returning true on down keeps the rest of the gesture coming here when no child
                // consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Reached without an intercept when no child took the down, so the direction is
                // chosen here. Until startDrag succeeds, moves are swallowed without moving
                // anything.
                if (mDragMode == DRAG_NONE && !startDrag(ev)) {
                    return true;
                }
                // Divided by RESISTANCE, so a 100 px finger move pulls 50 px.
                float dy = (ev.getY() - mLastY) / RESISTANCE;
                mLastY = ev.getY();
                if (mDragMode == DRAG_DOWN) {
                    // Clamped at 0, so dragging back past the start leaves the content at rest
                    // instead of pulling the other way. The text changes once the pull reaches the
                    // head's height.
                    mPullDownY = Math.max(0, mPullDownY + dy);
                    tv_head_state.setText(mPullDownY >= mHeadView.getMeasuredHeight() ? "释放立即刷新" : "下拉刷新");
                } else {
                    mPullUpY = Math.min(0, mPullUpY + dy);
                    tv_foot_state.setText(-mPullUpY >= mFootView.getMeasuredHeight() ? "释放立即加载" : "上拉加载更多");
                }
                // The new offsets take effect through onLayout.
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like a lift, so an interrupted pull still settles.
                release();
                return true;
        }
        return true;
    }

    private boolean startDrag(MotionEvent ev) {
        // A refresh or load in progress blocks any new drag.
        if (mState != STATE_INIT) {
            return false;
        }
        float dy = ev.getY() - mDownY;
        // dy is measured from the down point. A downward pull needs the content at its top (it
        // cannot scroll in direction -1); an upward pull needs canLoadMore and the content at its
        // bottom.
        if (dy > mTouchSlop && !canScroll(mContentView, -1)) {
            mDragMode = DRAG_DOWN;
        } else if (dy < -mTouchSlop && canLoadMore() && !canScroll(mContentView, 1)) {
            mDragMode = DRAG_UP;
        } else {
            return false;
        }
        // Resets the base point so that the slop distance is not added to the pull.
        mLastY = ev.getY();
        return true;
    }

    /** Whether the view, or a view inside it, can still scroll in the direction (-1 up, 1 down). */
    private static boolean canScroll(View view, int direction) {
        // Hidden or gone views cannot scroll. A visible group is searched depth-first, so a
        // scrollable list inside a wrapper still counts, whether or not it is under the finger.
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void release() {
        if (mDragMode == DRAG_DOWN) {
            // Past the head height, and only if the head has a non-zero height, the pull snaps to
            // exactly the head's height, and onPullRefresh runs after the layout request.
            // Otherwise it springs back to 0. For example, with a 120 px head a 150 px pull is
            // held at 120 and refreshes, while a 90 px pull goes back to 0.
            if (mPullDownY >= mHeadView.getMeasuredHeight() && mHeadView.getMeasuredHeight() > 0) {
                mState = STATE_REFRESHING;
                mPullDownY = mHeadView.getMeasuredHeight();
                tv_head_state.setText("正在刷新...");
                requestLayout();
                onPullRefresh();
            } else {
                mPullDownY = 0;
                requestLayout();
            }
        } else if (mDragMode == DRAG_UP) {
            // The same for the foot with negative offsets; for example, a pull of -130 against a
            // 100 px foot is held at -100 and starts a load.
            if (-mPullUpY >= mFootView.getMeasuredHeight() && mFootView.getMeasuredHeight() > 0) {
                mState = STATE_LOADING;
                mPullUpY = -mFootView.getMeasuredHeight();
                tv_foot_state.setText("正在加载...");
                requestLayout();
                onPullLoadMore();
            } else {
                mPullUpY = 0;
                requestLayout();
            }
        }
        // Cleared so that the next gesture has to pass startDrag again.
        mDragMode = DRAG_NONE;
    }

    /**
     * Ends a refresh: the head hides and a new pull may start. result is SUCCEED or FAIL.
     */
    public void refreshFinish(int result) {
        // A loading state is left as it is, but the down offset is always reset. If no refresh is
        // running, the call only resets the offset and the text.
        if (mState == STATE_REFRESHING) {
            mState = STATE_INIT;
        }
        mPullDownY = 0;
        // The head text view is null until onFinishInflate has built the head.
        if (tv_head_state != null) {
            tv_head_state.setText(result == SUCCEED ? "刷新成功" : "刷新失败");
        }
        requestLayout();
    }

    /**
     * Ends a load: the foot hides and a new pull may start. result is SUCCEED or FAIL.
     */
    void finishLoad(int result) {
        // Mirrors refreshFinish for the foot. The method is package-private, so only classes in
        // refreshframe can call it.
        if (mState == STATE_LOADING) {
            mState = STATE_INIT;
        }
        mPullUpY = 0;
        if (tv_foot_state != null) {
            tv_foot_state.setText(result == SUCCEED ? "加载成功" : "加载失败");
        }
        requestLayout();
    }
}
