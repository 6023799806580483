/*
 * Orders IMAP responses by the integer parsed from each response's first string. Both arguments
 * are cast to ImapResponse.
 */
package app.mail.parser;

import mail.protocol.response.ImapResponse;

import java.util.Comparator;

final class SortComparator implements Comparator {
    final int direction;

    SortComparator(int direction) {
        this.direction = direction;
    }

    @Override
    public int compare(Object paramT1, Object paramT2) {
        return compareByFirstValue((ImapResponse)paramT1, (ImapResponse)paramT2);
    }

    public int compareByFirstValue(ImapResponse lhs, ImapResponse rhs) {
        // Example: with direction 1, first values 5 and 9 give -4, so 5 sorts first; with
        // direction 0 the same pair gives 4.
        int lhsUid = lhs.getStringAt(0).toInt();
        int rhsUid = rhs.getStringAt(0).toInt();
        // direction 1 sorts ascending, anything else descending
        return 1 == direction ? lhsUid - rhsUid : rhsUid
                - lhsUid;
    }
}
