/*
 * Empty package-private class with no fields or methods.
 */
package app.mail.parser;

class MimePartPlaceholder {
}
