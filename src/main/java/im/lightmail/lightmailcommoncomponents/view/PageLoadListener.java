/*
 * Callback notified after the picture web view finishes loading a page.
 */
package im.lightmail.lightmailcommoncomponents.view;

public interface PageLoadListener {
    void onPageLoaded();
}
