package app.mail.model;

/**
 * 表示邮件相关动作的类型描述
 */
public enum MailRelativeType {
    /** 新邮件*/
	NEW_MAIL(1),
	
	/** 回复*/
	REPLY_MAIL(2),
	
	/** 转发*/
	FORWARD_MAIL(3);
	
	/** 类型值*/
	private final int value;
	
	/**
	 * 枚举的构造方法
	 * @param value 类型值
	 */
	private MailRelativeType(int value) {
		// These numbers are what fromValue maps back, so keep both in step when adding a constant.
		this.value = value;
	}
	
	/**
	 * 由类型值转换为对应的枚举对象
	 * @param value 类型值
	 * @return 对应的枚举对象
	 */
	public static MailRelativeType fromValue(int value) {
	    MailRelativeType type;
		switch(value) {
			case 1:
			    type = NEW_MAIL;
				break;
			case 2:
                type = REPLY_MAIL;
				break;
			case 3:
                type = FORWARD_MAIL;
				break;
			default:
				// Any other value, such as 0 or 4, throws instead of returning null.
				throw new IllegalArgumentException("Wrong type id for MailRelativeType");
		}
		return type;
	}
	
	/**
	 * 取枚举对象的类型值
	 * @return 枚举对象的类型值
	 */
	public int getValue() {
		return value;
	}
}
