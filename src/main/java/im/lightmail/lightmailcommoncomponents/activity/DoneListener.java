package im.lightmail.lightmailcommoncomponents.activity;

/**
 * Single callback with no arguments, fired when work completes.
 */
public interface DoneListener {
    void onDone();
}
