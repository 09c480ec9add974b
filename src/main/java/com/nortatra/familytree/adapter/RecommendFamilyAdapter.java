/*
 * Shows each recommended family tree as a cover image with its title.
 */
package com.nortatra.familytree.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.vo.response.FamilyBean;

import customviews.cstview.MyTextView;

import java.util.List;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

/**
 * @Description: 推荐家谱适配器
 */

public class RecommendFamilyAdapter extends CommonAdapter<FamilyBean> {

    private Context context ;
    public RecommendFamilyAdapter(Context context, List<FamilyBean> data, int layoutId) {
        super(context, data, layoutId);
        this.context = context ;
    }

    @Override
    public void convert(ViewHolder holder, FamilyBean item, int position) {

        ImageView iv_show = holder.getView(R.id.iv_show);
        MyTextView mTvDesc = (MyTextView) holder.getView(R.id.tv_desc);

        // Glide shows family_on while loading and family_fail if imgurl cannot be loaded, and ties
        // the request to this context's lifecycle.
        Glide.with(context).load(item.imgurl).error(R.mipmap.family_fail).placeholder(R.mipmap.family_on).into(iv_show);
        mTvDesc.setMyText(item.title);


    }
}
