/*
 * Animation and drag phases a sliding menu layer can be in.
 */
package com.syvafen.mail.widget;

enum SlidingMenuState {
	OPENING, OPENED, CLOSING, CLOSED, DRAGGING2CLOSED, DRAGGING2OPENED, CLICKING2CLOSED
}
