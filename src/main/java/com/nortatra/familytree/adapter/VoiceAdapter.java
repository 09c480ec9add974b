/*
 * Binds VoiceBean items to list rows that show intro text, creation time, avatar and a
 * playing-indicator image, and sends row taps back to the hosting Context. The Context given to
 * the constructor acts as both the VoiceCallBack for start/stop and the ShareCallBack for
 * share/delete, and each call carries the row position. The public type field decides on every
 * bind whether the share and delete icons are shown.
 */
package com.nortatra.familytree.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.vo.response.VoiceBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.GeneralUtil;

import customviews.CornerImageView;

import java.util.List;

public class VoiceAdapter extends CommonAdapter<VoiceBean> {


    private VoiceCallBack voiceCallBack;
    private Context context;
    private ShareCallBack shareCallBack;

    /**
     * Read on every bind: 0 shows the share and delete icons, and any other value hides them, so a
     * change only shows up on rows bound afterwards.
     */
    public int type;//1表示查看


    public VoiceAdapter(Context context, List<VoiceBean> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
        this.context = context;
        // Both casts need the Context to implement VoiceCallBack and ShareCallBack; if it lacks
        // either one, construction throws ClassCastException.
        this.voiceCallBack = (VoiceCallBack) context;
        shareCallBack = (ShareCallBack) context;
    }

    @Override
    public void convert(AdapterViewHolder holder, final VoiceBean item, final int position) {
        final TextView tvContent=(TextView)holder.getView(R.id.tv_content);
        TextView tvTime=(TextView)holder.getView(R.id.tv_time);
        final ImageView ivSpeekGif=(ImageView)holder.getView(R.id.iv_speek_gif);
        ImageView ivFen=(ImageView)holder.getView(R.id.iv_fen);
        ImageView ivDelete=(ImageView)holder.getView(R.id.iv_delete);



        if(type==0) {
            ivFen.setVisibility(View.VISIBLE);
            ivDelete.setVisibility(View.VISIBLE);
        }else{
            ivFen.setVisibility(View.GONE);
            ivDelete.setVisibility(View.GONE);
        }


        View viewStart=holder.getView(R.id.view_start);

        CornerImageView ivHead=(CornerImageView)holder.getView(R.id.iv_head);


        // Listeners are set again on each bind, so a recycled row view captures this item's
        // position and not the one it showed before.
        ivFen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCallBack.share(position);
            }
        });
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCallBack.delete(position);
            }
        });


        tvContent.setText(item.getIntro());
        tvTime.setText(item.getCreate_time());


        // The indicator image is loaded on every bind but is visible only while the item reports
        // isPlay(), so a rebind reflects the item's current flag.
        Glide.with(context).load(R.drawable.aaaa).into(ivSpeekGif);
        ivSpeekGif.setVisibility(item.isPlay() ? View.VISIBLE : View.GONE);

        ImageLoader.getInstance().displayImage(item.avatar, ivHead, GeneralUtil.getHeadOptions());



        viewStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch reads isPlay() at tap time and this adapter never changes that flag
                // itself, so the visibility set below lasts only until the next bind, which uses
                // the item's flag again.
                if(item.isPlay()){
                    voiceCallBack.stopPlay(position);
                    ivSpeekGif.setVisibility(View.GONE);


                }else {
                    voiceCallBack.startPlay(position);
                    ivSpeekGif.setVisibility(View.VISIBLE);

                }
            }
        });

    }

    public interface VoiceCallBack{
        void startPlay(int position);
        void stopPlay(int position);
    }


    public interface ShareCallBack{
        void share(int position);
        void delete(int position);
    }
}
