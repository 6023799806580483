/*
 * Gives each receive protocol a fixed numeric id, POP3 1 and IMAP 2; fromTypeId maps an id back
 * and throws IllegalArgumentException for any other value, unlike FolderType's fallback.
 */
package app.mail.model;

/**
 * This enum defines unique IDs for different mail receive types.
 */
public enum ReceiveServerType {
    POP3(1),
    IMAP(2);

    public static ReceiveServerType fromTypeId(int typeId) {
        switch (typeId) {
            case 1:
                return POP3;
            case 2:
                return IMAP;
            default:
                throw new IllegalArgumentException("Wrong type id for ReceiveServerType");
        }
    }

    private final int typeId;

    private ReceiveServerType(int typeId) { this.typeId = typeId; }

    public int getTypeId() { return typeId; }
}
