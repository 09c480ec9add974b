/*
 * Binds FamousBean rows of the famous-people list: Glide loads the background image from imgurl,
 * and the title and description are set with setText.
 */
package com.nortatra.familytree.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.vo.response.FamousBean;

import customviews.cstview.MyTextView;

import java.util.List;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

/**
 * 名人列表
 */

public class FamousListAdapter extends CommonAdapter<FamousBean>  {

    public FamousListAdapter(Context context, List<FamousBean> datas, int layoutResId) {
        super(context, datas, layoutResId);
        this.context=context;
    }

    /**
     * Assigned in the constructor after the super call and read only for Glide.
     */
    private Context context;
    @Override
    public void convert(ViewHolder viewHolder, FamousBean item, int position) {
        ImageView ivBack=(ImageView)viewHolder.getView(R.id.iv_back);
        MyTextView tvName=(MyTextView)viewHolder.getView(R.id.tv_name);
        MyTextView tvDesc=(MyTextView)viewHolder.getView(R.id.tv_desc);
        // famous_on is shown while loading and famous_fail on a failed load, with the request
        // bound to the Context saved by the constructor.
        Glide.with(context).load(item.imgurl).placeholder(R.mipmap.famous_on).error(R.mipmap.famous_fail).into(ivBack);
        tvName.setText(item.title);
        tvDesc.setText(item.desc);

    }
}
