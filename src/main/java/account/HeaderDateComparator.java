/*
 * Orders message headers by ascending date.
 */
package account;

import app.mail.model.MessageHeader;

import java.util.Comparator;

final class HeaderDateComparator implements Comparator<MessageHeader> {
    public int compare(MessageHeader l, MessageHeader r) {
        long timeLeft = l.getDate();
        long timeRight = r.getDate();
        // Comparing directly returns -1, 1 or 0 and never casts a long difference to int, which
        // could overflow.
        return (timeLeft < timeRight) ? -1 : ((timeLeft > timeRight) ? 1 : 0);
    }
}
