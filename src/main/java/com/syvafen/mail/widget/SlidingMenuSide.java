/*
 * Three sides for the sliding menu: none, left or right.
 */
package com.syvafen.mail.widget;

enum SlidingMenuSide {
	NONE, LEFT, RIGHT
}
