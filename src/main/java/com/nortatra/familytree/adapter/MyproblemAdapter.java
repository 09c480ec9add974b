/*
 * Binds each question item to a voice-message row: avatar, a speak bubble whose width grows with
 * the clip length, a duration label, and either an adopt button or an already-adopted marker
 * depending on status. Taps are not handled here but forwarded through an optional OnclickCallBack
 * set with setCallBack; with no callback set, taps do nothing. Playing state lives in each item's
 * isPlay flag, so the host toggles it and refreshes the list to show or hide the playing overlay.
 */
package com.nortatra.familytree.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.vo.request.MyproblemBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.GeneralUtil;

import customviews.cstview.MyTextView;

import java.util.List;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

/**
 * @Description: 我的问题
 */
public class MyproblemAdapter extends CommonAdapter<MyproblemBean.ListBean> {
    private OnclickCallBack mCallBack;

    public MyproblemAdapter(Context mContext, List<MyproblemBean.ListBean> list, int layoutId) {
        super(mContext, list, layoutId);
        this.mContext = mContext;
    }

    @Override
    public void convert(ViewHolder holder, MyproblemBean.ListBean listBean, int position) {
        ImageView iv_head = holder.getView(R.id.iv_head);
        ImageView iv_speek = holder.getView(R.id.iv_speek);
        ImageView iv_speek_gif = holder.getView(R.id.iv_speek_gif);
        ImageView iv_bg = holder.getView(R.id.iv_bg);
        // The animated image is loaded on every bind but is visible only while isPlay is true. The
        // overlay and the animation are hidden otherwise, so a reused row does not show a stale
        // playing state.
        Glide.with(FamilyApplication.myApplication).load(R.drawable.speak_gray).into(iv_speek_gif);
        if (listBean.isPlay) {
            iv_bg.setVisibility(View.VISIBLE);
            iv_speek_gif.setVisibility(View.VISIBLE);
        } else {
            iv_bg.setVisibility(View.GONE);
            iv_speek_gif.setVisibility(View.GONE);
        }
        speakSize(iv_speek, listBean.timer);

        MyTextView tv_already_adpot = holder.getView(R.id.tv_already_adpot);
        MyTextView tv_adpot = holder.getView(R.id.tv_adpot);
        MyTextView tv_timer = holder.getView(R.id.tv_timer);
        tv_timer.setMyText(listBean.timer + "\"");

        // Status "0" shows the adopt button; any other value, including null, shows the adopted
        // marker.
        if ("0".equals(listBean.status)) {
            tv_already_adpot.setVisibility(View.GONE);
            tv_adpot.setVisibility(View.VISIBLE);
        } else {
            tv_adpot.setVisibility(View.GONE);
            tv_already_adpot.setVisibility(View.VISIBLE);
        }


        // position is captured at bind time, so the host receives the index this row was bound
        // for.
        tv_adpot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallBack != null) {
                    mCallBack.onAdpotClick(view, position);
                }
            }
        });


        ImageLoader.getInstance().displayImage(listBean.avatar, iv_head, GeneralUtil.getHeadOptions());

        iv_speek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallBack != null) {
                    mCallBack.onSpeakClick(listBean.file_url, position);
                }
            }
        });

    }

    public OnclickCallBack getCallBack() {
        return mCallBack;
    }

    public void setCallBack(OnclickCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    /**
     * Sizes the bubble by duration: an unparseable timer counts as 0 and gives 100dp, and "5"
     * gives 5*10+100 = 150dp. Anything above 10 is capped at 200dp, which equals the width for
     * exactly 10.
     */
    private void speakSize(ImageView iv_speek, String timer) {
        int tiemInt = 0;
        try {
            tiemInt = Integer.parseInt(timer);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        ViewGroup.LayoutParams layoutParams = iv_speek.getLayoutParams();
        if (tiemInt > 10) {
            layoutParams.width = GeneralUtil.DPtoPX(200, FamilyApplication.myApplication);
        } else {
            layoutParams.width = GeneralUtil.DPtoPX((tiemInt * 10 + 100), FamilyApplication.myApplication);
        }

        iv_speek.setLayoutParams(layoutParams);
    }

    public interface OnclickCallBack {
        void onAdpotClick(View view, int position);

        void onSpeakClick(String path, int position);
    }
}
