/*
 * Enum with four constants, MESSAGE, HEADER, BODYPART and MULTIPART, and no fields.
 */
package app.mail.parser;

enum MessagePart {
    MESSAGE, HEADER, BODYPART, MULTIPART;
}
