/*
 * A pull layout that only refreshes: canLoadMore returns false and onPullLoadMore does nothing,
 * while onPullRefresh passes each pull to the listener set with setOnRefreshListener. While no
 * listener is set, a pull notifies nobody.
 */
package refreshframe;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull down to refresh only. Holds one child, the content (usually a PullableScrollView).
 */
public class PullDownRefreshLayout extends BasePullLayout {

    private OnRefreshListener mListener;

    public PullDownRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    boolean canLoadMore() {
        return false;
    }

    @Override
    void onPullRefresh() {
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    @Override
    void onPullLoadMore() {
    }

    public interface OnRefreshListener {
        void onRefresh(PullDownRefreshLayout pullDownRefreshLayout);
    }
}
