/*
 * Groups the MessageItems of one conversation into one list entry. Both factories copy into a
 * fresh list, which the private constructor scans once to pick the newest message. Through
 * ListItem, that message then stands for the entry's ids and title.
 */
package app.folder;

import account.MessageBatch;
import app.mail.model.AbstractMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation. The entry shows its newest message. Equal when both hold the
 * same messages in the same order.
 */
public final class ThreadItem extends ListItem {

    private final List<MessageItem> items;
    private final MessageItem newest;

    private ThreadItem(List<MessageItem> items) {
        this.items = items;
        // items.get(0) needs a non-empty list. The strict > keeps the earliest-listed message on a
        // date tie: dates 5, 9, 9 pick the first 9.
        MessageItem top = items.get(0);
        for (MessageItem item : items) {
            if (item.getMessage().getDate() > top.getMessage().getDate()) {
                top = item;
            }
        }
        this.newest = top;
    }

    public static ThreadItem fromThread(MessageBatch batch) {
        List<MessageItem> list = new ArrayList<MessageItem>(batch.items.size());
        for (AbstractMessage message : batch.items) {
            list.add(MessageItem.of(message));
        }
        return new ThreadItem(list);
    }

    public static ThreadItem fromList(List<MessageItem> items) {
        return new ThreadItem(new ArrayList<MessageItem>(items));
    }

    @Override
    public AbstractMessage getMessage() {
        return newest.getMessage();
    }

    @Override
    public List<MessageItem> getMessageItems() {
        return new ArrayList<MessageItem>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean equals(Object o) {
        // List equality depends on order, so the same messages in a different order make unequal
        // entries.
        return this == o || (o instanceof ThreadItem && ((ThreadItem) o).items.equals(items));
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }
}
