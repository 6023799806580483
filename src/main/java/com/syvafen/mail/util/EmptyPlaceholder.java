/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.syvafen.mail.util;

class EmptyPlaceholder {
}
