/*
 * Binds MyNeedBean rows with the offered coins, a shortened post time, the avatar, the user login
 * and the content, and sets the status label to 进行中. The avatar is loaded through Universal Image
 * Loader with GeneralUtil's head display options.
 */
package com.nortatra.familytree.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortatra.familytree.R;
import com.nortatra.familytree.vo.response.MyNeedBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.GeneralUtil;

import customviews.cstview.MyTextView;

import java.util.List;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

public class MyNeedAdapter extends CommonAdapter<MyNeedBean> {
    public MyNeedAdapter(Context context, List<MyNeedBean> datas, int layoutResId) {
        super(context, datas, layoutResId);
        mContext=context;
    }
    @Override
    public void convert(ViewHolder viewHolder, MyNeedBean item, int position) {
        MyTextView tvContent=(MyTextView)viewHolder.getView(R.id.tv_content);
        MyTextView tvStatus=(MyTextView)viewHolder.getView(R.id.tv_status);
        MyTextView tvOffer=(MyTextView)viewHolder.getView(R.id.tv_offer);
        MyTextView tvTime=(MyTextView)viewHolder.getView(R.id.tv_time);
        ImageView ivHead=(ImageView)viewHolder.getView(R.id.iv_head);
        MyTextView tvName=(MyTextView)viewHolder.getView(R.id.tv_name);
        LinearLayout llHid=(LinearLayout)viewHolder.getView(R.id.ll_hid);
        tvOffer.setMyText(item.coin);
        // Keeps the first ten characters of post_time; a value shorter than ten characters throws
        // StringIndexOutOfBoundsException, and a null one throws NullPointerException.
        tvTime.setMyText(item.post_time.substring(0,10));
        ImageLoader.getInstance().displayImage(item.avatar, ivHead, GeneralUtil.getHeadOptions());
        tvName.setMyText(item.user_login);
        tvContent.setMyText(item.content);
        // The status text is the same for every row and does not depend on the item.
        tvStatus.setMyText("进行中");

    }
}
