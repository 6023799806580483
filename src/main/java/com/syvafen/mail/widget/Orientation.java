/*
 * Names the two layout axes, horizontal and vertical.
 */
package com.syvafen.mail.widget;

public enum Orientation {

    /**
     * 水平
     */
    HORIZONTAL,

    /**
     * 垂直
     */
    VERTICAL;

}
