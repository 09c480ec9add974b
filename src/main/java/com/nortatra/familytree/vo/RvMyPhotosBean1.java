/*
 * One row type for an IMulTypeHelper list that shows a single photo with a name and a count.
 * getItemLayoutId names the item_photo layout, and onBind fills that row's views from the held
 * fields. onBind loads imageUrl through Glide on the application context and writes photosName and
 * photosNum into two MyTextView views. The status, desc, is_default and label id fields are never
 * shown by onBind and are only carried for other code through accessors.
 */
package com.nortatra.familytree.vo;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;

import customviews.cstview.MyTextView;

import universadapter.rv.ViewHolder;
import universadapter.rv.mul.IMulTypeHelper;

public class RvMyPhotosBean1 implements IMulTypeHelper {
    private String imageUrl;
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
     * Arguments map one to one onto the fields in order, with label_id stored in mLabel_id;
     * nothing is checked.
     */
    public RvMyPhotosBean1(String imageUrl, String photosName, String photosNum, String label_id, String status, String desc, String is_default) {
        this.imageUrl = imageUrl;
        this.photosName = photosName;
        this.photosNum = photosNum;
        mLabel_id = label_id;
        this.status = status;
        this.desc = desc;
        this.is_default = is_default;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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
     * The item_photo layout must hold iv_photo as an ImageView, and tv_name and tv_num as
     * MyTextView, because onBind casts each of them.
     */
    @Override
    public int getItemLayoutId() {
        return R.layout.item_photo;
    }

    /**
     * When imageUrl is null only the image load is skipped, so iv_photo keeps whatever drawable it
     * already had, while both texts are always set.
     */
    @Override
    public void onBind(ViewHolder vh) {
        if (imageUrl != null) {
            // Shows photo_loading while the request runs and photo_error if the load fails.
            Glide.with(FamilyApplication.myApplication)
                    .load(imageUrl)
                    .error(R.drawable.photo_error)
                    .placeholder(R.drawable.photo_loading)
                    .into((ImageView) vh.getView(R.id.iv_photo));
        }
        ((MyTextView) vh.getView(R.id.tv_name)).setMyText(photosName);
        ((MyTextView) vh.getView(R.id.tv_num)).setMyText(photosNum);
    }

    /**
     * getLabel_id and getmLabel_id, and their setters, read and write the same mLabel_id field.
     */
    public String getLabel_id() {
        return mLabel_id;
    }

    public void setLabel_id(String mLabel_id) {
        this.mLabel_id = mLabel_id;
    }

    public String getmLabel_id() {
        return mLabel_id;
    }

    public void setmLabel_id(String mLabel_id) {
        this.mLabel_id = mLabel_id;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }
}
