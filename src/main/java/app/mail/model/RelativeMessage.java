package app.mail.model;

/**
 * <p>实体对应为一份邮件摘要，附带与此邮件相关的动作类型（新邮件、回复或转发）及加载方式<p>
 */
public final class RelativeMessage extends AbstractMessage {

	
	/** 新邮件，回复，或转发 */
	private final MailRelativeType relativeType;
	
	/** 加载方式，为空时为Original */
	private final LoadMode loadMode;
	
	/**
	 * 构造方法
	 * @param accountId 所属账户id
	 * @param folderId 所在文件夹的本地行id
	 * @param msgId 此实例在服务器中的消息id
	 * @param unread 此消息是否未读
	 * @param flagged 此消息是否有星
	 * @param header 此条消息头部
	 * @param relativeType 新邮件，回复，或转发
	 * @param loadMode 加载方式，为空时为Original
	 */
	public RelativeMessage(long accountId, long folderId, String msgId, boolean unread, boolean flagged, MessageHeader header, MailRelativeType relativeType, LoadMode loadMode) {
		super(accountId, folderId, msgId, unread, flagged, header);
		
		// 邮件类型
		if(relativeType == null) {
		    // The relative type is required, so construction fails without it.
		    throw new IllegalArgumentException("mailRelativeType is null!");
		}
		this.relativeType = relativeType;
		
		// 为空置为原始类型
		if(loadMode == null) {
		    // A null load mode defaults to LoadMode.Original, so getLoadMode() never returns
		    // null.
		    this.loadMode = LoadMode.Original;
		} else {
		    this.loadMode = loadMode;
		}
	}

	/**
	 * @return 与此邮件相关的动作类型
	 */
	public MailRelativeType getRelativeType() {
		return relativeType;
	}
	
	/**
	 * @return 加载方式
	 */
	public LoadMode getLoadMode() {
	    return loadMode;
	}
}
