package im.lightmail.lightmailcommoncomponents.activity;

/**
 * Callbacks with no arguments: onStart when the archive list is shown, onDone when work completes.
 */
public interface DoneListener {
    void onStart();

    void onDone();
}
