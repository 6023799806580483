package app.task;

/**
 * Screen metrics that BaseActivity records for the picture viewer: the screen size in px, the
 * density, 25dp in px and the minimum fling velocity.
 */
public class ServerConfig {
    public static int screenWidth;
    public static int screenHeight;
    public static float density = 1f;
    public static int dp25InPx;
    public static int minFlingVelocity;
}
