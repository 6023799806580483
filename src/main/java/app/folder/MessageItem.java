package app.folder;

import app.mail.model.AbstractMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A single message in the list. Equal when the messages are equal.
 */
public final class MessageItem extends ListItem {

    private final AbstractMessage message;

    private MessageItem(AbstractMessage message) {
        this.message = message;
    }

    public static MessageItem of(AbstractMessage message) {
        return new MessageItem(message);
    }

    @Override
    public AbstractMessage getMessage() {
        return message;
    }

    @Override
    public List<MessageItem> getMessageItems() {
        List<MessageItem> res = new ArrayList<MessageItem>(1);
        res.add(this);
        return res;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isFlagged() {
        return message.isFlagged();
    }

    @Override
    public boolean hasUnread() {
        return message.isUnread();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof MessageItem && ((MessageItem) o).message.equals(message));
    }

    @Override
    public int hashCode() {
        return message.hashCode();
    }
}
