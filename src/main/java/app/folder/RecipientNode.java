package app.folder;

import android.text.TextUtils;

import app.mail.model.MailFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One node of the folder tree. getNameList() is the path from the top, getLevel() its depth (0 at
 * the top) and getSource() the folder at that path, or null for a path that is no folder itself.
 */
public class RecipientNode {

    private final List<String> nameList;
    private final MailFolder source;

    /**
     * A top-level node with one name.
     */
    public RecipientNode(String name, MailFolder source) {
        this(Collections.singletonList(name), source);
    }

    private RecipientNode(List<String> nameList, MailFolder source) {
        this.nameList = nameList;
        this.source = source;
    }

    public MailFolder getSource() {
        return source;
    }

    public List<String> getNameList() {
        return new ArrayList<String>(nameList);
    }

    public int getLevel() {
        return nameList.size() - 1;
    }

    /**
     * Splits each folder's server name at its separator (getSeparator()) and lists the tree in
     * order, parents before children. A parent path that is no folder gets a node without source.
     */
    public static List<RecipientNode> buildRecipientTree(List<MailFolder> folders) {
        List<RecipientNode> sorted = new ArrayList<RecipientNode>();
        for (MailFolder folder : folders) {
            sorted.add(new RecipientNode(splitPath(folder), folder));
        }
        Collections.sort(sorted, new Comparator<RecipientNode>() {
            @Override
            public int compare(RecipientNode lhs, RecipientNode rhs) {
                int n = Math.min(lhs.nameList.size(), rhs.nameList.size());
                for (int i = 0; i < n; i++) {
                    int c = lhs.nameList.get(i).compareToIgnoreCase(rhs.nameList.get(i));
                    if (c != 0) {
                        return c;
                    }
                }
                return lhs.nameList.size() - rhs.nameList.size();
            }
        });
        List<RecipientNode> res = new ArrayList<RecipientNode>();
        Set<List<String>> listed = new HashSet<List<String>>();
        for (RecipientNode node : sorted) {
            for (int i = 1; i < node.nameList.size(); i++) {
                List<String> parent = new ArrayList<String>(node.nameList.subList(0, i));
                if (listed.add(parent)) {
                    res.add(new RecipientNode(parent, null));
                }
            }
            if (listed.add(node.nameList)) {
                res.add(node);
            }
        }
        return res;
    }

    private static List<String> splitPath(MailFolder folder) {
        String name = folder.getServerName();
        String separator = folder.getSeparator();
        if (TextUtils.isEmpty(separator)) {
            return Collections.singletonList(name);
        }
        List<String> names = new ArrayList<String>();
        for (String part : TextUtils.split(name, java.util.regex.Pattern.quote(separator))) {
            if (!part.isEmpty()) {
                names.add(part);
            }
        }
        if (names.isEmpty()) {
            names.add(name);
        }
        return names;
    }
}
