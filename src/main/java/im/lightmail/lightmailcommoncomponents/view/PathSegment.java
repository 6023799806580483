/*
 * Holds one drawn path with its color and distance.
 */
package im.lightmail.lightmailcommoncomponents.view;

import android.graphics.Path;

public class PathSegment {
    public Path path;
    public int color;
    public float distance;
}
