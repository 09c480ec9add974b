/*
 * Binds each finished request to its row: reward, posting date, poster avatar and name, and
 * content. The status is fixed to a completed label shown in the assist text colour. The context
 * passed in is kept as an Activity only so that colour resource can be read during binding.
 */
package com.nortatra.familytree.adapter;

import android.app.Activity;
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

/**
 * @Description: 我的需求
 */
public class MyNeedDoneAdapter extends CommonAdapter<MyNeedBean> {
    private Activity activity ;
    public MyNeedDoneAdapter(Context context, List<MyNeedBean> data, int layoutId) {
        super(context, data, layoutId);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException at construction.
        activity = (Activity) context ;
    }


    @Override
    public void convert(ViewHolder holder, MyNeedBean myNeedBean, int position) {
        MyTextView tv_content = (MyTextView) holder.getView(R.id.tv_content);
        MyTextView tv_status = (MyTextView) holder.getView(R.id.tv_status);
        MyTextView tv_offer = (MyTextView) holder.getView(R.id.tv_offer);
        MyTextView tv_time = (MyTextView) holder.getView(R.id.tv_time);
        ImageView iv_head = holder.getView(R.id.iv_head);
        MyTextView tv_name = (MyTextView) holder.getView(R.id.tv_name);
        LinearLayout ll_hid = holder.getView(R.id.ll_hid);


        tv_offer.setMyText(myNeedBean.coin);
        // Keeps only the first ten characters of post_time, so post_time must be at least ten
        // characters long or substring throws StringIndexOutOfBoundsException.
        tv_time.setMyText(myNeedBean.post_time.substring(0,10));

        ImageLoader.getInstance().displayImage(myNeedBean.avatar, iv_head, GeneralUtil.getHeadOptions());
        tv_name.setMyText(myNeedBean.user_login);
        tv_content.setMyText(myNeedBean.content);

        tv_status.setMyText("已完成");
        tv_status.setTextColor( activity.getResources().getColor(R.color.colorTextAssist) );

    }




}
