/*
 * Mutable record of a named range with flags and attachment info.
 */
package app.attachment2;

final class PartInfo {
    String name;
    int start;
    int end;
    int flags;
    AttachmentInfo info;
}
