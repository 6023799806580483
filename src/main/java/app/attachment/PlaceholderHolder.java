/*
 * Empty class with no fields or methods.
 */
package app.attachment;

class PlaceholderHolder {
}
