/*
 * A ViewPager and a row of dots are built in code on a FrameLayout. setImageResources creates one
 * ImageView and one dot per url, sets a new adapter over mImageViews and selects dot 0. Cycling
 * runs through mCycleRunnable, posted on a main-thread Handler. startCycle and stopCycle are its
 * only switches; they are called on attach and detach, touch down and up, and image reset, and
 * mCycling keeps a second chain of posts from being queued. Every page change, by swipe or by the
 * runnable, repaints the dots through the page listener.
 */
package customviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Image carousel: a pager of images from urls with a row of dots, turning to the next image
 * every few seconds while attached and not touched.
 */
public class ImageAutoCycle extends FrameLayout {

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long CYCLE_DELAY = 3000;

    private ViewPager mViewPager;
    private LinearLayout ll_dots;
    /**
     * One view per url, served by the adapter. The list is changed only in setImageResources,
     * which sets a new adapter right after.
     */
    private final ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True from startCycle until stopCycle. It stops startCycle from queueing a second chain of
     * posts, which would turn pages twice as often.
     */
    private boolean mCycling;

    private final Runnable mCycleRunnable = new Runnable() {
        @Override
        public void run() {
            // Wraps from the last page to the first; for example, with 3 images page 2 goes to (2
            // + 1) % 3 = 0. With one image or none the runnable stops reposting, which ends the
            // chain.
            if (mImageViews.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size());
                // The runnable reposts itself, so a single post keeps the cycle going until
                // removeCallbacks.
                mHandler.postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public ImageAutoCycle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ll_dots = new LinearLayout(context);
        ll_dots.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Places the dots 8 dp above the bottom edge.
        dotsParams.bottomMargin = dp(8);
        addView(ll_dots, dotsParams);
        // Fires for both user swipes and the timer's setCurrentItem, so the dots always follow the
        // page.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /**
     * Shows the images of imageUrls, each loaded through listener.displayImage; a tap on one
     * calls listener.onImageClick with its index. Starts the cycling.
     */
    public void setImageResources(Context context, ArrayList<String> imageUrls, final ImageCycleViewListener listener) {
        // Any pending turn is stopped first so that the runnable cannot index the list while it is
        // being rebuilt.
        stopCycle();
        mImageViews.clear();
        ll_dots.removeAllViews();
        if (imageUrls != null) {
            for (int i = 0; i < imageUrls.size(); i++) {
                // Copied into a final local so that each click listener reports its own index.
                final int position = i;
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onImageClick(position, v);
                        }
                    }
                });
                // With a null listener the image views stay empty and taps do nothing.
                if (listener != null) {
                    listener.displayImage(imageUrls.get(i), imageView);
                }
                mImageViews.add(imageView);

                View dot = new View(context);
                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(7), dp(7));
                dotParams.leftMargin = dp(3);
                dotParams.rightMargin = dp(3);
                ll_dots.addView(dot, dotParams);
            }
        }
        // The dots are hidden for a single image or none, cases in which cycling does not run
        // either.
        ll_dots.setVisibility(mImageViews.size() > 1 ? VISIBLE : GONE);
        // A new adapter makes the pager rebuild every page from the new list and return to page 0.
        mViewPager.setAdapter(new CyclePagerAdapter());
        selectDot(0);
        // This only starts cycling if the view is attached; otherwise onAttachedToWindow starts it
        // later.
        startCycle();
    }

    private void selectDot(int position) {
        for (int i = 0; i < ll_dots.getChildCount(); i++) {
            // Each call builds a new oval for every dot: opaque white for the selected one and
            // half-transparent white for the rest.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
            ll_dots.getChildAt(i).setBackgroundDrawable(drawable);
        }
    }

    private void startCycle() {
        // Cycling needs more than one image and a window token, meaning the view is attached.
        if (!mCycling && mImageViews.size() > 1 && getWindowToken() != null) {
            mCycling = true;
            mHandler.postDelayed(mCycleRunnable, CYCLE_DELAY);
        }
    }

    private void stopCycle() {
        mCycling = false;
        mHandler.removeCallbacks(mCycleRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before the children see the event. Any touch, including a swipe in the pager or a
        // tap on an image, pauses cycling from down until up or cancel, and then the full 3 s wait
        // starts again.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopCycle();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startCycle();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback on detach keeps the Handler from holding this view and turning
        // pages while it is off screen.
        stopCycle();
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        // Converts dp to px, rounded to the nearest pixel; for example, 7 dp at density 1.5 gives
        // 10.5 + 0.5 = 11.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Serves the prebuilt views from mImageViews instead of creating pages. destroyItem only
     * detaches a view, so the same view is added again when the pager needs that page.
     */
    private class CyclePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = mImageViews.get(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Callbacks of the carousel; images load with ImageLoader unless displayImage is overridden.
     */
    public abstract static class ImageCycleViewListener {

        /**
         * The default loads through the Universal Image Loader singleton, which has to be
         * initialized before this runs.
         */
        public void displayImage(String imageUrl, ImageView imageView) {
            ImageLoader.getInstance().displayImage(imageUrl, imageView);
        }

        public abstract void onImageClick(int position, View imageView);
    }
}
