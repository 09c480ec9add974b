/*
 * A ListView subclass with no behaviour of its own; its only constructor takes (Context,
 * AttributeSet), matching layout inflation.
 */
package refreshframe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The ListView content of a pull layout; the layout pulls once it cannot scroll further.
 */
public class PullableListView extends ListView {

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
