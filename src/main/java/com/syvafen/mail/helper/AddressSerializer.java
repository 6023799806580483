/*
 * Turns lists of mail addresses into one flat string and back. Each address becomes its address,
 * display name, local part and domain, each URL-encoded in UTF-8 and joined with '^', and every
 * encoded address is followed by '$'. URL encoding escapes both '^' and '$', so neither separator
 * can appear inside a field. Decoding splits on '$' and then on '^' with a splitter that keeps
 * empty items.
 */
package com.syvafen.mail.helper;

import android.text.TextUtils;

import app.mail.model.MailAddress;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AddressSerializer {

    public static String encodeAll(List<MailAddress> addrs) {
        StringBuilder sb = new StringBuilder();
        if (addrs != null) {
            String addrStr;
            for (MailAddress addr : addrs) {
                addrStr = encodeOne(addr);
                // Empty encodings, from a null address or a failed encoding, are skipped so no
                // stray '$' is written; a non-empty result therefore always ends with '$'.
                if (!TextUtils.isEmpty(addrStr)) {
                    sb.append(addrStr);
                    sb.append('$');
                }
            }
        }

        return sb.toString();
    }

    public static List<MailAddress> decodeAll(String addrsStr) {
        List<MailAddress> addrs = new ArrayList<MailAddress>();
        if (!TextUtils.isEmpty(addrsStr)) {
            // The trailing '$' yields a final empty item, e.g. "x^y^z^w$" splits into ["x^y^z^w",
            // ""]; the empty one fails the four-field check in decodeOne and is dropped.
            for (Iterator iter = split(addrsStr, '$').iterator(); iter.hasNext(); ) {
                MailAddress addr = decodeOne((String) iter.next());
                if (addr != null) {
                    addrs.add(addr);
                }
            }
        }

        return addrs;
    }

    public static String encodeOne(MailAddress addr) {
        StringBuilder sb = new StringBuilder();
        if (addr != null) {
            try {
                String addrStr = URLEncoder.encode(addr.getAddress(), "UTF-8");
                String dispName = URLEncoder.encode(addr.getDisplayName(), "UTF-8");
                String localPart = URLEncoder.encode(addr.getLocalPart(), "UTF-8");
                String domain = URLEncoder.encode(addr.getDomain(), "UTF-8");

                // All four fields are encoded before anything is appended, so an encoding failure
                // leaves the builder empty rather than half-filled.
                sb.append(addrStr);
                sb.append('^');
                sb.append(dispName);
                sb.append('^');
                sb.append(localPart);
                sb.append('^');
                sb.append(domain);
            } catch (UnsupportedEncodingException e) {
            }
        }

        return sb.toString();
    }

    public static MailAddress decodeOne(String addrStr) {
        MailAddress addr = null;
        List<String> parts = split(addrStr, '^');
        // Exactly four fields are required; an empty field still counts because split keeps empty
        // items, e.g. "a^^b^c" gives four parts.
        if (parts.size() == 4) {
            try {
                String address = URLDecoder.decode(parts.get(0), "UTF-8");
                String displayName = URLDecoder.decode(parts.get(1), "UTF-8");
                String localPart = URLDecoder.decode(parts.get(2), "UTF-8");
                String domain = URLDecoder.decode(parts.get(3), "UTF-8");

                addr = new MailAddress(address, displayName, localPart, domain);
            } catch (Exception e) {
            }
        }

        return addr;
    }

    /**
     * Unlike String.split, empty items are kept, leading and trailing ones included: "^a^" gives
     * ["", "a", ""], and null or "" gives [""].
     */
    private static List<String> split(String s, char separator) {
        if (s == null) {
            s = "";
        }
        List<String> items = new ArrayList<String>();
        int length = s.length();
        int pos = 0;
        // big loop
        for (int i = 0; i < length; i++) {
            if (s.charAt(i) == separator) {
                if (i == pos) {
                    // empty item
                    items.add("");
                } else {
                    // normal item
                    items.add(s.substring(pos, i));
                }
                pos = i + 1;
            }
        }

        // finish search,try to parse the tail string
        if (pos == length) {
            items.add("");
        } else {
            items.add(s.substring(pos));
        }

        return items;
    }
}
