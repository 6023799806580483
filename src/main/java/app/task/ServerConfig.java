package app.task;

/**
 * Screen metrics that BaseActivity records for the picture viewer. The names do not say what the
 * fields hold: timeoutMillis is the screen width in px, retryLimit the screen height in px,
 * scaleFactor the density, pageIndex 25dp in px and sortOrder the minimum fling velocity.
 */
public class ServerConfig {
    public static int timeoutMillis;
    public static int retryLimit;
    public static float scaleFactor = 1f;
    public static int pageIndex;
    public static int sortOrder;
}
