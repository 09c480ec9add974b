/*
 * Binds FamilyBean rows of the family list: Glide loads the cover image with loading and failure
 * placeholders, and five text views show the title, author, hit count, number and ancestral place,
 * each with a fixed label.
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
 * 家世列表
 */

public class FamilyListAdapter extends CommonAdapter<FamilyBean>  {

    public FamilyListAdapter(Context context, List<FamilyBean> datas, int layoutResId) {
        super(context, datas, layoutResId);
        this.context=context;
    }

    private Context context;
    @Override
    public void convert(ViewHolder viewHolder, FamilyBean familyBean, int position) {
        ImageView ivShow=(ImageView)viewHolder.getView(R.id.iv_show);
        MyTextView tvFamilytype=(MyTextView)viewHolder.getView(R.id.tv_familytype);
        MyTextView tvAuther=(MyTextView)viewHolder.getView(R.id.tv_auther);
        MyTextView tvPointtimes=(MyTextView)viewHolder.getView(R.id.tv_pointtimes);
        MyTextView tvNumber=(MyTextView)viewHolder.getView(R.id.tv_number);
        MyTextView tvAddress=(MyTextView)viewHolder.getView(R.id.tv_address);
        // family_list_on shows while the image loads and family_list_fail if the load fails.
        Glide.with(context).load(familyBean.imgurl).error(R.mipmap.family_list_fail).placeholder(R.mipmap.family_list_on).into(ivShow);
        tvFamilytype.setText(familyBean.title);
        tvAuther.setText("作者："+ familyBean.author);
        // Hits are wrapped in a label and suffix, so 42 shows as 浏览：42次.
        tvPointtimes.setText("浏览："+familyBean.post_hits+"次");
        tvNumber.setText("索取号："+ familyBean.number);
        // Province, city and area are joined with no separator, and a null part is written as
        // "null" by string concatenation.
        tvAddress.setText("祖籍地："+familyBean.province+familyBean.city+familyBean.area);
    }
}
