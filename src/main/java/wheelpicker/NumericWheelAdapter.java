/*
 * Builds items on demand from the integer range instead of storing a list: index i stands for
 * minValue + i, which is formatted and then followed by the label.
 */
package wheelpicker;

import android.content.Context;

/**
 * Numeric wheel adapter: the items are the numbers from minValue to maxValue, each followed by
 * the label.
 */
public class NumericWheelAdapter implements WheelView.WheelAdapter {

    private int minValue;
    private int maxValue;
    private String format;
    private String label;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    /**
     * @param format the String.format pattern of an item, e.g. "%02d"
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive: 1 to 12 gives 12 items, and a maxValue below minValue gives 0.
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    public String getItemText(int index) {
        // An index outside the range gives null, which WheelView skips.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        // With "%02d", minValue 1 and the label "h", index 4 gives "05h".
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        return label != null ? text + label : text;
    }
}
