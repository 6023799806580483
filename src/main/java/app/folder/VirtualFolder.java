package app.folder;

import com.syvafen.mail.fragmentview.BatchOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Merges one kind of folder across accounts. Every call asks getChildren2 for a freshly built
 * child list.
 */
public abstract class VirtualFolder extends MailFolder {

    protected VirtualFolder(long folderId, long accountId, FolderType type) {
        super(folderId, accountId, type);
    }

    @Override
    public List<MessageItem> getChildren() {
        List<MessageItem> res = new ArrayList<MessageItem>();
        for (MailFolder folder : getChildren2()) {
            res.addAll(folder.getChildren());
        }
        return res;
    }

    @Override
    public List<ThreadItem> getChildFolders() {
        List<ThreadItem> res = new ArrayList<ThreadItem>();
        for (MailFolder folder : getChildren2()) {
            res.addAll(folder.getChildFolders());
        }
        return res;
    }

    @Override
    public List<? extends ListItem> filter(List<? extends ListItem> items, BatchOperation op) {
        List<ListItem> res = new ArrayList<ListItem>();
        Map<Long, List<ListItem>> map = new HashMap<Long, List<ListItem>>();
        for (ListItem i : items) {
            List<ListItem> t = map.get(i.getAccountId());
            if (t == null) {
                t = new ArrayList<ListItem>();
                map.put(i.getAccountId(), t);
            }
            t.add(i);
        }

        for (MailFolder f : getChildren2()) {
            List<ListItem> m = map.get(f.getAccountId());
            if (m != null) {
                res.addAll(f.filter(m, op));
            }
        }
        return res;
    }

    @Override
    public int getUnreadCount() {
        // The count is 0 when there are no children.
        int count = 0;
        for (MailFolder folder : getChildren2()) {
            count += folder.getUnreadCount();
        }
        return count;
    }

    @Override
    public void onResume() {
        for (MailFolder folder : getChildren2()) {
            folder.onResume();
        }
    }

    @Override
    public void onPause() {
        for (MailFolder folder : getChildren2()) {
            folder.onPause();
        }
    }

    @Override
    public void onDestroy() {
        for (MailFolder folder : getChildren2()) {
            folder.onDestroy();
        }
    }

    @Override
    public boolean isEmpty() {
        // True if any child is empty, false when there are no children.
        for (MailFolder folder : getChildren2()) {
            if (folder.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    protected abstract List<MailFolder> getChildren2();
}
