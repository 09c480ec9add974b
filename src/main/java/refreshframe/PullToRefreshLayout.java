/*
 * A pull layout that both refreshes and loads more: canLoadMore returns true, and the two pull
 * hooks forward to onRefresh and onLoadMore of the listener set with setOnRefreshListener,
 * skipping the call while it is null. loadmoreFinish passes its result code unchanged to the
 * inherited finishLoad.
 */
package refreshframe;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull down to refresh, pull up at the bottom to load more. Holds one child, the content
 * (usually a PullableListView or PullableGridView).
 */
public class PullToRefreshLayout extends BasePullLayout {

    private OnRefreshListener mListener;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void loadmoreFinish(int result) {
        finishLoad(result);
    }

    @Override
    boolean canLoadMore() {
        return true;
    }

    @Override
    void onPullRefresh() {
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    @Override
    void onPullLoadMore() {
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
