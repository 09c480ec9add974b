/*
 * An EditText with setMyText, which shows null as an empty field, so callers can pass strings that
 * may be null.
 */
package customviews.cstview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the text, showing an empty text for null.
     */
    public void setMyText(String text) {
        setText(text == null ? "" : text);
    }
}
