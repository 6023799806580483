/*
 * Editable holder for the settings of an account being set up, with public fields that callers
 * change directly. isComplete applies the same rules the Account constructor enforces, so a
 * complete instance can be passed to Account(long, MutableAccount, long). accountId and createTime
 * are not held here; they are supplied at that point. copy gives an independent duplicate. The
 * Parcelable methods write every field in a fixed order, which the package-private Parcel
 * constructor, reached through MutableAccountCreator, reads back.
 */
package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syvafen.mail.util.ValidatorUtils;

/**
 * <p>表征一个账户创建页面要创建的账户对象，注意此类对象是可变的<p>
 * <p>
 * 创建一个合适的账户对象，具体如下: <p>
 * <p> (1) email地址头部非空，是必须的;   <p>
 * <p> (2) email地址后缀非空，是必须的;   <p>
 * <p> (3) 接收邮件的ServerType非空；发送邮件ServerType非空<p>
 * <p> (4) 接收邮件的ServerAddr非空;发送邮件的ServerAddr非空；<p>
 * <p> (5) 接收邮件的ServerPort有效；发送邮件的ServerPort有效<p>
 * <p> (6) 接收邮件ServerLoginName有效，发送邮件ServerLoginName有效 <p>
 * <p> (7) 接收邮件OAuthType直接拷贝；发送邮件OAuthType直接拷贝 <p>
 * <p> (8) 接收邮件不用Oauth时，接收邮件有效password;接收邮件使用Oauth时，接收邮件有效OAuthLoginAccessToken <p>
 * <p> (9) 发送邮件不用Oauth时，发送邮件有效password;发送邮件使用Oauth时，发送邮件有效OAuthLoginAccessToken <p>
 * 
 * @see android.os.Parcelable
 */
public final class MutableAccount implements Parcelable {
    
    /** @名称左边分，例如：user@example.com，是user.头部不能为空 */
    public String emailAddrHeader;
    
    /** @后面部分，例如:user@example.com，后缀不能为空 */
    public String emailAddrTail;
    
    /** 显示名称; 或许没有填  */
    public String displayName;
    
    /** 签名，发邮件时使用，或许为空*/
    public String signature;
    
    /** 新邮件通知的铃声Uri，或许为空(默认铃声)*/
    public String notificationSoundUri;
    
    /** 是否受应用锁密码保护*/
    public boolean passwordEnabled;
    
    /** 新邮件通知是否响铃*/
    public boolean soundEnabled;

    /** 新邮件通知是否振动*/
    public boolean vibrateEnabled;
    
    /** 发邮件时密送给自己的地址，可以为空*/
    public String bccAddress;
    
	/** 接收邮件使用何种Oauth登录方式，不使用OAuth登录方式时为空 */
    public OAuthType receiveOAuthType;
    
    /** 接收邮件的服务器种类 */
    public ReceiveServerType receiveServerType;
    
    /** 接收邮件的服务器地址 */
    public String receiveServerAddr;
    
    /** 接收邮件的服务器端口 */
    public int receiveServerPort;
    
    /** 接收邮件服务器的登录名 */
    public String receiveServerLoginName;
    
    /** 接收邮件是否使用安全登录 */
    public boolean receiveSecure;
    
    /** 当不使用OAuth登录方式，接收邮件的登录密码 */
    public String receivePassword;
    
    /** 当使用OAuth登录方式，接收邮件登录需要的登录OAuth token */
    public String receiveOAuthAccessToken;
    
    /** 与登录OAuth token对应的刷新OAuth token */
    public String receiveOAuthRefreshToken;
    
    /** 发送邮件使用何种Oauth登录方式，不使用OAuth登录方式时为空 */
    public OAuthType sendOAuthType;
    
    /** 发送邮件的服务器种类 */
    public SendServerType sendServerType;
    
    /** 发送邮件的服务器地址 */
    public String sendServerAddr;
    
    /** 发送邮件的服务器端口 */
    public int sendServerPort;
    
    /** 发送邮件服务器的登录名 */
    public String sendServerLoginName;
    
    /** 发送邮件是否使用安全登录 */
    public boolean sendSecure;
    
    /** 当不使用OAuth登录方式，发送邮件的登录密码 */
    public String sendPassword;
    
    /** 当使用OAuth登录方式，发送邮件登录需要的登录OAuth token */
    public String sendOAuthAccessToken;
    
    /** 与登录OAuth token对应的刷新OAuth token */
    public String sendOAuthRefreshToken;
    
    /**
     * 将自身实例的信息赋值给新创建的对象
     * @return 被赋值过的MutableAccount对象的一个独立实例
     */
    public MutableAccount copy() {
        // Copies field by field onto a new instance. Strings and enum constants are shared by
        // reference and primitives are copied, so reassigning a field on either object afterwards
        // leaves the other unchanged.
        MutableAccount mutableAccount = new MutableAccount();
        mutableAccount.emailAddrHeader = emailAddrHeader;
        mutableAccount.emailAddrTail = emailAddrTail;
        // Display name, signature, ringtone and BCC may be null or empty here, because Account
        // fills them in when it is built.
        mutableAccount.displayName = displayName;
        mutableAccount.signature = signature;
        mutableAccount.notificationSoundUri = notificationSoundUri;
        mutableAccount.passwordEnabled = passwordEnabled;
        mutableAccount.soundEnabled = soundEnabled;
        mutableAccount.vibrateEnabled = vibrateEnabled;
        mutableAccount.bccAddress = bccAddress;
        mutableAccount.receiveOAuthType = receiveOAuthType;
        // Enum constants are shared rather than duplicated.
        mutableAccount.receiveServerType = receiveServerType;
        mutableAccount.receiveServerAddr = receiveServerAddr;
        // The port is copied as is; its range is checked only in isComplete and in Account.
        mutableAccount.receiveServerPort = receiveServerPort;
        mutableAccount.receiveServerLoginName = receiveServerLoginName;
        mutableAccount.receiveSecure = receiveSecure;
        // Password and OAuth tokens are copied together whichever one the OAuth type selects;
        // Account keeps only the set that the type calls for.
        mutableAccount.receivePassword = receivePassword;
        mutableAccount.receiveOAuthAccessToken = receiveOAuthAccessToken;
        mutableAccount.receiveOAuthRefreshToken = receiveOAuthRefreshToken;
        mutableAccount.sendOAuthType = sendOAuthType;
        mutableAccount.sendServerType = sendServerType;
        mutableAccount.sendServerAddr = sendServerAddr;
        mutableAccount.sendServerPort = sendServerPort;
        mutableAccount.sendServerLoginName = sendServerLoginName;
        mutableAccount.sendSecure = sendSecure;
        mutableAccount.sendPassword = sendPassword;
        // When an OAuth type is set, isComplete requires both the access token and the refresh
        // token.
        mutableAccount.sendOAuthAccessToken = sendOAuthAccessToken;
        mutableAccount.sendOAuthRefreshToken = sendOAuthRefreshToken;
        // A field added to this class has to be added here, in writeToParcel and in the Parcel
        // constructor, or it is silently lost on copy or across a parcel.
        return mutableAccount;
     }
    
    /**
     * 判断是否是一个完整的实例<p>
     * <p> (1) email地址头部非空，是必须的;   <p>
     * <p> (2) email地址后缀非空，是必须的;   <p>
     * <p> (3) 接收邮件的ServerType非空；发送邮件ServerType非空<p>
     * <p> (4) 接收邮件的ServerAddr非空;发送邮件的ServerAddr非空；<p>
     * <p> (5) 接收邮件的ServerPort有效；发送邮件的ServerPort有效<p>
     * <p> (6) 接收邮件ServerLoginName有效，发送邮件ServerLoginName有效 <p>
     * <p> (7) 接收邮件不用Oauth时，接收邮件有效password;接收邮件使用Oauth时，接收邮件有效AccessToken与RefreshToken <p>
     * <p> (8) 发送邮件不用Oauth时，发送邮件有效password;发送邮件使用Oauth时，发送邮件有效AccessToken与RefreshToken <p>
     * @return true:是一个完整实例;false:不是一个完整实例
     */
	public boolean isComplete() {
		// Applies the same checks as the Account constructor, so when this returns true, building
		// an Account from this object does not throw its IllegalArgumentException. Empty display
		// name, signature, ringtone and BCC address are allowed because Account fills them in.
		return
			// (1) 邮件地址非空判断
			(!TextUtils.isEmpty(emailAddrHeader) && !TextUtils.isEmpty(emailAddrTail)) &&
			
			// (2) 接收邮件 (ServerType & ServerAddr & ServerPort & receiveLoginName & receivePassword)非空有效判断
            receiveServerType != null &&
            !TextUtils.isEmpty(receiveServerAddr) &&
            ValidatorUtils.isValidPort(receiveServerPort) &&
            !TextUtils.isEmpty(receiveServerLoginName) &&
            ((receiveOAuthType == null) ? 
              !TextUtils.isEmpty(receivePassword) :
              (!TextUtils.isEmpty(receiveOAuthAccessToken) && !TextUtils.isEmpty(receiveOAuthRefreshToken))) &&
            
            // (3) 发送邮件 (ServerType & ServerAddr & ServerPort & sendLoginName & sendPassword)非空有效判断
            sendServerType != null &&
            !TextUtils.isEmpty(sendServerAddr) &&
            ValidatorUtils.isValidPort(sendServerPort) &&
            !TextUtils.isEmpty(sendServerLoginName) &&
            ((sendOAuthType == null) ? 
              !TextUtils.isEmpty(sendPassword) :
              (!TextUtils.isEmpty(sendOAuthAccessToken) && !TextUtils.isEmpty(sendOAuthRefreshToken)));
	}
	
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Each write must match a read at the same position in MutableAccount(Parcel). Strings carry
     * no names, so two swapped strings would load into each other's fields without any error.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // emailAddrHeader
        dest.writeString(emailAddrHeader);
        // emailAddrTail
        dest.writeString(emailAddrTail);
        // displayName
        dest.writeString(displayName);
        // signature
        dest.writeString(signature);
        // notificationSoundUri
        dest.writeString(notificationSoundUri);
        // passwordEnabled
        dest.writeInt(passwordEnabled ? 1 : 0);
        // soundEnabled
        dest.writeInt(soundEnabled ? 1 : 0);
        // vibrateEnabled
        dest.writeInt(vibrateEnabled ? 1 : 0);
        // bccAddress
        dest.writeString(bccAddress);
        // receiveOAuthType
        if(receiveOAuthType == null) {
            // -1 marks null here, and the reader maps any negative code back to null, so real
            // codes must stay non-negative.
            dest.writeInt(-1);
        } else {
            // The reader turns the code from getValue() back with OAuthType.fromValue; GMAIL is
            // written as 1 and reads back as GMAIL.
            dest.writeInt(receiveOAuthType.getValue());
        }
        // receiveServerType
        if(receiveServerType == null) {
            // A missing server type is also written as -1, so an incomplete account can still be
            // parcelled and restored.
            dest.writeInt(-1);
        } else {
            // Written as getTypeId() and restored with ReceiveServerType.fromTypeId.
            dest.writeInt(receiveServerType.getTypeId());
        }
        // receiveServerAddr
        dest.writeString(receiveServerAddr);
        // receiveServerPort
        dest.writeInt(receiveServerPort);
        // receiveServerLoginName
        dest.writeString(receiveServerLoginName);
        // receiveSecure
        dest.writeInt(receiveSecure ? 1 : 0);
        // receivePassword
        dest.writeString(receivePassword);
        // receiveOAuthAccessToken
        dest.writeString(receiveOAuthAccessToken);
        // receiveOAuthRefreshToken
        dest.writeString(receiveOAuthRefreshToken);
        // sendOAuthType
        if(sendOAuthType == null) {
            // Uses the same -1 convention as the receive side.
            dest.writeInt(-1);
        } else {
            dest.writeInt(sendOAuthType.getValue());
        }
        // sendServerType
        if(sendServerType == null) {
            dest.writeInt(-1);
        } else {
            // The send type goes through SendServerType.getTypeId and fromTypeId in the same way.
            dest.writeInt(sendServerType.getTypeId());
        }
        // sendServerAddr
        dest.writeString(sendServerAddr);
        // sendServerPort
        dest.writeInt(sendServerPort);
        // sendServerLoginName
        dest.writeString(sendServerLoginName);

        // sendSecure
        dest.writeInt(sendSecure ? 1 : 0);
        // sendPassword
        dest.writeString(sendPassword);
        // sendOAuthAccessToken
        dest.writeString(sendOAuthAccessToken);
        // sendOAuthRefreshToken
        dest.writeString(sendOAuthRefreshToken);
    }
    
    /**
     * The platform looks up this static CREATOR field to rebuild instances; MutableAccountCreator
     * hands the parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<MutableAccount> CREATOR = new MutableAccountCreator();
    
    /**
     * 从Parcel中复原对象
     */
    MutableAccount(Parcel in) {
        // emailAddrHeader
        emailAddrHeader = in.readString();
        // emailAddrTail
        emailAddrTail = in.readString();
        // displayName
        displayName = in.readString();
        // signature
        signature = in.readString();
        // notificationSoundUri
        notificationSoundUri = in.readString();
        // passwordEnabled
        int tempPasswordEnabled = in.readInt();
        // Any non-zero value reads as true; writeToParcel only writes 0 or 1.
        passwordEnabled = tempPasswordEnabled == 0 ? false : true;
        // soundEnabled
        int tempSoundEnabled = in.readInt();
        soundEnabled = tempSoundEnabled == 0 ? false : true;
        // vibrateEnabled
        int tempVibrateEnabled = in.readInt();
        vibrateEnabled = tempVibrateEnabled == 0 ? false : true;
        // bccAddress
        bccAddress = in.readString();
        // receiveOAuthType 
        int tempReceiveOAuthType = in.readInt();
        // A negative code restores null. 1 restores GMAIL, and any other non-negative code makes
        // OAuthType.fromValue throw IllegalArgumentException.
        if(tempReceiveOAuthType < 0) {
            this.receiveOAuthType = null;
        } else {
            this.receiveOAuthType = OAuthType.fromValue(tempReceiveOAuthType);
        }
        // receiveServerType
        int tempReceiveServerType = in.readInt();
        // The code is read before the server address, matching the write order.
        if(tempReceiveServerType < 0) {
            // A null receive type leaves the account incomplete until it is set again.
            this.receiveServerType = null;
        } else {
            // Converts the code written from getTypeId back to its enum value.
            this.receiveServerType = ReceiveServerType.fromTypeId(tempReceiveServerType);
        }
        // receiveServerAddr
        receiveServerAddr = in.readString();
        // receiveServerPort
        receiveServerPort = in.readInt();
        // receiveServerLoginName
        receiveServerLoginName = in.readString();
        // receiveSecure
        int tempReceiveServerSecure = in.readInt();
        // Uses the same non-zero rule as the other flags.
        receiveSecure = tempReceiveServerSecure == 0 ? false : true;
        // receivePassword
        receivePassword = in.readString();
        // receiveOAuthAccessToken
        receiveOAuthAccessToken = in.readString();
        // receiveOAuthRefreshToken
        receiveOAuthRefreshToken = in.readString();
        // sendOAuthType
        int tempSendOAuthType = in.readInt();
        if(tempSendOAuthType < 0) {
            // A null send OAuth type makes the send password the credential that isComplete
            // checks.
            this.sendOAuthType = null;
        } else {
            // Mirrors the receive side: 1 gives GMAIL, and other non-negative codes throw.
            this.sendOAuthType = OAuthType.fromValue(tempSendOAuthType);
        }
        // sendServerType
        int tempSendServerType = in.readInt();
        if(tempSendServerType < 0) {
            // Null here makes isComplete() fail, since a send server type is required.
            this.sendServerType = null;
        } else {
            // Restores the send type from the code written by SendServerType.getTypeId.
            this.sendServerType = SendServerType.fromTypeId(tempSendServerType);
        }
        // sendServerAddr
        sendServerAddr = in.readString();
        // sendServerPort
        sendServerPort = in.readInt();
        // sendServerLoginName
        sendServerLoginName = in.readString();
        // sendSecure
        int tempSendServerSecure = in.readInt();
        // Uses the same non-zero rule as the other flags.
        sendSecure = tempSendServerSecure == 0 ? false : true;
        // sendPassword
        sendPassword = in.readString();
        // sendOAuthAccessToken
        sendOAuthAccessToken = in.readString();
        // sendOAuthRefreshToken
        sendOAuthRefreshToken = in.readString();
    }
    
    /**
     * Leaves strings and enums null, ports 0 and flags false, so isComplete() returns false until
     * at least the address, server and credential fields are filled.
     */
    public MutableAccount() {
        
    }
}
