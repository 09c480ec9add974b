/*
 * Bridges the base adapter's convert to one that takes this package's ViewHolder. The final
 * override wraps each row's AdapterViewHolder and calls the abstract overload, which is the method
 * subclasses implement.
 */
package universadapter.lvgv;

import android.content.Context;

import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;

import java.util.List;

/**
 * The app's ListView/GridView adapter under its universadapter name: the work is done by
 * base.baseadapter.CommonAdapter, and rows are bound through a ViewHolder over its holder.
 */
public abstract class CommonAdapter<T> extends com.nortatra.familytree.base.baseadapter.CommonAdapter<T> {

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @Override
    public final void convert(AdapterViewHolder holder, T item, int position) {
        // A new wrapper is made on every bind; it holds only the reference, so no state is kept in
        // it between binds.
        convert(new ViewHolder(holder), item, position);
    }

    public abstract void convert(ViewHolder holder, T item, int position);
}
