/*
 * Immutable key for one IMAP message: its uid, its server message id exposed through getTitle(),
 * and unread and starred flags. The constructor rejects bad uids and empty ids, so every instance
 * holds a usable msgId.
 */
package app.mail.model;

import android.text.TextUtils;

/**
 * <p>在imap中，实体对应为一份邮件摘要key，包含imapUid、msgId以及未读、有星标志
 */
public final class ImapMessageKey implements Titled {
    
    /** 与服务器关联的uid，用来在邮件文件夹下识别邮件，未知时为-1 */
    private final long imapUid;
    
    /** 服务器消息id*/
    private final String msgId;
    
    /** 是否未读*/
    private final boolean unread;
    
    /** 是否有星*/
    private final boolean starred;
    
    /**
     * 
     * @param imapUid 与服务器关联的uid，未知时为-1
     * @param msgId 服务器消息id，不能为空
     * @param unread 是否未读
     * @param starred 是否有星
     */
    public ImapMessageKey(long imapUid, String msgId, boolean unread, boolean starred) {
        // 验证imapUid,有效的或“unknown”值(-1)
        if(imapUid < 0 && imapUid != -1L) {
            // Among negatives only -1 is accepted: -1, 0 and 42 pass, while -2 throws.
            throw new IllegalArgumentException("imapUid is less than zero or not equal UNKNOWN_UID!");
        }
        this.imapUid = imapUid;
        
        // 服务器邮件msgId，不能为空
        if(TextUtils.isEmpty(msgId)) {
            // Null and "" both fail, since TextUtils.isEmpty covers both.
            throw new IllegalArgumentException("msgId is empty!");
        }
        this.msgId = msgId;
        
        // 是否未读
        this.unread = unread;
        
        // 是否有星
        this.starred = starred;
    }
    
    /**
     * @return 与服务器关联的uid;未知时为-1
     */
    public long getImapUid() {
        return imapUid;
    }

    /**
     * @return 服务器消息id
     */
    @Override
    public String getTitle() {
        // ImapMessage's key-based constructor uses this value as the message's msgId.
        return msgId;
    }

    /**
     * @return 是否未读
     */
    public boolean isUnread() {
        return unread;
    }
    
    /**
     * @return 是否有星
     */
    public boolean isStarred() {
        return starred;
    }
}
