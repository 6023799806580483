/*
 * The three recipient fields: to, cc and bcc.
 */
package app.attachment;

public enum RecipientType {
    TO,
    CC,
    BCC;
}
