package unnamed;

/**
 * Screen width and height in pixels, set by the application at start-up.
 */
public class ScreenSize {
    /**
     * Both stay 0 until something assigns them.
     */
    public static int width;
    public static int height;
}
