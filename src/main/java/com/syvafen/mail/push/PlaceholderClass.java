/*
 * Declares an empty package-private class with no members.
 */
package com.syvafen.mail.push;

class PlaceholderClass {
}
