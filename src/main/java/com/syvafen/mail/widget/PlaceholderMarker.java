/*
 * Empty package-private class that declares nothing.
 */
package com.syvafen.mail.widget;

class PlaceholderMarker {}
