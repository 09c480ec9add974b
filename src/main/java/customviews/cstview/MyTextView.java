/*
 * A TextView with setMyText, which shows null as empty text, so callers can pass strings that may
 * be null.
 */
package customviews.cstview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the text, showing an empty text for null.
     */
    public void setMyText(String text) {
        setText(text == null ? "" : text);
    }
}
