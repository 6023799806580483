package app.folder;

import app.mail.model.AbstractMessage;

import java.util.List;

/**
 * One entry of the message list: a single message or a thread. getAccountId() is the account id,
 * getFolderId() the folder row id and getMsgId() the msgId of the entry's message. Entries are
 * kept in sets and used as map keys, so subclasses define equals and hashCode.
 */
public abstract class ListItem {

    /**
     * The message shown for the entry; for a thread, its newest message.
     */
    public abstract AbstractMessage getMessage();

    /**
     * A new list on each call, so callers may remove from it.
     */
    public abstract List<MessageItem> getMessageItems();

    public abstract int getCount();

    public long getAccountId() {
        return getMessage().getAccountId();
    }

    public long getFolderId() {
        return getMessage().getFolderId();
    }

    public String getMsgId() {
        return getMessage().getTitle();
    }

    /**
     * True when any message of the entry is flagged (AbstractMessage.isFlagged()).
     */
    public boolean isFlagged() {
        for (MessageItem item : getMessageItems()) {
            if (item.getMessage().isFlagged()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any message of the entry is unread (AbstractMessage.isUnread()).
     */
    public boolean hasUnread() {
        for (MessageItem item : getMessageItems()) {
            if (item.getMessage().isUnread()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();
}
