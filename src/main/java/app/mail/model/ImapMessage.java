package app.mail.model;

/**
 * <p>实体对应为一份IMAP邮件摘要，
 * 在通用消息信息之外附带本地文件夹id与IMAP uid
 */
public final class ImapMessage extends AbstractMessage {

    /** 邮件所在文件夹的本地行id */
    private final long localFolderId;
    
    /** 远程ImapUid，未知时为-1 */
    private final long imapUid;
    
    /**
     * 构造方法
     * @param accountId 所属账户id
     * @param folderId 所在文件夹的本地行id
     * @param msgId 此实例在服务器中的消息id
     * @param unread 此消息是否未读
     * @param flagged 此消息是否有星
     * @param header 此条消息头部
     * @param localFolderId 邮件所在文件夹的本地行id
     * @param imapUid 远程ImapUid，未知时为-1
     */
    public ImapMessage(long accountId, long folderId, String msgId, boolean unread, boolean flagged, MessageHeader header, long localFolderId, long imapUid) {
    	super(accountId, folderId, msgId, unread, flagged, header);
    	this.localFolderId = localFolderId;
    	
    	// 验证imapUid,有效的或“unknown”值(-1)
    	if(imapUid < 0 && imapUid != -1L) {
    	    // -1 is the only negative value accepted; 0 and any positive value pass.
    	    throw new IllegalArgumentException("imapUid is less than zero and not equal UNKNOWN_UID!");
    	}
    	this.imapUid = imapUid;
    }
    
    public ImapMessage(long accountId, long folderId, ImapMessageKey key, MessageHeader header, long localFolderId) {
        // Takes msgId, unread, starred and imapUid from the key. The key's title is its msgId, and
        // its uid was already checked by the same rule.
        this(accountId, folderId, key.getTitle(), key.isUnread(), key.isStarred(), header, localFolderId, key.getImapUid());
    }
    
    /**
     * @return 邮件所在文件夹的本地行id
     */
    public long getLocalFolderId() {
        return localFolderId;
    }
    
    /**
     * @return 远程ImapUid，未知时为-1
     */
    public long getImapUid() {
        return imapUid;
    }
}
