/*
 * Binds FamilyCoinRspBean records: the type as the record text, the creation time, and the amount,
 * colored and signed by its value.
 */
package com.nortatra.familytree.adapter;

import android.content.Context;
import android.graphics.Color;

import com.nortatra.familytree.R;
import com.nortatra.familytree.vo.response.FamilyCoinRspBean;

import customviews.cstview.MyTextView;

import java.util.List;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

public class MyFamilyCoinAdapter extends CommonAdapter<FamilyCoinRspBean> {
    private Context context;
    public MyFamilyCoinAdapter(Context context, List<FamilyCoinRspBean> datas, int layoutResId) {
        super(context, datas, layoutResId);
        this.context=context;
    }

    @Override
    public void convert(ViewHolder viewHolder, FamilyCoinRspBean item, int position) {
        String  type=item.type;
        MyTextView tvCoin=(MyTextView)viewHolder.getView(R.id.tv_coin);
        String amount=item.amount;
        // amount is parsed as a double only to pick the style: "-5" is shown red as -5, while "10"
        // or "0" appear in colorText as +10 or +0. A null or non-numeric amount makes parseDouble
        // throw.
        if (Double.parseDouble(amount)<0){
            tvCoin.setTextColor(Color.RED);
            tvCoin.setText(""+amount);
        }else {
            tvCoin.setTextColor(context.getResources().getColor(R.color.colorText));
            tvCoin.setText("+"+amount);
        }
        MyTextView tv_record=(MyTextView)viewHolder.getView(R.id.tv_record);
        MyTextView tv_time=(MyTextView)viewHolder.getView(R.id.tv_time);
        tv_record.setText(type);
        tv_time.setText(item.create_time);


    }
}
