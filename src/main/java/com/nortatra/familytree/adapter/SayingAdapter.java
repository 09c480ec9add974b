/*
 * Binds voice posts to rows showing the poster, location, time, like count, a voice bubble sized
 * by clip length, and a nested list of the post's comments. All user actions (play, delete, like,
 * comment, tap on a comment) are passed, with the post or its position, to the
 * SayingAdapterCallBack given at construction; convert itself changes no post data. type chooses
 * the screen, and 0 hides the delete button. Play state comes from each post's isPlay flag, which
 * the host sets before refreshing.
 */
package com.nortatra.familytree.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.vo.response.SayingBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CornerImageView;
import customviews.cstview.MyTextView;

import java.util.List;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

public class SayingAdapter extends CommonAdapter<SayingBean> {

    private Context context ;
    private SayingAdapterCallBack sayingAdapterCallBack ;
    /**
     * Only the value 0 is tested in convert, to hide the delete button.
     */
    private int type = 0 ; //0 广场 1我的记录


    public SayingAdapter(Context context, List<SayingBean> data, int layoutId,SayingAdapterCallBack sayingAdapterCallBack,int type) {
        super(context, data, layoutId);
        this.context = context ;
        this.sayingAdapterCallBack = sayingAdapterCallBack ;
        this.type = type ;
    }

    @Override
    public void convert(ViewHolder holder, SayingBean sayingBean, int position) {
        CornerImageView mIvHead = (CornerImageView) holder.getView(R.id.iv_head);
        MyTextView mTvContent = (MyTextView) holder.getView(R.id.tv_content);
        TextView mTvHands = (TextView) holder.getView(R.id.tv_hands);
        MyTextView mTvName = (MyTextView) holder.getView(R.id.tv_name);
        TextView mTvTimes = (TextView) holder.getView(R.id.tv_timess);
        MyTextView mTvPotion = (MyTextView) holder.getView(R.id.tv_position);
        TextView mTvDelete = (TextView) holder.getView(R.id.tv_delete);

        ImageLoader.getInstance().displayImage(sayingBean.avatar,mIvHead, GeneralUtil.getHeadOptions());
        mTvContent.setMyText(sayingBean.content);
        mTvName.setMyText(sayingBean.user_login);
        mTvTimes.setText(sayingBean.post_time);
        mTvPotion.setMyText(sayingBean.province + " " + sayingBean.city);
        speakSize(holder.getView(R.id.fl_total),sayingBean.timer);
        mTvHands.setText(sayingBean.like_num+"");

        View v_divider = holder.getView(R.id.v_divider);
        ImageView iv_speek_gif = holder.getView(R.id.iv_speek_gif);
        // The divider and animation are shown only while this post is playing and hidden
        // otherwise, so a reused row does not keep another post's playing state.
        if (sayingBean.isPlay){
            v_divider.setVisibility(View.VISIBLE);
            iv_speek_gif.setVisibility(View.VISIBLE);
        }else {
            v_divider.setVisibility(View.GONE);
            iv_speek_gif.setVisibility(View.GONE);
        }
        Glide.with(context).load(R.drawable.aaaa).into(iv_speek_gif);
        // playMedia and deleteCurrent are called without a null check, so these taps need a
        // non-null callback.
        holder.getView(R.id.view_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sayingAdapterCallBack.playMedia(sayingBean.file_url,position);
            }
        });
        if (type == 0){
            mTvDelete.setVisibility(View.GONE);
        }
        mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sayingAdapterCallBack.deleteCurrent(position);
            }
        });
        ImageView iv_zan  = holder.getView(R.id.iv_zan);
        // Resets the hand icon to a fresh drawable on each bind, so a tint applied for a liked
        // post does not carry over when the view is reused for an unliked one.
        iv_zan.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_hand));

        if(sayingBean.is_like == 1){
            setImageViewColor(iv_zan,R.color.colorAccent);
        }

        iv_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sayingAdapterCallBack != null){
                    sayingAdapterCallBack.clickLike(sayingBean,position);
                }
            }
        });

        ImageView iv_comment = holder.getView(R.id.iv_comment);
        RecyclerView rv_pinglun = holder.getView(R.id.rv_pinglun);

        iv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sayingAdapterCallBack != null){
                    sayingAdapterCallBack.clickComment(sayingBean,position,iv_comment);
                }
            }
        });


        //初始化评论列表
        rv_pinglun.setLayoutManager(new LinearLayoutManager(context));
        // A new comment adapter is built on every bind from this post's comment list, so the
        // nested list shows only that post's comments.
        rv_pinglun.setAdapter(new universadapter.rv.CommonAdapter<SayingBean.CommentBean>(context, sayingBean.comment,R.layout.item_zan) {

            @Override
            public void convert(universadapter.rv.ViewHolder holder, SayingBean.CommentBean t) {

                MyTextView mTv1 = holder.getView(R.id.tv_1);
                TextView mTvHuifu = (TextView) holder.getView(R.id.tv_huifu);
                MyTextView mTv2 = holder.getView(R.id.tv_2);
                MyTextView mTvContent = holder.getView(R.id.tv_content);

                // With no reply target, only the commenter's name is shown, in the second name
                // field. Otherwise the row shows the commenter, the middle label, then the person
                // replied to.
                if(StringUtil.isEmpty(t.apply_username)){
                    mTv1.setVisibility(View.GONE);
                    mTvHuifu.setVisibility(View.GONE);
                    mTv2.setMyText(t.comment_username);
                }else{
                    mTv1.setMyText(t.comment_username);
                    mTv2.setMyText(t.apply_username);
                    mTv1.setVisibility(View.VISIBLE);
                    mTvHuifu.setVisibility(View.VISIBLE);
                }
                mTvContent.setMyText(t.content);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(sayingAdapterCallBack != null){
                            // The comment index is read from the holder at tap time, not captured
                            // at bind time, so it matches the row's current place in the nested
                            // list. The post is the one this outer row was bound to.
                            sayingAdapterCallBack.clickCommentItem(sayingBean,holder.getPosition(),holder.itemView);
                        }
                    }
                });

            }
        });
    }

    //定义时长
    private void speakSize(FrameLayout fl_total, int timer) {
        // Width is timer*10+30 dp, capped at the saved windowWidth minus 100dp. For example, timer
        // 8 gives 110dp. With a saved windowWidth of 1080px at density 3 the cap is 1080-300 =
        // 780px, so timer 30 (330dp = 990px) is clipped to 780px. windowWidth is read from SPUtil,
        // so it has to be stored there first.
        ViewGroup.LayoutParams layoutParams = fl_total.getLayoutParams();
        layoutParams.width = GeneralUtil.DPtoPX((timer * 10 + 30), context);
        if(layoutParams.width >= SPUtil.getInt(context,"windowWidth") - GeneralUtil.DPtoPX(100,context) ){
            layoutParams.width =SPUtil.getInt(context,"windowWidth") - GeneralUtil.DPtoPX(100,context);
        }
        fl_total.setLayoutParams(layoutParams);
    }


    public interface  SayingAdapterCallBack{
        void playMedia(String path,int position) ;
        void deleteCurrent(int position);
        void clickLike(SayingBean sayingBean,int position);
        void clickComment(SayingBean sayingBean,int position,View v);
        void clickCommentItem(SayingBean sayingBean,int position,View v);
    }

    //给Drawable设置着色
    public void setImageViewColor(ImageView imageView,int color){
        // mutate gives this ImageView its own drawable state, so tinting does not recolour other
        // views that share the same icon. color is a colour resource id, not a colour value.
        Drawable wrappedDrawable = DrawableCompat.wrap(imageView.getDrawable().mutate());
        DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(imageView.getResources().getColor(color)));
        imageView.setImageDrawable(wrappedDrawable);
    }


}
