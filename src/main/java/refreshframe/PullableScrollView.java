/*
 * A ScrollView subclass with no behaviour of its own; its only constructor takes (Context,
 * AttributeSet), matching layout inflation.
 */
package refreshframe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView content of a pull layout; the layout pulls once it cannot scroll further.
 */
public class PullableScrollView extends ScrollView {

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
