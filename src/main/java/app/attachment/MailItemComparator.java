/*
 * Orders messages by getDate ascending, so earlier messages sort first: dates 5 and 9 compare to
 * -1, and equal dates compare to 0.
 */
package app.attachment;

import java.util.Comparator;

import app.mail.model.AbstractMessage;

final class MailItemComparator implements Comparator {
    MailItemComparator() {
    }
    

    public int compare(Object object1, Object object2) {
        return compareByDate((AbstractMessage) object1, (AbstractMessage) object2);
    }

    public int compareByDate(AbstractMessage item1, AbstractMessage item2) {
        if (item1.getDate() > item2.getDate()) {
            return 1;
        }
        if (item1.getDate() < item2.getDate()) {
            return -1;
        }
        return 0;
    }
}
