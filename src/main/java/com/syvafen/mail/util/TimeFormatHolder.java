/*
 * Gives each thread a separate 24-hour HH:mm formatter with US locale symbols, built on that
 * thread's first get.
 */
package com.syvafen.mail.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

final class TimeFormatHolder extends ThreadLocal<DateFormat> {

    @Override
    protected DateFormat initialValue() {
        return createTimeFormat();
    }

    protected DateFormat createTimeFormat() {
        return new SimpleDateFormat("HH:mm", Locale.US);
    }

}
