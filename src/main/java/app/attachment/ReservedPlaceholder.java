/*
 * Declares a package-private class with no members and an empty constructor.
 */
package app.attachment;

class ReservedPlaceholder {
	ReservedPlaceholder() {

	}
}
