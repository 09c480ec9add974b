/*
 * Uses each item's layout id as its view type, so RecyclerView only recycles holders between items
 * with the same layout, and onCreateViewHolder inflates that id directly.
 */
package universadapter.rv.mul;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import universadapter.rv.CommonAdapter;
import universadapter.rv.ViewHolder;

/**
 * RecyclerView adapter over items of several layouts: each item's layout id is its view type,
 * and the item binds itself.
 */
public class BaseMulTypeAdapter extends CommonAdapter<IMulTypeHelper> {

    public BaseMulTypeAdapter(Context context, List<IMulTypeHelper> datas) {
        // Layout id 0 is never inflated, because onCreateViewHolder is overridden to inflate the
        // view type instead.
        super(context, datas, 0);
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).getItemLayoutId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }

    @Override
    public void convert(ViewHolder holder, IMulTypeHelper mulTypeHelper) {
        mulTypeHelper.onBind(holder);
    }
}
