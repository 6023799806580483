/*
 * Checked exception type with no extra fields or constructors.
 */
package im.lightmail.lightmailcommoncomponents.view;

public class ViewException extends Exception {
}
