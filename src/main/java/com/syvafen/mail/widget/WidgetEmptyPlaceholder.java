/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.syvafen.mail.widget;

class WidgetEmptyPlaceholder
{
}
