/*
 * Holds one IMAP server's real folder names for each standard folder role and maps a FolderType to
 * the name that server uses. The constructor fills each folder-name field, replacing any null or
 * empty argument with the matching name from DEFAULT. After construction, no folder name is empty.
 * DEFAULT is built through the same constructor with every name given, so the fallback branches
 * never read DEFAULT while it is still being created.
 */
package app.mime;

import android.text.TextUtils;

import app.mail.model.FolderType;

/**
 * Represents the folder name mapping configuration for a specific email provider.
 * Contains the actual folder names used by the IMAP server for each folder type.
 */
public class ProviderFolderConfig {

    // Default configuration with standard folder names
    static final ProviderFolderConfig DEFAULT = new ProviderFolderConfig(
        "Default",
        "INBOX",
        "Sent Messages",
        "Drafts",
        "Trash",
        "Spam",
        "Starred",
        "Archive"
    );

    /**
     * Only toString reads this; getFolderName ignores it.
     */
    private String imapServer;
    private String inboxFolder;
    private String sentFolder;
    private String draftsFolder;
    private String trashFolder;
    private String spamFolder;
    private String starredFolder;
    private String archiveFolder;

    ProviderFolderConfig(String imapServerAddress, String inbox, String sent, 
              String drafts, String trash, String spam, String starred, String archive) {
        imapServer = imapServerAddress;
        // TextUtils.isEmpty treats null and "" alike, so a null argument and an empty string both
        // fall back to the default. A name made only of spaces is not empty and is kept as given.
        if (TextUtils.isEmpty(inbox)) {
            inboxFolder = ProviderFolderConfig.DEFAULT.inboxFolder;
        } else {
            inboxFolder = inbox;
        }

        if (TextUtils.isEmpty(sent)) {
            sentFolder = ProviderFolderConfig.DEFAULT.sentFolder;
        } else {
            sentFolder = sent;
        }

        if (TextUtils.isEmpty(drafts)) {
            draftsFolder = ProviderFolderConfig.DEFAULT.draftsFolder;
        } else {
            draftsFolder = drafts;
        }

        if (TextUtils.isEmpty(trash)) {
            trashFolder = ProviderFolderConfig.DEFAULT.trashFolder;
        } else {
            trashFolder = trash;
        }

        if (TextUtils.isEmpty(spam)) {
            spamFolder = ProviderFolderConfig.DEFAULT.spamFolder;
        } else {
            spamFolder = spam;
        }

        if (TextUtils.isEmpty(starred)) {
            starredFolder = ProviderFolderConfig.DEFAULT.starredFolder;
        } else {
            starredFolder = starred;
        }

        if (TextUtils.isEmpty(archive)) {
            archiveFolder = ProviderFolderConfig.DEFAULT.archiveFolder;
        } else {
            archiveFolder = archive;
        }
    }

    /**
     * Get the actual folder name for the given folder type
     * @param folderType The standard folder type (INBOX, DRAFT, SENT, SPAM, TRASH, ARCHIVE)
     * @return The actual folder name used by the provider
     */
    public String getFolderName(FolderType folderType) {
        String folderName = null;

        // The constants call equals, so a null folderType matches no branch and reaches the
        // IllegalArgumentException below rather than a NullPointerException.
        if (FolderType.INBOX.equals(folderType)) {
            folderName = inboxFolder;
        } else if (FolderType.DRAFT.equals(folderType)) {
            folderName = draftsFolder;
        } else if (FolderType.SENT.equals(folderType)) {
            folderName =  sentFolder;
        } else if (FolderType.SPAM.equals(folderType)) {
            folderName =  spamFolder;
        } else if (FolderType.TRASH.equals(folderType)) {
            folderName =  trashFolder;
        } else if (FolderType.ARCHIVE.equals(folderType)) {
            folderName =  archiveFolder;
        } else {
            // starredFolder is stored but no branch returns it. Any FolderType other than the six
            // tested above ends up here.
            throw new IllegalArgumentException("FolderType " + folderType + " is not supported.");
        }

        return folderName;
    }

    @Override
    public String toString() {
        // The text covers the server and six folder names but not the archive name, and it ends
        // with a newline.
        return "ImapServerAddress: " + imapServer
            + " Inbox: " + inboxFolder
            + " Sent: " + sentFolder
            + " Drafts: " + draftsFolder
            + " Trash: " + trashFolder
            + " Spam: " + spamFolder + "\n"
            + "Starred: " + starredFolder + "\n";
    }
}
