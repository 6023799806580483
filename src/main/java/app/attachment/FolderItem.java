/*
 * Pairs a mail folder with a recipient node as one row value. Both references are fixed at
 * construction.
 */
package app.attachment;

import app.folder.MailFolder;
import app.folder.RecipientNode;

public class FolderItem {
    public final MailFolder folder;
    public final RecipientNode account;

    public FolderItem(MailFolder folder, RecipientNode account) {
        this.folder = folder;
        this.account = account;
    }
}
