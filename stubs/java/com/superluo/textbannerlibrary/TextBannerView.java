// Working replacement for TextBannerView: a one-line view that cycles upward through a list of texts.
package com.superluo.textbannerlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

public class TextBannerView extends FrameLayout {

    /**
     * Interval and slide time are fixed, and the text always enters from below. The library sets
     * these from its own layout attributes.
     */
    private static final int INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    private ViewFlipper mViewFlipper;
    private List<String> mDatas = new ArrayList<>();
    private int mTextColor = Color.parseColor("#333333");
    private float mTextSize;
    private boolean isStarted = false;

    public TextBannerView(Context context) {
        this(context, null);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        if (attrs != null) {
            // The layout may set android:textColor / android:textSize on the banner.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize, android.R.attr.textColor});
            // Only the platform textSize and textColor are read here. The library's own text
            // attributes in a layout are ignored.
            mTextSize = a.getDimension(0, mTextSize);
            mTextColor = a.getColor(1, mTextColor);
            a.recycle();
        }
        mViewFlipper = new ViewFlipper(context);
        mViewFlipper.setFlipInterval(INTERVAL);
        mViewFlipper.setInAnimation(slide(1f, 0f));
        mViewFlipper.setOutAnimation(slide(0f, -1f));
        addView(mViewFlipper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    /**
     * Replaces the lines shown. The first line shows at once; cycling runs while started and there
     * is more than one line.
     */
    public void setDatas(List<String> datas) {
        mDatas = datas == null ? new ArrayList<String>() : new ArrayList<>(datas);
        mViewFlipper.stopFlipping();
        mViewFlipper.removeAllViews();
        for (String text : mDatas) {
            TextView textView = new TextView(getContext());
            textView.setText(text);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(mTextColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            mViewFlipper.addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (isStarted) {
            startViewAnimator();
        }
    }

    public void startViewAnimator() {
        isStarted = true;
        if (mDatas.size() > 1 && !mViewFlipper.isFlipping()) {
            mViewFlipper.startFlipping();
        }
    }

    public void stopViewAnimator() {
        isStarted = false;
        mViewFlipper.stopFlipping();
    }
}
