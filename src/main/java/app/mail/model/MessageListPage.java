package app.mail.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Immutable model class stores a page of messages with a new-mail count, a more-pages flag and the answered ids.
 */
public final class MessageListPage {
    private final List<ImapMessage> items;
    private final int newMailCount;
    private final boolean hasMore;
    private final Set<String> answeredIds;

    /**
     * Null collections become empty and a negative newMailCount becomes 0.
     */
    public MessageListPage(List<ImapMessage> items, int newMailCount, boolean hasMore, Set<String> answeredIds) {
        if(items == null) this.items = new ArrayList<>(); else this.items = new ArrayList<>(items);
        this.newMailCount = newMailCount < 0 ? 0 : newMailCount;
        this.hasMore = hasMore;
        if(answeredIds == null) this.answeredIds = new HashSet<>(); else this.answeredIds = new HashSet<>(answeredIds);
    }

    public List<ImapMessage> getItems() {
        return new ArrayList<>(items);
    }

    public int getNewMailCount() {
        return newMailCount;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public Set<String> getAnsweredIds() {
        return new HashSet<>(answeredIds);
    }
}
