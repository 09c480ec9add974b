/*
 * Binds MemorialDayBean rows with name, memorial date and creation time, using the project's own
 * CommonAdapter and AdapterViewHolder. The flag given at construction decides whether each row
 * shows a delete button. Its clicks go, with the row position, to the Context, which must
 * implement MemorialDayCallBack.
 */
package com.nortatra.familytree.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.vo.response.MemorialDayBean;

import java.util.List;

/**
 * 纪念日
 */

public class MemorialDayAdapter extends CommonAdapter<MemorialDayBean> {
    public MemorialDayAdapter(Context context, List<MemorialDayBean> datas, int layoutResId,boolean flag) {
        super(context, datas, layoutResId);
        // Cast at construction, so a Context that does not implement the callback throws
        // ClassCastException here.
        memorialDayCallBack=(MemorialDayCallBack)context;
        this.flag=flag;
    }
    private MemorialDayCallBack memorialDayCallBack;
    private boolean flag;
    @Override
    public void convert(AdapterViewHolder viewHolder, MemorialDayBean memorialDayBean, final int position) {
        TextView tvName=(TextView)viewHolder.getView(R.id.tv_name);
        TextView tvTime=(TextView)viewHolder.getView(R.id.tv_time);
        TextView tvCreate=(TextView)viewHolder.getView(R.id.tv_create);
        TextView tvDelete=(TextView)viewHolder.getView(R.id.tv_delete);
        tvName.setText(memorialDayBean.name);
        tvTime.setText(memorialDayBean.memorial_day);
        tvCreate.setText(memorialDayBean.create_time);
        // flag is fixed for the adapter's life, so either every row offers delete or none does,
        // and when it is false no listener is attached.
        if (flag){
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    memorialDayCallBack.delete(position);
                }
            });
        }else {
            tvDelete.setVisibility(View.GONE);
        }
    }
    public interface MemorialDayCallBack{
        public void delete(int position);
    }
}
