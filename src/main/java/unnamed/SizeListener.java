package unnamed;

/**
 * Gets notified when a width and height change.
 */
public interface SizeListener {
    /**
     * Called with the new width and height.
     */
    void onSizeChanged(int width, int height);
}
