/*
 * Binds CollectBean rows: Glide loads the image at imgurl into the thumbnail, and the title,
 * description, hit count, like count and user login go into MyTextView fields through setMyText.
 */
package com.nortatra.familytree.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.vo.response.CollectBean;

import customviews.cstview.MyTextView;

import java.util.List;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

public class CollectHouseAdapter extends CommonAdapter<CollectBean> {
    /**
     * Passed to Glide.with for each row's image load, tying the request to this Context.
     */
    private Context context;
    public CollectHouseAdapter(Context context, List<CollectBean> datas, int layoutResId) {
        super(context, datas, layoutResId);
        this.context=context;
    }

    @Override
    public void convert(ViewHolder viewHolder, CollectBean bean, int position) {
        ImageView ivShow=(ImageView)viewHolder.getView(R.id.iv_show);
        MyTextView tvName=(MyTextView)viewHolder.getView(R.id.tv_name);
        MyTextView tvDesc=(MyTextView)viewHolder.getView(R.id.tv_desc);
        MyTextView tvLook=(MyTextView)viewHolder.getView(R.id.tv_look);
        MyTextView tvLike=(MyTextView)viewHolder.getView(R.id.tv_like);
        MyTextView tvNickname=(MyTextView)viewHolder.getView(R.id.tv_nickname);
        // Only an error image is configured, so the thumbnail shows family_list_fail when loading
        // fails and has no placeholder while loading.
        Glide.with(context).load(bean.imgurl).error(R.mipmap.family_list_fail).error(R.mipmap.family_list_fail).into(ivShow);
        tvName.setMyText(bean.title);
        tvDesc.setMyText(bean.desc);
        tvLook.setMyText(bean.post_hits);
        tvLike.setMyText(bean.post_like);
        tvNickname.setMyText(bean.user_login);

    }
}
