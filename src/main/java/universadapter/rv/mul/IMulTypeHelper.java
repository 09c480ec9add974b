/*
 * Each item gives the layout id used as its view type, then fills its own holder.
 */
package universadapter.rv.mul;

import universadapter.rv.ViewHolder;

/**
 * An item of a BaseMulTypeAdapter: names its own layout and binds itself.
 */
public interface IMulTypeHelper {

    int getItemLayoutId();

    void onBind(ViewHolder holder);
}
