package app.mail.model;

/**
 * 表征一个OAuth类型
 */
public enum OAuthType {
    /** google 提供的 OAuth*/
	GMAIL(1);
	
	/** 类型值*/
	private final int value;
	
	/**
	 * 枚举的构造方法
	 * @param value 类型值
	 */
	private OAuthType(int value) {
		this.value = value;
	}
	
	/**
	 * 由类型值转换为对应的枚举对象
	 * @param value 类型值
	 * @return 对应的枚举对象
	 */
	public static OAuthType fromValue(int value) {
		OAuthType type = null;
		switch(value) {
			case 1:
			    type = GMAIL;
				break;
			default:
				// Only 1 maps to a constant. The -1 used in parcels for null must be handled by
				// the caller before calling this.
				throw new IllegalArgumentException("Wrong type id for OAuthType");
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
