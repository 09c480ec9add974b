/*
 * Binds FamilySituationVO rows showing aid, seniority and member count, each with edit and delete
 * buttons. The Activity passed to the constructor must implement FamilySituationCallBack, and
 * button clicks are forwarded to it with the row position.
 */
package com.nortatra.familytree.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.vo.response.FamilySituationVO;

import commonutils.StringUtil;

import java.util.List;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

public class FamilySituationAdapter extends CommonAdapter<FamilySituationVO> {
    private FamilySituationCallBack familySituationCallBack;
    public FamilySituationAdapter(Activity context, List<FamilySituationVO> datas, int layoutResId) {
        super(context, datas, layoutResId);
        // The cast throws ClassCastException at construction if the Activity does not implement
        // the callback.
        familySituationCallBack=(FamilySituationCallBack)context;
    }

    @Override
    public void convert(ViewHolder viewHolder, FamilySituationVO item, final int position) {
        TextView tvCount = (TextView) viewHolder.getView(R.id.tv_count);
        TextView tvAlgebra = (TextView) viewHolder.getView(R.id.tv_algebra);
        TextView tvPeopleCount = (TextView) viewHolder.getView(R.id.tv_people_count);
        TextView tvEdit = (TextView) viewHolder.getView(R.id.tv_edit);
        TextView tvDelete  = (TextView) viewHolder.getView(R.id.tv_delete);
        // With an empty aid the count view is not written and keeps whatever text it already had.
        if (!StringUtil.isEmpty(item.aid)){
            tvCount.setText(item.aid);
        }
        tvAlgebra.setText(item.seniority);
        tvPeopleCount.setText(item.nums+"人");
        // Listeners are replaced on each bind and capture the final position, so a click reports
        // the index this row was last bound to.
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                familySituationCallBack.editItem(position);
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                familySituationCallBack.deleteItem(position);
            }
        });

    }
    public interface FamilySituationCallBack{
        public void editItem(int i);
        public void deleteItem(int i);
    }
}
