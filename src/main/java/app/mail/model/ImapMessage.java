package app.mail.model;

/**
 * <p>实体对应为一份IMAP邮件摘要，
 * 在通用消息信息之外附带本地id与IMAP uid
 */
public final class ImapMessage extends AbstractMessage {

    /** 与uid对应的本地id*/
    private final long localId;
    
    /** 与本地id对应的远程ImapUid，未知时为-1 */
    private final long imapUid;
    
    /**
     * 构造方法
     * @param rowId 此实例在本地数据库中的行id
     * @param uid 此实例在服务器中的uid
     * @param msgId 此实例在服务器中的消息id
     * @param read 此消息是否已读
     * @param starred 此消息是否有星
     * @param header 此条消息头部
     * @param localId 与uid对应的本地id
     * @param imapUid 远程ImapUid，未知时为-1
     */
    public ImapMessage(long rowId, long uid, String msgId, boolean read, boolean starred, MessageHeader header, long localId, long imapUid) {
    	super(rowId, uid, msgId, read, starred, header);
    	this.localId = localId;
    	
    	// 验证imapUid,有效的或“unknown”值(-1)
    	if(imapUid < 0 && imapUid != -1L) {
    	    // -1 is the only negative value accepted; 0 and any positive value pass.
    	    throw new IllegalArgumentException("imapUid is less than zero and not equal UNKNOWN_UID!");
    	}
    	this.imapUid = imapUid;
    }
    
    public ImapMessage(long rowId, long uid, ImapMessageKey key, MessageHeader header, long localId) {
        // Takes msgId, read, starred and imapUid from the key. The key's title is its msgId, and
        // its uid was already checked by the same rule.
        this(rowId, uid, key.getTitle(), key.isRead(), key.isStarred(), header, localId, key.getImapUid());
    }
    
    /**
     * @return localId 与uid对应的本地id
     */
    public long getLocalId() {
        return localId;
    }
    
    /**
     * @return 与本地id对应的远程ImapUid
     */
    public long getImapUid() {
        return imapUid;
    }
}
