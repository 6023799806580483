/*
 * Supplies each thread its own yyyy-MM-dd date formatter with US locale symbols, built lazily on
 * that thread's first get.
 */
package com.syvafen.mail.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

final class FullDateFormatHolder extends ThreadLocal<DateFormat> {

    @Override
    protected DateFormat initialValue() {
        return createFullDateFormat();
    }

    protected DateFormat createFullDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

}
