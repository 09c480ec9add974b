/*
 * Serves a pager with one zoomable PhotoView per entry of a ZoomImageModel list. Whenever the
 * pager asks for a page, a new PhotoView is created and added to the container at full size. It is
 * given the shared tap listener and a long-press handler that reports the page position. It is
 * then passed to the caller's ZoomGalleryInstantiateItem, which loads its image. The adapter loads
 * no images itself, so a page stays empty when no instantiate callback is given.
 */
package com.nortatra.familytree.photoslib;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pages of the zoom gallery: one PhotoView per image, filled by the caller's
 * ZoomGalleryInstantiateItem.
 */
public class ZoomGalleryAdapter extends PagerAdapter {

    /**
     * Long press on the image of a page.
     */
    public interface PopWindowLongClickListener {
        void onLongClick(int position);
    }

    /**
     * Loads the image of a page into its PhotoView.
     */
    public interface ZoomGalleryInstantiateItem {
        void onItemInstantiate(ViewGroup container, int position, PhotoView photoView, ZoomImageModel model);
    }

    private Context mContext;
    private List<ZoomImageModel> mList;
    private ZoomGalleryInstantiateItem mInstantiateItem;
    private PopWindowLongClickListener mLongClickListener;
    private PhotoViewAttacher.OnViewTapListener mTapListener;

    public ZoomGalleryAdapter(Context context, List<ZoomImageModel> list, ZoomGalleryInstantiateItem instantiateItem,
                              PopWindowLongClickListener longClickListener, PhotoViewAttacher.OnViewTapListener tapListener) {
        mContext = context;
        mList = list;
        mInstantiateItem = instantiateItem;
        mLongClickListener = longClickListener;
        mTapListener = tapListener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object returned by instantiateItem is the PhotoView itself, so plain identity
        // matches a page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A new PhotoView is built for every instantiation; destroyItem removes it, and views are
        // never reused between positions.
        PhotoView photoView = new PhotoView(mContext);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The final position captured here is the page index, which is what the long-click
        // callback receives.
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick(position);
                }
                // Returning true consumes the long press even when no listener was given.
                return true;
            }
        });
        photoView.setOnViewTapListener(mTapListener);
        if (mInstantiateItem != null) {
            // The model is looked up at this moment by position, so the list must still hold at
            // least getCount() entries when a page is created.
            mInstantiateItem.onItemInstantiate(container, position, photoView, mList.get(position));
        }
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
