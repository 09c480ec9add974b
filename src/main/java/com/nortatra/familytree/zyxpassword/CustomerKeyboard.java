/*
 * Builds a fixed 4 by 3 grid of key views in code and reports taps to one listener. The
 * constructor tags each key view with its text, and a shared click handler reads that tag to
 * choose click or delete. The grey layout background shows through small margins between keys and
 * serves as grid lines.
 */
package com.nortatra.familytree.zyxpassword;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Numeric keyboard for the pay password: digits 1 to 9, 0 and a delete key.
 */
public class CustomerKeyboard extends LinearLayout {

    private static final String KEY_DELETE = "删除";
    /**
     * Indexed as row * 3 + column, so index 9 is the empty bottom-left cell, 10 is "0" and 11 is
     * the delete key.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", KEY_DELETE};

    private CustomerKeyboardClickListener mListener;

    private View.OnClickListener mKeyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps before a listener is set are dropped.
            if (mListener == null) {
                return;
            }
            String key = (String) v.getTag();
            if (KEY_DELETE.equals(key)) {
                mListener.delete();
            } else {
                mListener.click(key);
            }
        }
    };

    public interface CustomerKeyboardClickListener {
        void click(String number);

        void delete();
    }

    public CustomerKeyboard(Context context) {
        this(context, null);
    }

    public CustomerKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#DDDDDD"));
        // The cast binds to density before the division, so this is integer division: density 3.0
        // gives 1, 4.0 gives 2, and 1.5 gives 0, which is raised to 1.
        int divider = Math.max(1, (int) getResources().getDisplayMetrics().density / 2);
        int keyHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, getResources().getDisplayMetrics());
        for (int row = 0; row < 4; row++) {
            LinearLayout ll_row = new LinearLayout(context);
            ll_row.setOrientation(HORIZONTAL);
            for (int column = 0; column < 3; column++) {
                String key = KEYS[row * 3 + column];
                TextView tv_key = new TextView(context);
                tv_key.setText(key);
                tv_key.setTag(key);
                tv_key.setGravity(Gravity.CENTER);
                tv_key.setTextColor(Color.parseColor("#333333"));
                tv_key.setTextSize(TypedValue.COMPLEX_UNIT_SP, KEY_DELETE.equals(key) ? 16 : 22);
                // The empty cell and delete key get the darker background; the empty cell also
                // gets no click listener, so it never fires.
                boolean plain = key.length() == 0 || KEY_DELETE.equals(key);
                tv_key.setBackground(keyBackground(plain ? "#E8E8E8" : "#FFFFFF"));
                if (key.length() > 0) {
                    tv_key.setOnClickListener(mKeyClickListener);
                }
                // Width 0 with weight 1 splits each row into three equal columns.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, keyHeight, 1);
                // Each key takes a top margin, and only columns 1 and 2 a left one, so gaps appear
                // between keys but not at the left edge.
                params.setMargins(column == 0 ? 0 : divider, divider, 0, 0);
                ll_row.addView(tv_key, params);
            }
            addView(ll_row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnCustomerKeyboardClickListener(CustomerKeyboardClickListener listener) {
        mListener = listener;
    }

    private static StateListDrawable keyBackground(String color) {
        // The pressed state goes first because StateListDrawable uses the first matching entry and
        // the empty state set matches everything.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#CCCCCC")));
        drawable.addState(new int[]{}, new ColorDrawable(Color.parseColor(color)));
        return drawable;
    }
}
