package com.nortatra.familytree.vo;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;

import customviews.cstview.MyTextView;

import universadapter.rv.ViewHolder;
import universadapter.rv.mul.IMulTypeHelper;

/**
 * Row type for an IMulTypeHelper list that shows four thumbnails plus a name and a count, bound
 * into the item_photo2 layout. onBind loads imageUrl1 through imageUrl4 into iv_1 through iv_4
 * with Glide on the application context, each with the same loading and error drawables. It then
 * sets the two MyTextView texts. The status, desc, is_default and label id fields are not used by
 * onBind and are only carried for other code through accessors.
 */
public class RvMyPhotosBean2 implements IMulTypeHelper {
    private String imageUrl1;
    private String imageUrl2;
    private String imageUrl3;
    private String imageUrl4;
    private String photosName;
    private String photosNum;
    private String mLabel_id;
    private String status;
    private String desc;
    private String is_default;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * getLabel_id and getmLabel_id, and their setters, are two names for the same mLabel_id field,
     * so a write through either one is seen by both getters.
     */
    public String getLabel_id() {
        return mLabel_id;
    }

    public void setLabel_id(String mLabel_id) {
        this.mLabel_id = mLabel_id;
    }

    /**
     * Arguments map one to one onto the fields in declaration order, with label_id going to
     * mLabel_id. No argument is checked, so any of the four URLs may be null.
     */
    public RvMyPhotosBean2(String imageUrl1, String imageUrl2, String imageUrl3, String imageUrl4, String photosName, String photosNum, String label_id, String status, String desc, String is_default) {
        this.imageUrl1 = imageUrl1;
        this.imageUrl2 = imageUrl2;
        this.imageUrl3 = imageUrl3;
        this.imageUrl4 = imageUrl4;
        this.photosName = photosName;
        this.photosNum = photosNum;
        mLabel_id = label_id;
        this.status = status;
        this.desc = desc;
        this.is_default = is_default;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public void setImageUrl1(String imageUrl1) {
        this.imageUrl1 = imageUrl1;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }

    public String getImageUrl3() {
        return imageUrl3;
    }

    public void setImageUrl3(String imageUrl3) {
        this.imageUrl3 = imageUrl3;
    }

    public String getImageUrl4() {
        return imageUrl4;
    }

    public void setImageUrl4(String imageUrl4) {
        this.imageUrl4 = imageUrl4;
    }

    public String getPhotosName() {
        return photosName;
    }

    public void setPhotosName(String photosName) {
        this.photosName = photosName;
    }

    public String getPhotosNum() {
        return photosNum;
    }

    public void setPhotosNum(String photosNum) {
        this.photosNum = photosNum;
    }

    /**
     * The item_photo2 layout must contain iv_1 to iv_4 as ImageView, and tv_name and tv_num as
     * MyTextView, because onBind casts each one; a missing id or a different view type fails when
     * the row is bound.
     */
    @Override
    public int getItemLayoutId() {
        return R.layout.item_photo2;
    }

    /**
     * All four image slots are loaded on every bind without checking the URLs, unlike
     * RvMyPhotosBean1, which skips its load when imageUrl is null.
     */
    @Override
    public void onBind(ViewHolder vh) {
        // Each load shows photo_loading while pending and photo_error if that request fails,
        // independently of the other three slots.
        Glide.with(FamilyApplication.myApplication)
                .load(imageUrl1)
                .error(R.drawable.photo_error)
                .placeholder(R.drawable.photo_loading)
                .into((ImageView) vh.getView(R.id.iv_1));
        Glide.with(FamilyApplication.myApplication)
                .load(imageUrl2)
                .error(R.drawable.photo_error)
                .placeholder(R.drawable.photo_loading)
                .into((ImageView) vh.getView(R.id.iv_2));
        Glide.with(FamilyApplication.myApplication)
                .load(imageUrl3)
                .error(R.drawable.photo_error)
                .placeholder(R.drawable.photo_loading)
                .into((ImageView) vh.getView(R.id.iv_3));
        Glide.with(FamilyApplication.myApplication)
                .load(imageUrl4)
                .error(R.drawable.photo_error)
                .placeholder(R.drawable.photo_loading)
                .into((ImageView) vh.getView(R.id.iv_4));
        ((MyTextView) vh.getView(R.id.tv_name)).setMyText(photosName);
        ((MyTextView) vh.getView(R.id.tv_num)).setMyText(photosNum);
    }

    /**
     * is_default is a String here, not the int that AddressVO uses for its flag of the same name.
     */
    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public String getmLabel_id() {
        return mLabel_id;
    }

    public void setmLabel_id(String mLabel_id) {
        this.mLabel_id = mLabel_id;
    }
}
