package app.mail.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Immutable model class stores a page of messages with a total count, a more-pages flag and a set of labels.
 */
public final class MessageListPage {
    private final List<ImapMessage> items;
    private final int totalCount;
    private final boolean hasMore;
    private final Set<String> labels;

    /**
     * Null collections become empty and a negative totalCount becomes 0.
     */
    public MessageListPage(List<ImapMessage> items, int totalCount, boolean hasMore, Set<String> labels) {
        if(items == null) this.items = new ArrayList<>(); else this.items = new ArrayList<>(items);
        this.totalCount = totalCount < 0 ? 0 : totalCount;
        this.hasMore = hasMore;
        if(labels == null) this.labels = new HashSet<>(); else this.labels = new HashSet<>(labels);
    }

    public List<ImapMessage> getItems() {
        return new ArrayList<>(items);
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public Set<String> getLabels() {
        return new HashSet<>(labels);
    }
}
