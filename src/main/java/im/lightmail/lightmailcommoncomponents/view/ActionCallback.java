/*
 * Callback interface with a start hook and an end hook.
 */
package im.lightmail.lightmailcommoncomponents.view;

public interface ActionCallback {
    void onStart();

    void onEnd();
}
