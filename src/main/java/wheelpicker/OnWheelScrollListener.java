package wheelpicker;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {

    /**
     * Callback method to be invoked when the user starts dragging or flinging the wheel.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when the wheel has settled on an item.
     */
    void onScrollingFinished(WheelView wheel);
}
