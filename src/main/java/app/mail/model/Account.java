package app.mail.model;

import android.text.TextUtils;

import com.syvafen.mail.util.ValidatorUtils;

/**
 * <p>表征一个账户, 注意此类对象是不可变的
 * <p>创建一个合适的账户对象，以下条件要满足 <p>
 * <p> (1) email地址头部非空，是必须的;   <p>
 * <p> (2) email地址后缀非空，是必须的;   <p>
 * <p> (3) 接收邮件的ServerType非空；发送邮件ServerType非空<p>
 * <p> (4) 接收邮件的ServerAddr非空;发送邮件的ServerAddr非空；<p>
 * <p> (5) 接收邮件的ServerPort有效；发送邮件的ServerPort有效<p>
 * <p> (6) 接收邮件ServerLoginName有效，发送邮件ServerLoginName有效 <p>
 * <p> (7) 接收邮件OAuthType直接拷贝；发送邮件OAuthType直接拷贝 <p>
 * <p> (8) 接收邮件不用Oauth时，接收邮件有效password;接收邮件使用Oauth时，接收邮件有效OAuthLoginAccessToken <p>
 * <p> (9) 发送邮件不用Oauth时，发送邮件有效password;发送邮件使用Oauth时，发送邮件有效OAuthLoginAccessToken <p>
 * @see OAuthType
 */
public final class Account {
	/** 账户id*/
	private final long accountId;
	
	/** @名称左边分，例如：user@example.com，是user.头部不能为空 */
	private final String emailAddrHeader;
	
	/** @后面部分，例如:user@example.com，后缀不能为空 */
	private final String emailAddrTail;
	
	/** 显示名称; 或许没有填，默认使用emailAddrHeader  */
	private final String displayName;
	
	/** 签名，发邮件时使用，或许为空*/
	private final String signature;
	
	/** 新邮件通知的铃声Uri，或许为空(默认铃声)*/
	private final String notificationSoundUri;
	
	/** 是否受应用锁密码保护*/
	private final boolean passwordEnabled;
	
	/** 新邮件通知是否响铃*/
	private final boolean soundEnabled;
	
	/** 新邮件通知是否振动*/
	private final boolean vibrateEnabled;
	
	/** 账户创建时间*/
	private final long createTime;
	
	/** 发邮件时密送给自己的地址，可以为空*/
	private final String bccAddress;
	
	/** 接收邮件使用何种Oauth登录方式，不使用OAuth登录方式时为空 */
	private final OAuthType receiveOAuthType;
	
	/** 接收邮件的服务器种类 */
	private final ReceiveServerType receiveServerType;
	
	/** 接收邮件的服务器地址 */
	private final String receiveServerAddr;
	
	/** 接收邮件的服务器端口 */
	private final int receiveServerPort;
	
	/** 接收邮件服务器的登录名 */
	private final String receiveServerLoginName;
	
	/** 接收邮件是否使用安全登录 */
	private final boolean receiveSecure;
	
	/** 当不使用OAuth登录方式，接收邮件的登录密码 */
	private final String receivePassword;
	
	/** 当使用OAuth登录方式，接收邮件登录需要的登录OAuth token */
	private final String receiveOAuthAccessToken;
	
	/** 与登录OAuth token对应的刷新OAuth token */
	private final String receiveOAuthRefreshToken;
	
	/** 发送邮件使用何种Oauth登录方式，不使用OAuth登录方式时为空 */
	private final OAuthType sendOAuthType;
	
	/** 发送邮件的服务器种类 */
	private final SendServerType sendServerType;
	
	/** 发送邮件的服务器地址 */
	private final String sendServerAddr;
	
	/** 发送邮件的服务器端口 */
	private final int sendServerPort;
	
	/** 发送邮件服务器的登录名 */
	private final String sendServerLoginName;
	
	/** 发送邮件是否使用安全登录 */
	private final boolean sendSecure;
	
	/** 不使用OAuth登录方式，发送邮件的登录密码 */
	private final String sendPassword;
	
	/** 使用OAuth登录方式，发送邮件登录需要的登录OAuth token */
	private final String sendOAuthAccessToken;
	
	/** 与登录OAuth token对应的刷新OAuth token */
	private final String sendOAuthRefreshToken;
	
	/**
	 * 使用Mutable对象创建一个账户对象
	 * @param accountId 账户id
	 * @param createTime 账户创建时间
	 * @param account 可变的账户对象
	 */
	public Account(long accountId, MutableAccount account, long createTime) {
		// Copies every field from the mutable account except createTime, which MutableAccount
		// does not carry. The target constructor validates, so an incomplete account throws
		// IllegalArgumentException; MutableAccount.isComplete() checks the same rules beforehand.
		this(accountId, account.emailAddrHeader, account.emailAddrTail, account.displayName, 
				account.signature, account.notificationSoundUri, account.passwordEnabled, account.soundEnabled, 
				account.vibrateEnabled, createTime, account.bccAddress, account.receiveOAuthType, account.receiveServerType, 
				account.receiveServerAddr, account.receiveServerPort, account.receiveServerLoginName, 
				account.receiveSecure, account.receivePassword, account.receiveOAuthAccessToken, 
				account.receiveOAuthRefreshToken,  account.sendOAuthType, account.sendServerType, account.sendServerAddr, 
				account.sendServerPort, account.sendServerLoginName, account.sendSecure, 
				account.sendPassword, account.sendOAuthAccessToken, account.sendOAuthRefreshToken);
	}
	
	/**
	 * 构造方法
	 * @param createTime 账户创建时间
	 */
	public Account(long accountId, String emailAddrHeader, String emailAddrTail, String displayName,
			String signature, String notificationSoundUri, boolean passwordEnabled, boolean soundEnabled, boolean vibrateEnabled, 
			long createTime, String bccAddress, OAuthType receiveOAuthType, ReceiveServerType receiveServerType, String receiveServerAddr, 
			int receiveServerPort, String receiveServerLoginName, boolean receiveSecure, 
			String receivePassword, String receiveOAuthAccessToken, String receiveOAuthRefreshToken, 
			OAuthType sendOAuthType, SendServerType sendServerType, String sendServerAddr, 
			int sendServerPort, String sendServerLoginName, boolean sendSecure, 
			String sendPassword, String sendOAuthAccessToken, String sendOAuthRefreshToken) {
		// (1) accountId 直接拷贝
		this.accountId = accountId;
		
		// (2) emailAddrHeader 必须非空
		if(TextUtils.isEmpty(emailAddrHeader)) {
			// TextUtils.isEmpty treats null and "" alike, so both are rejected here and in the
			// later checks.
			throw new IllegalArgumentException("emailAddrHeader is empty!");
		}
		this.emailAddrHeader = emailAddrHeader;
		
		// (3) emailAddrTail须不为空
		if(TextUtils.isEmpty(emailAddrTail)) {
			throw new IllegalArgumentException("emailAddrTail is empty!");
		}
		this.emailAddrTail = emailAddrTail;
		
		// (4) displayName为空，设置为emailAddrHeader，防止为空的现象产生
		if(TextUtils.isEmpty(displayName)) {
		    // Falls back to the header alone, not header@tail: header "user" with tail
		    // "example.com" gives "user".
		    this.displayName = emailAddrHeader;
		} else {
		    this.displayName = displayName;
		}
		
		// (5) 签名，铃声可以为null，为null是统一置为"";
		if(signature == null) {
		    // null becomes "", so getSignature() and getNotificationSoundUri() never return null. An empty
		    // string is kept as is.
		    this.signature = "";
		} else {
		    this.signature = signature;
		}
		if(notificationSoundUri == null) {
		    this.notificationSoundUri = "";
		} else {
		    this.notificationSoundUri = notificationSoundUri;
		}
		
		// (6) passwordEnabled 直接拷贝
		this.passwordEnabled = passwordEnabled;
		
		// (7) soundEnabled 直接拷贝
		this.soundEnabled = soundEnabled;
		
		// (8) vibrateEnabled 直接拷贝
		this.vibrateEnabled = vibrateEnabled;
		
		// (9) createTime，小于0时置为0
		this.createTime = (createTime < 0) ? 0 : createTime;
		
		// (10) 密送地址可为null，为null的话，置为""
		if(bccAddress == null) {
			// null becomes "", so getBccAddress() never returns null. The address format is not
			// checked here.
			this.bccAddress = "";
		} else {
			this.bccAddress = bccAddress;
		}
		
		// (11) 使用oauth登录方式，可能为null   直接拷贝
		this.receiveOAuthType = receiveOAuthType;
		
		// (12) 接收邮件的服务器种类
		if(receiveServerType != null) {
			this.receiveServerType = receiveServerType;
		} else {
			// The server type, address, port and login name checks are mandatory for both
			// receiving and sending. The first failure throws, and no object is built.
			throw new IllegalArgumentException("receiveServerType is null!");
		}
		
		// (13) 接收邮件的服务器地址
		if(!TextUtils.isEmpty(receiveServerAddr)) {
			this.receiveServerAddr = receiveServerAddr;
		} else {
			throw new IllegalArgumentException("receiveServerAddr is empty!");
		}
		
		// (14) 接收邮件的服务器端口
		if(ValidatorUtils.isValidPort(receiveServerPort)) {
			// Which ports count as valid is decided by ValidatorUtils.isValidPort.
			this.receiveServerPort = receiveServerPort;
		} else {
			throw new IllegalArgumentException("receiveServerPort is less than zero!");
		}
		
		// (15) 接收邮件的服务器的登录名
		if(!TextUtils.isEmpty(receiveServerLoginName)) {
			this.receiveServerLoginName = receiveServerLoginName;
		} else {
			throw new IllegalArgumentException("receiveServerLoginName is emtpy!");
		}
		
		// (16) 接收邮件的服务器的是否安全登录
		this.receiveSecure = receiveSecure;
		// The credentials required depend on the OAuth type. With OAuth, both tokens are required
		// and the password is stored as "". Without it, the password is required and both tokens
		// are stored as "". The unused credentials are therefore never null.
		if(this.receiveOAuthType != null) {
			this.receivePassword = "";
			// 使用oauth登录方式，有效的接收oauth登录accessToken
			if(!TextUtils.isEmpty(receiveOAuthAccessToken)) {
				this.receiveOAuthAccessToken = receiveOAuthAccessToken;
			} else {
				throw new IllegalArgumentException("receiveServerLoginOAuthAccessToken is empty!");
			}
			// 使用oauth登录方式，有效的接收oauth登录的RefreshToken
			if(!TextUtils.isEmpty(receiveOAuthRefreshToken)) {
				this.receiveOAuthRefreshToken = receiveOAuthRefreshToken;
			} else {
				throw new IllegalArgumentException("receiveServerLoginOAuthRefreshToken is emtpy!");
			}
		} else {
			// 不使用oauth登录方式，有效的接收登录password
			if(!TextUtils.isEmpty(receivePassword)) {
				this.receivePassword = receivePassword;
			} else {
				throw new IllegalArgumentException("receiveServerLoginNonOAuthPassword is empty!");
			}
			// 不使用oauth登录方式，接收登OAuth登录AccessToken & RefreshToken为""
			this.receiveOAuthAccessToken = "";
			this.receiveOAuthRefreshToken = "";
		}
		
		// (17) 使用oauth登录方式，可能为null   直接拷贝
		this.sendOAuthType = sendOAuthType;
		
		// (18) 发送邮件的服务器种类
		if(sendServerType != null) {
			this.sendServerType = sendServerType;
		} else {
			throw new IllegalArgumentException("sendServerType is null!");
		}
		
		// (19) 发送邮件的服务器地址
		if(!TextUtils.isEmpty(sendServerAddr)) {
			this.sendServerAddr = sendServerAddr;
		} else {
			throw new IllegalArgumentException("sendServerAddr is emtpy!");
		}
		
		// (20) 发送邮件的服务器端口
		if(ValidatorUtils.isValidPort(sendServerPort)) {
			this.sendServerPort = sendServerPort;
		} else {
			throw new IllegalArgumentException("sendServerPort is less than zero!");
		}
		
		// (21) 发送邮件的服务器的登录名
		if(!TextUtils.isEmpty(sendServerLoginName)) {
			this.sendServerLoginName = sendServerLoginName;
		} else {
			throw new IllegalArgumentException("sendServerLoginName is empty!");
		}
		
		// (22) 发送邮件的服务器的是否安全登录
		this.sendSecure = sendSecure;
		// Applies the same credential rule as for receiving, but independently, so receiving and
		// sending may use different login methods.
		if(this.sendOAuthType != null) {
			this.sendPassword = "";
			// 使用oauth登录方式，有效的发送oauth登录accessToken
			if(!TextUtils.isEmpty(sendOAuthAccessToken)) {
				this.sendOAuthAccessToken = sendOAuthAccessToken;
			} else {
				throw new IllegalArgumentException("sendServerLoginOAuthAccessToken is emtpy!");
			}
			// 使用oauth登录方式，有效的发送oauth登录RefreshToken
			if(!TextUtils.isEmpty(sendOAuthRefreshToken)) {
				this.sendOAuthRefreshToken = sendOAuthRefreshToken;
			} else {
				throw new IllegalArgumentException("sendServerLoginOAuthRefreshToken is emtpy!");
			}
		} else {
			// 不使用oauth登录方式，有效的发送登录password
			if(!TextUtils.isEmpty(sendPassword)) {
				this.sendPassword = sendPassword;
			} else {
				throw new IllegalArgumentException("sendServerLoginNonOAuthPassword is empty!");
			}
			// 不使用oauth登录方式，发送登OAuth登录AccessToken & RefreshToken为""
			this.sendOAuthAccessToken = "";
			this.sendOAuthRefreshToken = "";
		}
	}

	/**
	 * 取账户id
	 * @return 账户id
	 */
	public long getAccountId() {
		return accountId;
	}
	
	/**
	 * 取email地址@左边部分
	 * @return email地址@左边部分
	 */
	public String getEmailAddrHeader() {
		return emailAddrHeader;
	}
	
	/**
	 * 取email地址@后面部分
	 * @return email地址@后面部分
	 */
	public String getEmailAddrTail() {
		return emailAddrTail;
	}
	
	/**
	 * 取用户定制的显示名称
	 */
	public String getDisplayName() {
	    // Never empty; falls back to the header when no name was given.
	    return displayName;
	}
	
	/**
	 * 取与账户相关的用户签名
	 * @return 与账户相关的用户签名
	 */
	public String getSignature() {
		return signature;
	}
	
	/**
	 * 取新邮件通知的铃声Uri
	 * @return 新邮件通知的铃声Uri，""表示默认铃声
	 */
	public String getNotificationSoundUri() {
		return notificationSoundUri;
	}
	
	/**
	 * 此账户是否受应用锁密码保护
	 * @return 此账户是否受应用锁密码保护
	 */
	public boolean isPasswordEnabled() {
		return passwordEnabled;
	}
	
	/**
	 * 此账号新邮件通知是否响铃
	 * @return 此账号新邮件通知是否响铃
	 */
	public boolean isSoundEnabled() {
		return soundEnabled;
	}
	
	/**
	 * 此账号新邮件通知是否振动
	 * @return 此账号新邮件通知是否振动
	 */
	public boolean isVibrateEnabled() {
		return vibrateEnabled;
	}
	
	/**
	 * 账户创建时间
	 * @return 账户创建时间
	 */
	public long getCreateTime() {
		// Never negative, because a negative value passed in is stored as 0.
		return createTime;
	}
	
	/**
	 * 取发邮件时密送给自己的地址
	 * @return 发邮件时密送给自己的地址，""表示不密送
	 */
	public String getBccAddress() {
		return bccAddress;
	}
	
	/**
	 * 取接收邮件使用OAuth登录的类型，当不使用OAuth登录方式，返回null
	 * @return 取接收邮件使用OAuth登录的类型，当不使用OAuth登录方式，返回null
	 */
	public OAuthType getReceiveOAuthType() {
		return receiveOAuthType;
	}
	
	/**
	 * 接收邮件的服务器类型
	 * @return 接收邮件的服务器类型
	 */
	public ReceiveServerType getReceiveServerType() {
		return receiveServerType;
	}

	/**
	 * 接收邮件的服务器地址
	 * @return 接收邮件的服务器地址
	 */
	public String getReceiveServerAddr() {
		return receiveServerAddr;
	}

	/**
	 * 取与接收邮件的服务器连接的端口值
	 * @return 取与接收邮件的服务器连接的端口值
	 */
	public int getReceiveServerPort() {
		return receiveServerPort;
	}

	/**
	 * 取登录接收邮件的服务器使用的用户名
	 * @return 取登录接收邮件的服务器使用的用户名
	 */
	public String getReceiveServerLoginName() {
		return receiveServerLoginName;
	}

	/**
	 * @return 接收邮件是否使用安全登录
	 */
	public boolean isReceiveSecure() {
		return receiveSecure;
	}

	/**
	 * 当不使用OAuth登录方式，接收邮件的登录密码
	 * @return 当不使用OAuth登录方式，接收邮件的登录密码
	 */
	public String getReceivePassword() {
		// An empty string when receiving uses OAuth.
		return receivePassword;
	}
	
	/**
	 * 当使用OAuth登录方式，接收邮件登录需要的登录OAuth token
	 * @return 当使用OAuth登录方式，接收邮件登录需要的登录OAuth token
	 */
	public String getReceiveOAuthAccessToken() {
		// An empty string when receiving does not use OAuth.
		return receiveOAuthAccessToken;
	}

	/**
	 * 取与登录OAuth token对应的刷新OAuth token
	 * @return 与登录OAuth token对应的刷新OAuth token
	 */
	public String getReceiveOAuthRefreshToken() {
		return receiveOAuthRefreshToken;
	}
	
	/**
	 * 取发送邮件使用OAuth登录的类型
	 * @return 取发送邮件使用OAuth登录的类型
	 */
	public OAuthType getSendOAuthType() {
		return sendOAuthType;
	}

	/**
	 * 发送邮件的服务器类型
	 * @return 发送邮件的服务器类型
	 */
	public SendServerType getSendServerType() {
		return sendServerType;
	}
	
	/**
	 * 发送邮件的服务器地址
	 * @return 发送邮件的服务器地址
	 */
	public String getSendServerAddr() {
		return sendServerAddr;
	}

	/**
	 * 取与发送邮件的服务器连接的端口值
	 * @return 取与发送邮件的服务器连接的端口值
	 */
	public int getSendServerPort() {
		return sendServerPort;
	}

	/**
	 * 取登录发送邮件的服务器使用的用户名
	 * @return 取登录发送邮件的服务器使用的用户名
	 */
	public String getSendServerLoginName() {
		return sendServerLoginName;
	}

	/**
	 * @return 发送邮件是否使用安全登录
	 */
	public boolean isSendSecure() {
		return sendSecure;
	}

	/**
	 * 当不使用OAuth登录方式，发送邮件的登录密码
	 * @return 当不使用OAuth登录方式，发送邮件的登录密码
	 */
	public String getSendPassword() {
		// An empty string when sending uses OAuth.
		return sendPassword;
	}

	/**
	 * 当使用OAuth登录方式，发送邮件登录需要的登录OAuth token
	 * @return 当使用OAuth登录方式，发送邮件登录需要的登录OAuth token
	 */
	public String getSendOAuthAccessToken() {
		// An empty string when sending does not use OAuth.
		return sendOAuthAccessToken;
	}

	/**
	 * 取与登录OAuth token对应的刷新OAuth token
	 * @return 与登录OAuth token对应的刷新OAuth token
	 */
	public String getSendOAuthRefreshToken() {
		return sendOAuthRefreshToken;
	}
	
	/**
	 * Equality rests on accountId alone, so two accounts with the same id but different settings
	 * are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return this == obj ? true : ((obj != null) && (obj instanceof Account))
			 ? ((Account)obj).accountId == accountId : false;
	}
	
	@Override
	public int hashCode() {
		// Hashes only accountId, which keeps it consistent with equals.
		return Long.valueOf(accountId).hashCode();
	}
}
