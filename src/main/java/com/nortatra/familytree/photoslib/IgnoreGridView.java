/*
 * Sizes itself to all its rows by overriding onMeasure, and gates touch dispatch on isEnabled.
 */
package com.nortatra.familytree.photoslib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView that shows all its rows (for use inside a scrolling list) and, while disabled,
 * ignores touches so that they reach the list row under it.
 */
public class IgnoreGridView extends GridView {

    public IgnoreGridView(Context context) {
        super(context);
    }

    public IgnoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IgnoreGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
        // size it can hold. AT_MOST with that bound lets the grid measure every row instead of
        // scrolling.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            // Returning false tells the parent the event was not handled here.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
