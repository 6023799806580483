/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.syvafen.mail.helper.datamigration;

class UnusedMarker {}
