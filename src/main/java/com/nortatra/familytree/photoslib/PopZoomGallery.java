/*
 * Builds its whole view tree in code: a black FrameLayout holding a ViewPager of
 * ZoomGalleryAdapter pages and a page counter pinned to the bottom. The adapter gets the caller's
 * instantiate and long-click hooks plus a tap listener that dismisses the popup, and a page
 * listener keeps the counter in step. showPop opens it: it picks the page, updates the counter,
 * shows the popup over the parent and plays openAnimation from that image's rect.
 */
package com.nortatra.familytree.photoslib;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen gallery popup: swipe between the images, pinch or double-tap to zoom, tap to close,
 * long-press for the caller's actions. It opens by zooming out of the tapped thumbnail's rect.
 */
public class PopZoomGallery extends PopupWindow {

    private Activity mActivity;
    /**
     * The same list the adapter gets; the counter and showPop read its size and each model's rect.
     */
    private ArrayList<ZoomImageModel> mModels;
    private ViewPager mViewPager;
    private TextView tv_index;

    public PopZoomGallery(ZoomGalleryAdapter.PopWindowLongClickListener longClickListener, Activity activity,
                          ArrayList<ZoomImageModel> models, ZoomGalleryAdapter.ZoomGalleryInstantiateItem instantiateItem) {
        super(activity);
        mActivity = activity;
        mModels = models;

        FrameLayout fl_root = new FrameLayout(activity);
        fl_root.setBackgroundColor(Color.BLACK);
        mViewPager = new ViewPager(activity) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // PhotoView's pinch can leave the pager with a stale pointer index.
                try {
                    return super.onInterceptTouchEvent(ev);
                } catch (IllegalArgumentException e) {
                    // Dropping the event leaves the gesture to the page's PhotoView instead of
                    // letting the exception escape.
                    return false;
                }
            }
        };
        fl_root.addView(mViewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv_index = new TextView(activity);
        tv_index.setTextColor(Color.WHITE);
        tv_index.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        FrameLayout.LayoutParams indexParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 30dp converted to pixels for this screen's density.
        indexParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics());
        fl_root.addView(tv_index, indexParams);

        mViewPager.setAdapter(new ZoomGalleryAdapter(activity, models, instantiateItem, longClickListener,
                new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        dismiss();
                    }
                }));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });

        setContentView(fl_root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes key and touch focus from the activity while it is open.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    /**
     * Opens the gallery over parent's window at the given image.
     */
    public void showPop(View parent, int position) {
        // Nothing opens for a finishing activity or an empty list, so the clamp below always has a
        // valid range.
        if (mActivity.isFinishing() || mModels == null || mModels.isEmpty()) {
            return;
        }
        // Clamped into range, e.g. with 3 images 5 becomes 2 and -1 becomes 0.
        position = Math.max(0, Math.min(mModels.size() - 1, position));
        mViewPager.setCurrentItem(position, false);
        // Set directly because setCurrentItem fires no onPageSelected when the page is already
        // current.
        showIndex(position);
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        mViewPager.startAnimation(openAnimation(mModels.get(position).rect));
    }

    private void showIndex(int position) {
        // One-based for display: position 0 of 4 shows 1/4.
        tv_index.setText((position + 1) + "/" + mModels.size());
    }

    private Animation openAnimation(Rect rect) {
        AnimationSet set = new AnimationSet(true);
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        // With no usable rect, the open animation is only the fade.
        if (rect != null && !rect.isEmpty() && dm.widthPixels > 0 && dm.heightPixels > 0) {
            // Each scale is capped at 1, so a rect larger than the screen on an axis starts at
            // full size on that axis.
            float scaleX = Math.min(1f, (float) rect.width() / dm.widthPixels);
            float scaleY = Math.min(1f, (float) rect.height() / dm.heightPixels);
            // The fixed point of a scale from the rect to the full screen.
            float pivotX = scaleX < 1f ? rect.left / (1f - scaleX) : rect.centerX();
            // Scaling by s about p moves the screen edge 0 to p(1 - s), so p = left/(1 - s) puts
            // it on the rect's edge; the same holds for top. Example: a 1080x1920 screen and a
            // 216x384 rect at left 108, top 192 give s = 0.2 and pivot (135, 240). The screen then
            // starts at 108..324 by 192..576, exactly the rect.
            float pivotY = scaleY < 1f ? rect.top / (1f - scaleY) : rect.centerY();
            set.addAnimation(new ScaleAnimation(scaleX, 1f, scaleY, 1f,
                    Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY));
        }
        // Fade and scale share the set's 250 ms duration and, through the true argument, one
        // interpolator.
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setDuration(250);
        return set;
    }
}
