/*
 * Lists folder kinds with fixed numeric ids: 1 to 6 for the special folders and -1 for NORMAL.
 * fromTypeId maps an id back to a kind. getLocalizedName reads a display string through the
 * application instance and returns null for NORMAL; MailFolder.getName takes that null as the cue
 * to show the server name.
 */
package app.mail.model;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;

public enum FolderType {
    INBOX(1),
    SENT(2),
    DRAFT(3),
    TRASH(4),
    SPAM(5),
    ARCHIVE(6),
    NORMAL(-1);

    public static FolderType fromTypeId(int typeId) {
        switch (typeId) {
            case 1: return INBOX;
            case 2: return SENT;
            case 3: return DRAFT;
            case 4: return TRASH;
            case 5: return SPAM;
            case 6: return ARCHIVE;
            // Unknown ids fall back to NORMAL instead of throwing; e.g. 0 and 7 both give NORMAL.
            default: return NORMAL;
        }
    }

    private final int typeId;

    private FolderType(int typeId) { this.typeId = typeId; }

    public String getLocalizedName() {
        switch (typeId) {
            case 1: return LightMailApplication.getInstance().getString(R.string.special_folder_name_inbox);
            case 2: return LightMailApplication.getInstance().getString(R.string.special_folder_name_sent);
            case 3: return LightMailApplication.getInstance().getString(R.string.special_folder_name_drafts);
            case 4: return LightMailApplication.getInstance().getString(R.string.special_folder_name_trash);
            case 5: return LightMailApplication.getInstance().getString(R.string.special_folder_name_spam);
            case 6: return LightMailApplication.getInstance().getString(R.string.special_folder_name_archive);
            default: return null;
        }
    }

    public int getTypeId() { return typeId; }
}
