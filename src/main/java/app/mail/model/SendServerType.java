/*
 * Gives SMTP, the only send protocol, the id 1; fromTypeId returns SMTP for 1 and throws
 * IllegalArgumentException for any other id.
 */
package app.mail.model;

public enum SendServerType {
    SMTP(1);

    public static SendServerType fromTypeId(int typeId) {
        switch (typeId) {
            case 1:
                return SMTP;
            default:
                throw new IllegalArgumentException("Wrong type id for ReceiveServerType");
        }
    }

    private final int typeId;

    private SendServerType(int typeId) { this.typeId = typeId; }

    public int getTypeId() { return typeId; }
}
