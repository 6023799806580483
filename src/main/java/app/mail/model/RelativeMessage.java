package app.mail.model;

/**
 * <p>实体对应为一份邮件摘要，附带与此邮件相关的动作类型（新邮件、回复或转发）及加载方式<p>
 */
public final class RelativeMessage extends AbstractMessage {

	
	/** 新邮件，回复，或转发 */
	private final MailRelativeType relativeType;
	
	/** 加载方式，为空时为Original */
	private final LoadMode originalType;
	
	/**
	 * 构造方法
	 * @param rowId 此实例在本地数据库中的行id
	 * @param uid 此实例在服务器中的uid
	 * @param msgId 此实例在服务器中的消息id
	 * @param read 此消息是否已读
	 * @param starred 此消息是否有星
	 * @param header 此条消息头部
	 * @param relativeType 新邮件，回复，或转发
	 * @param originalType 加载方式，为空时为Original
	 */
	public RelativeMessage(long rowId, long uid, String msgId, boolean read, boolean starred, MessageHeader header, MailRelativeType relativeType, LoadMode originalType) {
		super(rowId, uid, msgId, read, starred, header);
		
		// 邮件类型
		if(relativeType == null) {
		    // The relative type is required, so construction fails without it.
		    throw new IllegalArgumentException("mailRelativeType is null!");
		}
		this.relativeType = relativeType;
		
		// 为空置为原始类型
		if(originalType == null) {
		    // A null load mode defaults to LoadMode.Original, so getOriginalType() never returns
		    // null.
		    this.originalType = LoadMode.Original;
		} else {
		    this.originalType = originalType;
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
	public LoadMode getOriginalType() {
	    return originalType;
	}
}
