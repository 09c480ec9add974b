/*
 * Glide-based loading for the photo lists: a request listener resizes the ImageView from the
 * loaded image's size, then returns false so Glide still sets the image itself.
 */
package com.nortatra.familytree.photoslib;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Image loading helpers of the photo lists.
 */
public class ImageUtils {

    /**
     * Loads the image into the view, keeping the view's width and setting its height to the
     * image's aspect ratio; shows errorImageId while loading and when the load fails.
     */
    public static void loadIntoUseFitWidth(Context context, final String imageUrl, int errorImageId, final ImageView imageView) {
        Glide.with(context).load(imageUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide show the error drawable as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        int intrinsicWidth = resource.getIntrinsicWidth();
                        int intrinsicHeight = resource.getIntrinsicHeight();
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        // A fixed layout width is preferred over the measured one, which is 0
                        // until the view has been laid out.
                        int width = params != null && params.width > 0 ? params.width : imageView.getWidth();
                        // Without layout params, a known image size and a positive width, the view
                        // keeps whatever size it has.
                        if (params == null || intrinsicWidth <= 0 || intrinsicHeight <= 0 || width <= 0) {
                            return false;
                        }
                        if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                            // FIT_XY stretches the drawable to bounds that already match its
                            // aspect ratio, so nothing is cropped or letterboxed.
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        int padding = imageView.getPaddingLeft() + imageView.getPaddingRight();
                        int verticalPadding = imageView.getPaddingTop() + imageView.getPaddingBottom();
                        float scale = (float) (width - padding) / intrinsicWidth;
                        // Example: width 720 with 20px left and right padding and a 1000x500 image
                        // gives scale 680/1000 = 0.68, so the height is 340 plus the vertical
                        // padding.
                        params.height = Math.round(intrinsicHeight * scale) + verticalPadding;
                        imageView.setLayoutParams(params);
                        // False lets Glide go on and set the drawable on the view.
                        return false;
                    }
                })
                .placeholder(errorImageId)
                .error(errorImageId)
                .into(imageView);
    }
}
