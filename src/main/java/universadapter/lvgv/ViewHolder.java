/*
 * Forwards every call to the wrapped AdapterViewHolder and adds setText on top of getView.
 */
package universadapter.lvgv;

import android.view.View;
import android.widget.TextView;

import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;

/**
 * The row holder of universadapter.lvgv.CommonAdapter, a view on the row's AdapterViewHolder.
 */
public class ViewHolder {

    private final AdapterViewHolder mHolder;

    /**
     * Package-private, so only code in this package can create one.
     */
    ViewHolder(AdapterViewHolder holder) {
        mHolder = holder;
    }

    public <T extends View> T getView(int viewId) {
        return mHolder.getView(viewId);
    }

    public View getConvertView() {
        return mHolder.getConvertView();
    }

    public int getPosition() {
        return mHolder.getPosition();
    }

    public void setText(int viewId, String text) {
        // The id must name a TextView or a subclass of it; any other view type throws
        // ClassCastException on this assignment.
        TextView view = getView(viewId);
        view.setText(text);
    }
}
