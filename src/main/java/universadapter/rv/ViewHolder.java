/*
 * Finds each child view by id in the item view once and returns the same view on later calls.
 */
package universadapter.rv;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * RecyclerView holder that caches the views of its item by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // An id that is not in the item layout caches null, so the lookup is repeated on every
        // call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type throws ClassCastException where the
        // result is assigned.
        return (T) view;
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        // The id must exist in the item layout; otherwise there is no view to take the listener.
        getView(viewId).setOnClickListener(listener);
    }
}
