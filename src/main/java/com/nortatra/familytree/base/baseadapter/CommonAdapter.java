/*
 * Adapts a list to a single item layout: getView fetches or creates an AdapterViewHolder for the
 * row and hands it, together with the item, to the subclass's convert to fill in.
 */
package com.nortatra.familytree.base.baseadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 单一项布局的通用 ListView/GridView 适配器，子类在 convert 中绑定数据。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;

    /**
     * Held as given; a null list counts as empty.
     */
    private List<T> mDatas;

    private final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterViewHolder holder = AdapterViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        // convert also runs for recycled rows, so it must set every view it touches, or values
        // from an earlier item remain.
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public abstract void convert(AdapterViewHolder holder, T item, int position);
}
