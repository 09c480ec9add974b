/*
 * Binds each AlgebraVO to a list row by filling four text views with aid, seniority, name and a
 * count carrying the 人 suffix. The CommonAdapter base supplies the view holder and calls convert
 * once for each row it shows.
 */
package com.nortatra.familytree.adapter;

import android.content.Context;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.vo.response.AlgebraVO;

import java.util.List;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

public class AlgebraAdapter extends CommonAdapter<AlgebraVO> {
    public AlgebraAdapter(Context context, List<AlgebraVO> datas, int layoutResId) {
        super(context, datas, layoutResId);
    }

    @Override
    public void convert(ViewHolder viewHolder, AlgebraVO item, int position) {
        TextView tvNumber = (TextView) viewHolder.getView(R.id.tv_number);
        TextView tvAlgebra = (TextView) viewHolder.getView(R.id.tv_algebra);
        TextView tvCount = (TextView) viewHolder.getView(R.id.tv_count);
        TextView tvName = (TextView) viewHolder.getView(R.id.tv_name);
        tvNumber.setText(item.aid);
        tvAlgebra.setText(item.seniority);
        // nums is joined to the 人 suffix by string concatenation, so 12 becomes "12人".
        tvCount.setText(item.nums+"人");
        tvName.setText(item.name);
    }
}
