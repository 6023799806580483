package app.folder;

import com.syvafen.mail.fragmentview.BatchOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Merges one kind of folder across accounts. Every call asks getChildFolders for a freshly built
 * child list.
 */
public abstract class VirtualFolder extends MailFolder {

    protected VirtualFolder(long folderId, long accountId, FolderType type) {
        super(folderId, accountId, type);
    }

    @Override
    public List<MessageItem> getMessages() {
        List<MessageItem> res = new ArrayList<MessageItem>();
        for (MailFolder folder : getChildFolders()) {
            res.addAll(folder.getMessages());
        }
        return res;
    }

    @Override
    public List<ThreadItem> getThreads() {
        List<ThreadItem> res = new ArrayList<ThreadItem>();
        for (MailFolder folder : getChildFolders()) {
            res.addAll(folder.getThreads());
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

        for (MailFolder f : getChildFolders()) {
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
        for (MailFolder folder : getChildFolders()) {
            count += folder.getUnreadCount();
        }
        return count;
    }

    @Override
    public void onResume() {
        for (MailFolder folder : getChildFolders()) {
            folder.onResume();
        }
    }

    @Override
    public void onPause() {
        for (MailFolder folder : getChildFolders()) {
            folder.onPause();
        }
    }

    @Override
    public void onDestroy() {
        for (MailFolder folder : getChildFolders()) {
            folder.onDestroy();
        }
    }

    @Override
    public boolean hasMore() {
        // True if any child has more, false when there are no children.
        for (MailFolder folder : getChildFolders()) {
            if (folder.hasMore()) {
                return true;
            }
        }
        return false;
    }

    protected abstract List<MailFolder> getChildFolders();
}
