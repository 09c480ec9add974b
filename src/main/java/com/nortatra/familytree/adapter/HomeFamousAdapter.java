/*
 * Binds FamousBean items for the home screen: Glide loads imgurl into the image view, and the
 * title and description are shown with setMyText.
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

public class HomeFamousAdapter  extends CommonAdapter<FamousBean> {

    public HomeFamousAdapter(Context context, List<FamousBean> datas, int layoutResId) {
        super(context, datas, layoutResId);
        this.context=context;
    }
    /**
     * Set in the constructor after super and read only for Glide calls.
     */
    private Context context;
    @Override
    public void convert(ViewHolder viewHolder, FamousBean item, int position) {
        ImageView ivFamous=(ImageView)viewHolder.getView(R.id.iv_famous);
        MyTextView tvName=(MyTextView)viewHolder.getView(R.id.tv_name);
        MyTextView tvDesc=(MyTextView)viewHolder.getView(R.id.tv_desc);
        // home_famous_on shows while loading and home_famous_fail when the load fails, with the
        // request tied to the Context kept by the constructor.
        Glide.with(context).load(item.imgurl).error(R.mipmap.home_famous_fail).placeholder(R.mipmap.home_famous_on).into(ivFamous);
        tvName.setMyText(item.title);
        tvDesc.setMyText(item.desc);

    }
}
