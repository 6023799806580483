/*
 * Base adapter for a ListView of ListItem entries that tracks a set of selected items, a
 * selection-mode flag and a refreshing flag. It redraws the list whenever one of these changes and
 * passes the current selection to registered SelectionListener objects. It also serves as the
 * list's scroll listener: it records whether a touch-scroll or fling is under way and, when the
 * first visible row moves, asks MailContentCache to load content for up to ten rows above and ten
 * below the visible range. setItems replaces the contents, sorts them newest first and keeps only
 * selections still present. Subclasses implement the rebind methods.
 */
package app.attachment;

import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.folder.ListItem;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseMessageListAdapter extends ArrayAdapter<ListItem> implements AbsListView.OnScrollListener {

    protected final ListView listView;
    protected final LayoutInflater inflater;
    protected final ThemeManager settings;

    /**
     * Holds the current selection. It is changed only by the toggle, add, remove, clear and
     * setItems methods, and callers get it only as an unmodifiable view.
     */
    protected final Set<ListItem> selectedItems;
    private final Set<SelectionListener> listeners;

    /**
     * Set while the user drags or flings. When scrolling stops it is cleared and the list is
     * redrawn.
     */
    protected boolean scrolling = false;

    protected boolean selectionMode = false;
    protected boolean refreshing = false;
    /**
     * First visible position from the previous onScroll call. It is reset to -1 while the list is
     * empty, so the first callback after items arrive always preloads.
     */
    private int lastFirstVisible = -1;

    public BaseMessageListAdapter(ListView listView) {
        super(listView.getContext(), 0);
        this.listView = listView;
        inflater = LayoutInflater.from(getContext());
        settings = ThemeManager.getInstance();

        selectedItems = new HashSet<ListItem>();
        listeners = new HashSet<SelectionListener>();
    }

    /**
     * Clears the items, leaves selection mode (which empties the selection) and turns the
     * refreshing flag off.
     */
    public void reset() {
        clear();
        setSelectionMode(false);
        setRefreshing(false);
    }

    public void setRefreshing(boolean refreshing) {
        if (this.refreshing != refreshing) {
            this.refreshing = refreshing;
            notifyDataSetChanged();
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Redraws only on a real change. Leaving the mode empties the selection and notifies
     * listeners. Entering expects an empty selection, which the assert checks only when assertions
     * are enabled.
     */
    public void setSelectionMode(boolean selectionMode) {
        if (this.selectionMode != selectionMode) {
            this.selectionMode = selectionMode;
            if (!this.selectionMode) {
                clearSelected();
            } else {
                assert selectedItems.isEmpty();
            }
            notifyDataSetChanged();
        }
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void toggleSelected(ListItem item) {

        if (item == null) {
            return;
        }
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
        notifyDataSetChanged();
        // Listeners receive an unmodifiable view of the live set rather than a snapshot.
        notifyListeners(getSelectedItems());
    }

    public void removeSelected(Collection<ListItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // Comparing the size before and after shows whether anything was actually removed, so a
        // call with no effect neither redraws nor notifies.
        int size = selectedItems.size();
        for (ListItem item : items) {
            selectedItems.remove(item);
        }
        if (selectedItems.size() != size) {
            notifyDataSetChanged();
            notifyListeners(getSelectedItems());
        }
    }

    public void addSelected(Collection<ListItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int size = selectedItems.size();
        for (ListItem item : items) {
            selectedItems.add(item);
        }
        if (selectedItems.size() != size) {
            notifyDataSetChanged();
            notifyListeners(getSelectedItems());
        }
    }

    /**
     * Unlike add and remove, this always redraws and notifies, even when the selection was already
     * empty.
     */
    public void clearSelected() {
        selectedItems.clear();
        notifyDataSetChanged();
        notifyListeners(getSelectedItems());
    }

    public boolean isSelected(ListItem item) {
        return selectedItems.contains(item);
    }

    public Set<ListItem> getSelectedItems() {
        return Collections.unmodifiableSet(selectedItems);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount == 0) {
            lastFirstVisible = -1;
        } else {

            // Positions include header views. For example, first 3 with 5 visible gives last 7.
            int last = firstVisibleItem + visibleItemCount - 1;
            int headerCount = listView.getHeaderViewsCount();

            // Preloading runs only when the first visible row has changed, so repeated callbacks
            // at the same position do no work.
            if (lastFirstVisible != firstVisibleItem) {

                // Preload content for up to 10 items above and below the visible range.
                int start = firstVisibleItem - 1;
                int end = firstVisibleItem - 10;
                for (int i = start; i >= end; i--) {
                    // Walking upward, reaching a header ends the loop. For example, with 1 header,
                    // first 3 and 20 items, only positions 2 and 1 load.
                    if (i < headerCount) {
                        break;
                    }
                    if (i >= getCount() + headerCount) {
                        continue;
                    }
                    ListItem item = (ListItem) view.getItemAtPosition(i);

                    // Loads the message into the cache of its account, passing the folder and
                    // sender along.
                    app.attachment2.MailContentCache.getInstance(item.getAccountId()).loadContent(item.getMsgId(), true, item.getFolderId(), item.getMessage().getFrom());

                }

                start = last + 1;
                end = last + 10;
                for (int i = start; i <= end; i++) {
                    // Walking downward, the first position past the items plus headers ends the
                    // loop, so footers are never read. In the example above, positions 8 to 17
                    // load.
                    if (i >= getCount() + headerCount) {
                        break;
                    }
                    if (i < headerCount) {
                        continue;
                    }
                    ListItem item = (ListItem) view.getItemAtPosition(i);
                    app.attachment2.MailContentCache.getInstance(item.getAccountId()).loadContent(item.getMsgId(), true, item.getFolderId(), item.getMessage().getFrom());
                }

            }
            lastFirstVisible = firstVisibleItem;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch-scroll and fling set the flag. Idle clears it and redraws so that rows are bound
        // again with scrolling off.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                scrolling = true;
                break;
            default:
                scrolling = false;
                notifyDataSetChanged();
                break;

        }

    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setItems(Collection<? extends ListItem> items) {
        clear();
        addAll(items);
        sort(new ItemComparator(this));
        // Keeps only selected items that are still in the new collection, matched by set
        // membership. Listeners are notified whenever the old selection was non-empty, even if
        // nothing was dropped.
        if (!selectedItems.isEmpty()) {
            Set<ListItem> included = new HashSet<ListItem>();
            for (ListItem item : items) {
                if (selectedItems.contains(item)) {
                    included.add(item);
                }
            }
            selectedItems.clear();
            selectedItems.addAll(included);
            notifyListeners(getSelectedItems());
        }
    }

    public void addListener(SelectionListener listener) {
        if (null != listener) {
            listeners.add(listener);
        }
    }

    public void notifyListeners(Set<ListItem> items) {
        // Iterates over a copy, so a listener that adds a listener during its callback does not
        // disturb the loop.
        List<SelectionListener> temp = new ArrayList<SelectionListener>(listeners);
        for (SelectionListener listener : temp) {
            listener.onSelectionChanged(items);
        }
    }

    public abstract void rebindMessage(long accountId, String msgId);
    public abstract void rebindAttachment(long accountId, String msgId, int attachmentIndex);
    public abstract void rebindHeader(long accountId, String msgId);
}
