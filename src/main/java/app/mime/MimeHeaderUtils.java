/*
 * Repairs and parses mail header values. Date helpers rewrite nonstandard zone text into forms
 * that the parseDate format list accepts. parseAddressHeader normalizes an address list with
 * regexes, turns non-ASCII display names into Base64 encoded words through encodeEncodedWord, and
 * hands the result to an AddressParser, falling back to its raw parse. Every charset guess for raw
 * bytes goes through detectCharset, which shares one lazily built detector and alias map across
 * calls. decodeHeader merges adjacent encoded words into one without decoding them.
 */
package app.mime;

import android.text.TextUtils;

import org.apache.james.mime4j.decoder.DecoderUtil;
import org.apache.james.mime4j.util.CharsetUtil;
import org.mozilla.universalchardet.UniversalDetector;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MimeHeaderUtils {

    /**
     * Created on the first detectCharset call and reset on every call, so one detector's state is
     * shared by all callers.
     */
    private static UniversalDetector charsetDetector;
    private static HashMap<String, String> charsetAliases;

    /**
     * Matches a trailing zone such as GMT+0800 and captures the sign and four digits.
     */
    private static final Pattern gmtOffsetPattern = Pattern.compile("GMT([-+]\\d{4})$");

    /**
     * True when the string ends in a space followed by a time such as 9:05:30, with nothing after
     * it.
     */
    private static final Pattern timeOnlyPattern = Pattern.compile(".*\\s\\d{1,2}:\\d{1,2}:\\d+$");

    private static final Pattern timeWithYearPattern = Pattern.compile(".*\\s\\d{1,2}:\\d{1,2}:\\d+\\s\\d{4}$");

    /**
     * The lookbehind starts the match right after the first hh:mm:ss, so on isoDateFormat output
     * it captures only the zone offset.
     */
    private static final Pattern timeSuffixPattern = Pattern.compile("(?<=\\d{2}:\\d{2}:\\d{2}).+$");

    /**
     * Formats in the device's default time zone; its output is used only to read the local offset.
     */
    private static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");

    /**
     * The date formats we are willing to parse - the order is
     * very important, more specific formats should come first
     */
    public static final SimpleDateFormat[] dateFormats = new SimpleDateFormat[]{
            new SimpleDateFormat("E, dd-MMM-yyyy HH:mm:ss z", Locale.US),
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US),
            new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US),
            new SimpleDateFormat("E,MMM dd yyyy HH:mm:ss z", Locale.US),
            new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss (z)", Locale.US),
            new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.US),
            new SimpleDateFormat("EEEEE, MMMM dd, yyyy HH:mm z", Locale.US),
            new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US),
            new SimpleDateFormat("E MMM dd HH:mm:ss yyyy", Locale.US),
            new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss Z", Locale.US),
            new SimpleDateFormat("dd MMM yyyy HH:mm:ss Z", Locale.US),
            new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US),
    };

    /**
     * The whole value must be a single encoded word of the form =?charset?B or Q?text?=, so any
     * text around it fails the match.
     */
    private static final Pattern encodedWordPattern =
            Pattern.compile("^=\\?.+\\?[bBQq]\\?.+\\?=$");

    /**
     * Finds an addr-spec inside angle brackets, with optional spaces around it; the brackets are
     * lookarounds, so replacing with $1 removes only those inner spaces.
     */
    private static final Pattern angleAddressPattern =
            Pattern.compile("(?<=\\<)\\s*([a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+)\\s*(?=\\>)");

    /**
     * Finds an addr-spec standing alone between whitespace, commas or the string ends; an address
     * already in brackets fails because '<' and '>' are not allowed neighbors.
     */
    private static final Pattern bareAddressPattern =
            Pattern.compile("(?<=\\s|\\,|^)([a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+)(?=\\s|\\,|$)");

    private static final Pattern nonAsciiPattern =
            Pattern.compile("[^\\x00-\\x7F]+");

    public static String stripGmtOffset(String sDate) {
        if (!TextUtils.isEmpty(sDate)) {
            Matcher gmtMatcher = gmtOffsetPattern.matcher(sDate);
            // '10:00:00 GMT+0800' becomes '10:00:00 +0800'; only a match at the very end is
            // replaced.
            sDate = gmtMatcher.replaceFirst("$1");
        }
        return sDate;
    }

    public static String appendTimeOfDay(String sDate) {
        if (!TextUtils.isEmpty(sDate)) {
            Matcher timeMatcher = timeOnlyPattern.matcher(sDate);
            if (timeMatcher.matches()) {
                String sTimeOfDay = "";
                // Formatting the current time gives text ending in, say, '12:34:56+0800', and the
                // suffix pattern takes '+0800', so '10:00:00' becomes '10:00:00 +0800' using the
                // device's current offset.
                Matcher timeOfDayMatcher = timeSuffixPattern.matcher(isoDateFormat.format(new Date()).trim());
                if (timeOfDayMatcher.find()) {
                    sTimeOfDay = timeOfDayMatcher.group(0);
                }
                // If no suffix was found, the input is returned unchanged.
                if (!TextUtils.isEmpty(sTimeOfDay)) {
                    sDate += " " + sTimeOfDay;
                }
            }
        }
        return sDate;
    }

    public static String fixZoneOffset(String sDate) {
        if (!TextUtils.isEmpty(sDate) && timeWithYearPattern.matcher(sDate).matches()) {
            // Inserts a plus sign before the last four digits, so '10:00:00 0800' becomes
            // '10:00:00 +0800'; a minus sign is never produced here.
            sDate = sDate.substring(0, sDate.length() - 4) + "+" + sDate.substring(sDate.length() - 4);
        }
        return sDate;
    }

    public static Date parseDate(String sDate) {
        // The first format that parses wins, so the array order decides the result.
        // SimpleDateFormat accepts a string once a leading part matches, and any exception moves
        // on to the next format.
        for (SimpleDateFormat dateFormat : dateFormats) {
            try {
                return dateFormat.parse(sDate);
            } catch (Exception e) {
            }
        }
        // Null when no format accepts the string.
        return null;
    }

    /**
     * shortMessage is the raw header value and is what parseRaw receives as the fallback;
     * mAccountUuid and str are only passed through to the parser. An exception while rebuilding
     * the list, or an error reported on the parse result, sends the original text to parseRaw.
     */
    public static AddressResult parseAddressHeader(String mAccountUuid, String shortMessage, String str, AddressParser mailAddressParser) {
        AddressResult addresses;
        try {
            boolean validAddressesFound = true;

            String decodedWord = shortMessage;
            if (encodedWordPattern.matcher(shortMessage).matches()) {
                // The decoded text becomes default-charset bytes and then one char per byte, so
                // non-ASCII names reach encodeEncodedWord as raw octets that charset detection can
                // inspect.
                decodedWord = new String(CodecUtils.bytesToLatin1String(DecoderUtil.decodeEncodedWords(shortMessage).getBytes()));
            }

            Matcher angleAddressMatcher = angleAddressPattern.matcher(decodedWord); // scan for angle-addr
            String addressText = angleAddressMatcher.replaceAll("$1");
            Matcher bareAddressMatcher = bareAddressPattern.matcher(addressText); // scan for bare addr-spec and convert to angle-addr
            // After these two passes, each bare addr-spec is wrapped as <addr-spec> and each '<
            // addr >' loses its inner spaces, so the split below can rely on '>' before each
            // comma.
            addressText = bareAddressMatcher.replaceAll("<$1>");

            // split the comma delimited list into single addresses
            String[] addressStrings = addressText.split("(?<=\\>)\\s*\\,\\s*");
            StringBuilder fix = new StringBuilder();

            for (String addrString : addressStrings) {
                addrString = addrString.trim();
                if (containsNonAscii(addrString)) {
                    // Splits just before the '<' of the address, so 'Name <addr>' gives the
                    // display name, with its trailing space, and the bracketed address.
                    String[] separateNameAndMail = addrString.split("(?=\\<[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@"
                            + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+)");

                    // Any other number of parts leaves the entry unchanged.
                    if (separateNameAndMail.length == 2) {
                        if (TextUtils.isEmpty(separateNameAndMail[0])) {
                            fix.append(addrString).append(',');
                        } else {
                            // Only the display name is rewritten as a Base64 encoded word; the
                            // address part is appended as it is.
                            String encodedName =
                                    encodeEncodedWord(separateNameAndMail[0]);

                            fix.append(encodedName)
                                    .append(separateNameAndMail[1])
                                    .append(',');
                        }

                    } else {
                        fix.append(addrString).append(',');
                    }
                } else {
                    fix.append(addrString).append(',');
                }
            }

            String addressListString = fix.toString();
            if (!TextUtils.isEmpty(addressListString)) {
                // Removes the comma added after the last entry.
                addressListString = addressListString.replaceFirst("\\,$", "");
            }

            addresses = mailAddressParser.parse(mAccountUuid, addressListString, str, false);

            // a reported error means the rebuilt list was rejected
            if (addresses instanceof MailboxResult) {
                validAddressesFound = ((MailboxResult) addresses).getError() == null;
            } else if (addresses instanceof GroupResult) {
                validAddressesFound = ((GroupResult) addresses).getError() == null;
            } else if (addresses instanceof AddressListResult) {
                validAddressesFound = ((AddressListResult) addresses).getError() == null;
            }

            // Result types other than the three checked above are kept without an error check.
            if (!validAddressesFound) {
                addresses = mailAddressParser.parseRaw(mAccountUuid, shortMessage, str);
            }
        } catch (Exception e) {
            addresses = mailAddressParser.parseRaw(mAccountUuid, shortMessage, str);
        }
        return addresses;
    }

    public static String encodeEncodedWord(String wordToEncode) {
        // Each char is cut to one byte, which matches strings built by bytesToLatin1String. The
        // payload is those raw bytes, and the label is detectCharset's guess passed through
        // mime4j's MIME name mapping.
        byte[] bytes = CodecUtils.charsToBytes(wordToEncode.toCharArray());

        String charset = detectCharset(bytes); // can never detect US-ASCII

        String encoded = CodecUtils.encodeBase64Bytes(bytes);

        // The result has the form =?charset?b?payload?=; for example, bytes C3 A9 give the payload
        // w6k=.
        return "=?" + CharsetUtil.toMimeCharset(charset) + "?b?" +
                encoded + "?=";
    }

    public static String decodeEncodedWord(String encodedWord) {
        String decodedWord = encodedWord;

        try {
            // Only strings containing a char above 0x7F are changed: their chars are taken as raw
            // bytes and decoded in the detected charset, and any exception leaves the input as it
            // was.
            if (!TextUtils.isEmpty(encodedWord) && containsNonAscii(encodedWord)) {
                byte[] bytes = CodecUtils.charsToBytes(encodedWord.toCharArray());
                String charset = detectCharset(bytes); // can never detect US-ASCII
                decodedWord = new String(bytes, charset);
            }
        } catch (Exception e) {
        }

        return decodedWord;
    }

    public static String decodeToString(byte[] originalBytes) {
        String text;
        try {
            if (originalBytes == null) {
                return "";
            }

            String charset = MimeHeaderUtils.detectCharset(originalBytes);
            text = new String(originalBytes, charset);
        } catch (Exception e) {
            // Reached when the detected name is not a supported charset, and falls back to the
            // platform default charset.
            text = new String(originalBytes);
        }

        return text;
    }

    public static boolean containsNonAscii(String s) {
        Matcher m = nonAsciiPattern.matcher(s);
        return m.find();
    }

    private static String detectCharset(byte[] originalBytes) {
        try {

            // The detector and the alias map are built together on first use, so the map exists
            // whenever the detector does.
            if (charsetDetector == null) {
                charsetDetector = new UniversalDetector(null);

                charsetAliases = new HashMap<String, String>();
                charsetAliases.put("GB18030", "GB18030");
                charsetAliases.put("BIG5", "BIG5");
                charsetAliases.put("UTF-8", "UTF-8");
            }

            // Clears whatever the previous call fed in, since the detector is shared.
            charsetDetector.reset();

            ByteArrayInputStream charsetInputStream = new ByteArrayInputStream(originalBytes);
            byte[] buf = new byte[4096];
            int len;

            // Feeds 4096-byte chunks until the input ends or the detector reports it is done;
            // empty input feeds nothing.
            while ((len = charsetInputStream.read(buf)) > 0) {
                if (charsetDetector.isDone()) {
                    break;
                }

                charsetDetector.handleData(buf, 0, len);
            }

            charsetDetector.dataEnd();

            String detectedCharset = charsetDetector.getDetectedCharset();

            // Only the three names in the map are returned as detected; any other result, no
            // result or an exception gives GB18030.
            if (detectedCharset != null && charsetAliases.containsKey(detectedCharset)) {
                return charsetAliases.get(detectedCharset);
            }
        } catch (Exception e) {
        }

        return charsetAliases.get("GB18030");
    }

    /**
     * Merges runs of adjacent encoded words that share the same =?charset?encoding? prefix and
     * have only whitespace between them, without decoding them. For example, '=?UTF-8?B?QUJD?=
     * =?UTF-8?B?REVG?=' yields '=?UTF-8?B?QUJDREVG?='. Other text, and words that cannot be
     * merged, are copied through unchanged after the whole value is trimmed.
     */
    public static String decodeHeader(String encodedWord) {
        String value = encodedWord.trim();
        StringBuilder sb = new StringBuilder();
        // true while the current encoded word continues the previous one
        boolean foundFirst = false;

        int iNext = 0;
        while (true) {

            // Find the next "encoded word" header
            int iStart = value.indexOf("=?", iNext);
            // When no further encoded word starts, the rest from iNext is copied as it is and the
            // loop ends; the three checks below do the same for an incomplete word.
            if (iStart == -1) {
                sb.append(value.subSequence(iNext, value.length()));
                break;
            }
            // Find the question mark ending the charset
            int iStartOfEncType = value.indexOf("?", iStart + 2);
            if (iStartOfEncType == -1) {
                sb.append(value.subSequence(iNext, value.length()));
                break;
            }
            // Find the question mark ending the encoding type
            int iStartOfEncoding = value.indexOf("?", iStartOfEncType + 1);
            if (iStartOfEncoding == -1) {
                sb.append(value.subSequence(iNext, value.length()));
                break;
            }
            // Find the end of this encoded word
            int iEndOfCurField = value.indexOf("?=", iStartOfEncoding + 1);
            if (iEndOfCurField == -1) {
                sb.append(value.subSequence(iNext, value.length()));
                break;
            }

            // Save the prefix "=?charset?encoding?" of this encoded word
            String type = value.substring(iStart, iStartOfEncoding + 1);

            // Inside a merged run only the payload is copied, which drops the whitespace and the
            // repeated prefix. Otherwise everything from iNext is copied, including plain text
            // before the word, up to but not including its closing ?=.
            if (foundFirst) {
                sb.append(value.subSequence(iStartOfEncoding + 1, iEndOfCurField));
            } else {
                sb.append(value.substring(iNext, iEndOfCurField));
            }

            // Looks ahead for a complete next word; if there is none, this word's ?= and any
            // trailing text are copied and the loop stops.
            int nextencodeLeftQuestion = value.indexOf("=?", iEndOfCurField + 2);
            if (nextencodeLeftQuestion == -1) {
                sb.append(value.subSequence(iEndOfCurField, value.length()));
                break;
            }

            int nextencodeRightQuestion = value.indexOf("?", nextencodeLeftQuestion + 2);
            if (nextencodeRightQuestion == -1) {
                sb.append(value.subSequence(iEndOfCurField, value.length()));
                break;
            }

            int nextencodeEncodingEnd = value.indexOf("?", nextencodeRightQuestion + 1);
            if (nextencodeEncodingEnd == -1) {
                sb.append(value.subSequence(iEndOfCurField, value.length()));
                break;
            }

            if (value.indexOf("?=", nextencodeEncodingEnd + 1) == -1) {
                sb.append(value.subSequence(iEndOfCurField, value.length()));
                break;
            }

            // The text between the two words is trimmed, so it is empty only when it was pure
            // whitespace.
            String separator = value.substring(iEndOfCurField + 2, nextencodeLeftQuestion).trim();
            String nextType = value.substring(nextencodeLeftQuestion, nextencodeEncodingEnd + 1);

            // Adjacent encoded words with the same prefix, only whitespace between them
            // and no padding at the end of the current one are joined into one word
            if (!value.substring(iEndOfCurField - 1, iEndOfCurField).equals("=") && separator.length() == 0
                    && nextType.equals(type)) {
                // The ?= is held back so the next payload continues the same word; a payload
                // ending in '=' is Base64 padding, which cannot sit in the middle of a word.
                foundFirst = true;
            } else {
                // Closes the current word; the next pass copies the separator text together with
                // the next word.
                sb.append("?=");
                foundFirst = false;
            }

            // Save the next beginning position to search from
            iNext = iEndOfCurField + 2;
            // Stops once the current word ends the string.
            if (iNext == value.length()) {
                break;
            }
        }

        return sb.toString();
    }
}
