/*
 * Stores up to six digits as the field's text and draws them itself: onDraw paints a rounded
 * border split into six cells with one dot per stored character, never the text. Digits arrive
 * only through addPassword, deleteLastPassword and deleteAll, and addPassword notifies
 * PasswordFullListener when the text reaches six.
 */
package com.nortatra.familytree.zyxpassword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Pay password field: six boxes showing a dot for each digit typed on a CustomerKeyboard. The
 * system keyboard never opens for it.
 */
public class PasswordEditText extends EditText {

    private static final int PASSWORD_LENGTH = 6;

    private Paint mBorderPaint;
    private Paint mDotPaint;
    private PasswordFullListener mListener;

    public interface PasswordFullListener {
        /**
         * Called when the sixth digit has been entered.
         */
        void passwordFull(String password);
    }

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(Math.max(1, density));
        mBorderPaint.setColor(Color.parseColor("#CCCCCC"));
        mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDotPaint.setStyle(Paint.Style.FILL);
        mDotPaint.setColor(Color.parseColor("#333333"));
        // Removing the default background leaves only the border drawn in onDraw.
        setBackground(null);
        setCursorVisible(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    public void setOnPasswordFullListener(PasswordFullListener listener) {
        mListener = listener;
    }

    public void addPassword(String number) {
        String password = getText().toString();
        // Null input and input after the field is full are ignored, so passwordFull cannot fire
        // again until a digit is removed.
        if (number == null || password.length() >= PASSWORD_LENGTH) {
            return;
        }
        password = password + number;
        if (password.length() > PASSWORD_LENGTH) {
            // Cuts input longer than one character: "12345" plus "67" becomes "123456".
            password = password.substring(0, PASSWORD_LENGTH);
        }
        setText(password);
        // Fires only on the call that makes the length exactly six.
        if (password.length() == PASSWORD_LENGTH && mListener != null) {
            mListener.passwordFull(password);
        }
    }

    public void deleteLastPassword() {
        String password = getText().toString();
        if (password.length() > 0) {
            setText(password.substring(0, password.length() - 1));
        }
    }

    public void deleteAll() {
        setText("");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Square boxes unless the height is fixed.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Height becomes width / 6, so a 600 px wide field measures 100 px high.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() / PASSWORD_LENGTH);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so the typed characters themselves are never painted.
        float stroke = mBorderPaint.getStrokeWidth();
        // Insetting by half the stroke keeps the border inside the view instead of clipped at its
        // edges.
        float left = getPaddingLeft() + stroke / 2;
        float top = getPaddingTop() + stroke / 2;
        float right = getWidth() - getPaddingRight() - stroke / 2;
        float bottom = getHeight() - getPaddingBottom() - stroke / 2;
        float radius = getResources().getDisplayMetrics().density * 4;
        canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, mBorderPaint);
        float cellWidth = (right - left) / PASSWORD_LENGTH;
        // Five dividers at i = 1 to 5 make six cells.
        for (int i = 1; i < PASSWORD_LENGTH; i++) {
            float x = left + cellWidth * i;
            canvas.drawLine(x, top, x, bottom, mBorderPaint);
        }
        // An eighth of the cell's smaller side, e.g. 12 px for a 96 px cell.
        float dotRadius = Math.min(cellWidth, bottom - top) / 8;
        float centerY = (top + bottom) / 2;
        // Clamped so text longer than six set by other means still draws at most six dots.
        int length = Math.min(getText().length(), PASSWORD_LENGTH);
        for (int i = 0; i < length; i++) {
            canvas.drawCircle(left + cellWidth * i + cellWidth / 2, centerY, dotRadius, mDotPaint);
        }
    }
}
