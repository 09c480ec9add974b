/*
 * Loads an image from a URL on a pool thread. Then, on the UI thread, it resizes an ImageView so
 * its height follows the image's aspect ratio for a chosen width, and shows the image stretched to
 * fit. Each decoded bitmap is kept in a list owned by the instance, so releaseBitmap can recycle
 * all of them together once the views no longer show them.
 */
package com.nortatra.familytree.util;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nortatra.familytree.base.BaseActivity;

import commonutils.SPUtil;
import commonutils.ThreadUtil;

import java.util.ArrayList;

public class RYANImageFitWUtil {
    /**
     * Holds every bitmap handed out by setFitViewW. The list is never cleared, so it grows with
     * each successful load.
     */
    private ArrayList<Bitmap> bitmapList;
    private BaseActivity activity;

    public RYANImageFitWUtil(BaseActivity activity) {
        this.activity = activity;
        bitmapList = new ArrayList<Bitmap>();
    }

    /**
     * A setWidth of 0 keeps the view's current pixel width; any other value is multiplied by the
     * stored windowDensity. paramsType 0 gives LinearLayout params, 1 gives RelativeLayout params
     * and anything else gives FrameLayout params, and this must match the ImageView's parent
     * layout type.
     */
    public void setFitViewW(final String url, final ImageView imageView, final int setWidth, final int paramsType) {
        ThreadUtil.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = FileAndBitmapUtil.decodeUrlAsBitmap(url, 2);
                // When the decode gives null, nothing is posted and the view stays as it was.
                if (bitmap != null) {
                    bitmapList.add(bitmap);
                    // Width over height: an 800x400 bitmap gives 2.0, so a view 600 pixels wide
                    // becomes 300 pixels tall.
                    final double scale = (double) bitmap.getWidth() / (double) bitmap.getHeight();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int width;
                            int height;
                            RelativeLayout.LayoutParams relLayoutParams;
                            LinearLayout.LayoutParams linLayoutParams;
                            FrameLayout.LayoutParams fraLayoutParams;
                            double windowDensity =(double) SPUtil.getFloat(activity,"windowDensity");
                            if(setWidth ==0){//宽度不设置
                                // If the view has not been laid out yet, its width is 0, which
                                // makes both sizes 0.
                                width = imageView.getWidth();
                                height = (int)((double)width / scale);
                                switch (paramsType){
                                    case 0 :
                                        linLayoutParams = new LinearLayout.LayoutParams(width,height);
                                        imageView.setLayoutParams(linLayoutParams);
                                        break ;
                                    case 1:
                                        relLayoutParams  = new RelativeLayout.LayoutParams(width,height);
                                        imageView.setLayoutParams(relLayoutParams);
                                        break ;
                                    default :
                                        fraLayoutParams = new FrameLayout.LayoutParams(width,height) ;
                                        imageView.setLayoutParams(fraLayoutParams);
                                        break ;
                                }
                            } else {//宽度给定
                                // With setWidth 100, windowDensity 3.0 and a 2.0 ratio, the view
                                // gets 300 by 150 pixels. The int casts truncate.
                                width = (int) ((double)setWidth * windowDensity)  ;
                                height = (int)((double)width / scale);
                                switch (paramsType){
                                    case 0 :
                                        linLayoutParams = new LinearLayout.LayoutParams(width,height);
                                        imageView.setLayoutParams(linLayoutParams);
                                        break ;
                                    case 1:
                                        relLayoutParams  = new RelativeLayout.LayoutParams(width,height);
                                        imageView.setLayoutParams(relLayoutParams);
                                        break ;
                                    default :
                                        fraLayoutParams = new FrameLayout.LayoutParams(width,height) ;
                                        imageView.setLayoutParams(fraLayoutParams);
                                        break ;
                                }
                            }
                            // FIT_XY stretches the bitmap to the new size, and because that size
                            // keeps the bitmap's ratio, the image is not distorted.
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setImageBitmap(bitmap);

                        }
                    });
                }
            }
        });
    }

    /**
     * Call this only after no view displays these bitmaps, because a recycled bitmap cannot be
     * drawn. Null or already recycled entries are skipped.
     */
    public void releaseBitmap() {
        if (bitmapList != null && bitmapList.size() > 0) {
            for (Bitmap bitmap : bitmapList) {
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }
    }

}
