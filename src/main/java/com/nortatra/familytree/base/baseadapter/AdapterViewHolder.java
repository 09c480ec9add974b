/*
 * Inflates an item layout once, stores itself as the view's tag, and on reuse is fetched back from
 * that tag with the new position. getView looks up child views by id once and answers later calls
 * from a SparseArray.
 */
package com.nortatra.familytree.base.baseadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表项的 ViewHolder：缓存项内的控件，随 convertView 复用。
 */
public class AdapterViewHolder {

    private final SparseArray<View> mViews;

    private final View mConvertView;

    private int mPosition;

    private AdapterViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        mViews = new SparseArray<View>();
        mPosition = position;
        // Inflating with attachToRoot false applies the parent's layout params without adding the
        // view; the adapter hands it back to the list itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * 取 convertView 上的 holder，没有时新建
     */
    public static AdapterViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A recycled view whose tag is something else is not reused; a fresh layout is inflated
        // instead.
        if (convertView == null || !(convertView.getTag() instanceof AdapterViewHolder)) {
            return new AdapterViewHolder(context, parent, layoutId, position);
        }
        AdapterViewHolder holder = (AdapterViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked: asking for the wrong view type fails with ClassCastException at the caller's
        // assignment.
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }
}
