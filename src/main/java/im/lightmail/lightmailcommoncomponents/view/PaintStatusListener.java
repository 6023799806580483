package im.lightmail.lightmailcommoncomponents.view;

/**
 * Told when the painter gets its first new stroke and when all strokes are erased.
 */
public interface PaintStatusListener {
    void onPathStarted();

    void onPathsCleared();
}
