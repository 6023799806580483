/*
 * Pairs a name with one mail folder.
 */
package account;

import app.mail.model.MailFolder;

final class FolderPair {
    String name;

    MailFolder folder;
}
