/*
 * Checks strings against Android's built-in email, domain and IP patterns, and accepts port
 * numbers from 1 to 65535.
 */
package com.syvafen.mail.util;

import android.text.TextUtils;
import android.util.Patterns;

public final class ValidatorUtils {

    public static boolean isEmailAddress(String val) {
        return Patterns.EMAIL_ADDRESS.matcher(val).matches();
    }

    public static boolean isDomainName(String val) {
        return Patterns.DOMAIN_NAME.matcher(val).matches();
    }

    public static boolean isIpAddress(String val) {
        return Patterns.IP_ADDRESS.matcher(val).matches();
    }

    public static boolean isValidPortString(String val) {
        // An empty string passes isDigitsOnly but fails parseInt. Digits too long for an int, such
        // as "99999999999", throw NumberFormatException. Both cases return false.
        if (TextUtils.isDigitsOnly(val)) {
            try {
                return isValidPort(Integer.parseInt(val));
            } catch (NumberFormatException ignore) {
            }
        }
        return false;
    }

    public static boolean isValidPort(int port) {
        return 0 < port && port <= 65535;
    }

}
