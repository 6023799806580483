/*
 * Gives each thread a separate MM-dd formatter with US locale symbols, built on that thread's
 * first get.
 */
package com.syvafen.mail.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

final class MonthDayFormatHolder extends ThreadLocal<DateFormat> {

    @Override
    protected DateFormat initialValue() {
        return createMonthDayFormat();
    }

    protected DateFormat createMonthDayFormat() {
        return new SimpleDateFormat("MM-dd", Locale.US);
    }

}
