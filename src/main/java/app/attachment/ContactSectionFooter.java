/*
 * Empty final subclass of RowHolder; it adds no fields or behaviour.
 */
package app.attachment;

final class ContactSectionFooter extends RowHolder {

}
