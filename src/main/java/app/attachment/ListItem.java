/*
 * Empty base type that lets AttachmentListAdapter hold attachment and download-all rows in one
 * list.
 */
package app.attachment;

public abstract class ListItem {
}
