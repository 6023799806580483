/*
 * Singleton that drives mail account setup. It starts setup and server-check tasks on a thread
 * pool and posts their start, success and failure reports to the main thread through a Handler. It
 * keeps two ordered listener sets that callers register on. Static builders turn an email address
 * plus a password or Google OAuth tokens, and a MailServersInfo, into candidate MutableAccount
 * settings, one per server and SSL mode. Server lists come from three sources: host names guessed
 * from the domain, a provider entry in the bundled XML resource, or MailServerRpc. A confirmed
 * receive/send pair can be handed, with its domain, to a background lookup task through
 * startUpdateRemoteMailServersInfo.
 */
package com.syvafen.mail.helper;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.ThreadPools;
import com.syvafen.mail.util.ValidatorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import account.AccountManager;
import app.mail.model.MutableAccount;
import app.mail.model.OAuthType;
import app.mail.model.ReceiveServerType;
import app.mail.model.SendServerType;
import mailserver.MailServerRpc;
import mailserver.MailServersInfo;
import mailserver.MailServersInfoBuilder;
import mailserver.ServerInfo;
import mailserver.SslMode;

public final class AccountSetupHelper {
	
	/**
	 * Bound to the main looper, so every posted report runs on the UI thread whatever thread
	 * called the notify method.
	 */
	final Handler mainHandler;
	/**
	 * Insertion-ordered sets: registration order is kept, and registering the same callback again
	 * is a no-op.
	 */
	final Set<SetupCallback> accountListeners;
	final Set<AccountSetupResultListener> mailListeners;
	/**
	 * Created lazily by getInstance and never reset.
	 */
	private static AccountSetupHelper instance = null;
	
	/**
	 * The credentials are not checked here; they go straight to a new SetupAccount, which starts
	 * at once.
	 */
	public void startAutoSetup(String emailAddress, String password) {
		new SetupAccount(this, emailAddress, password).startSetup();
	}
	
	/**
	 * True when types match with SSL on in the first account and off in the second, or when types
	 * differ and the first is IMAP. Example: IMAP+SSL against IMAP without SSL gives true, the
	 * reverse gives false, and IMAP against POP3 gives true whatever the SSL flags.
	 */
	private boolean isReceiveChanged(MutableAccount accountSetting, MutableAccount accountSetting1)
	{
		boolean flag = false;
		if(accountSetting.receiveServerType == accountSetting1.receiveServerType)
		{
			if(accountSetting.receiveSecure != accountSetting1.receiveSecure)
				flag = accountSetting.receiveSecure;
		}
		else
		if(accountSetting.receiveServerType == ReceiveServerType.IMAP)
			flag = true;
		return flag;
	}

	/**
	 * True only when the first account sends with SSL and the second does not; equal flags, or SSL
	 * only in the second, give false.
	 */
	private boolean isSendSecureChanged(MutableAccount accountSetting, MutableAccount accountSetting1)
	{
		boolean flag = false;
		if(accountSetting.sendSecure != accountSetting1.sendSecure)
			flag = accountSetting.sendSecure;
		return flag;
	}

	/**
	 * True when both receive on the same server type and host (host compared ignoring case).
	 */
	final boolean isSameIncomingServer(MutableAccount account, MutableAccount other)
	{
		// A null host on the first account returns false before the call, and a null host on the
		// other makes equalsIgnoreCase return false.
		return account.receiveServerType == other.receiveServerType
				&& account.receiveServerAddr != null
				&& account.receiveServerAddr.equalsIgnoreCase(other.receiveServerAddr);
	}

	/**
	 * True when both send on the same server type and host (host compared ignoring case).
	 */
	final boolean isSameOutgoingServer(MutableAccount account, MutableAccount other)
	{
		// Same null handling as the incoming check: a null host on either side yields false.
		return account.sendServerType == other.sendServerType
				&& account.sendServerAddr != null
				&& account.sendServerAddr.equalsIgnoreCase(other.sendServerAddr);
	}

	/**
	 * Everything except the send side comes from the first argument, and every send field (OAuth
	 * type and tokens, login, password, type, host, port, SSL flag) comes from the second, so a
	 * receive configuration and a separate send configuration can be combined into one account.
	 */
	final MutableAccount mergeSettings(MutableAccount accountResult, MutableAccount accountSetting)
	{
		MutableAccount mutableaccount = accountResult.copy();
		mutableaccount.sendOAuthType = accountSetting.sendOAuthType;
		mutableaccount.sendServerLoginName = accountSetting.sendServerLoginName;
		mutableaccount.sendPassword = accountSetting.sendPassword;
		mutableaccount.sendServerType = accountSetting.sendServerType;
		mutableaccount.sendServerAddr = accountSetting.sendServerAddr;
		mutableaccount.sendServerPort = accountSetting.sendServerPort;
		mutableaccount.sendSecure = accountSetting.sendSecure;
		mutableaccount.sendOAuthAccessToken = accountSetting.sendOAuthAccessToken;
		mutableaccount.sendOAuthRefreshToken = accountSetting.sendOAuthRefreshToken;
		return mutableaccount;
	}

	/**
	 * Null is ignored; adding the same callback twice leaves one entry.
	 */
	public void addSetupCallback(SetupCallback setupCallback) {
		if (setupCallback != null) {
			accountListeners.add(setupCallback);
		}
	}

	/**
	 * Null is ignored, and removing a callback that was never added has no effect.
	 */
	public void removeSetupCallback(SetupCallback setupCallback) {
		if (setupCallback != null) {
			accountListeners.remove(setupCallback);
		}
	}

	/**
	 * Like the other notify methods, this only posts a runnable to the main handler and returns at
	 * once; the runnable runs later on the UI thread.
	 */
	public void notifySetupSuccess(String emailAddress, String password, MutableAccount accountSetting) {
		mainHandler.post(new ListenerNotifyRunnable(this, emailAddress, password, accountSetting));
	}

	public void notifySetupStart(String emailAddress, String password) {
		mainHandler.post(new SetupStartRunnable(this, emailAddress, password));
	}

	public void notifySetupFailed(String emailAddress, String password, int errorCode, MutableAccount accountSetting) {
		mainHandler.post(new ListenerNotifyTask(this, emailAddress, password, errorCode, accountSetting));
	}

	/**
	 * Rejects a null or incomplete setting with IllegalArgumentException. Otherwise it returns a
	 * copy right away, without waiting for the DownloadRetryTask that works on that same copy on
	 * the pool.
	 */
	public MutableAccount checkServers(MutableAccount accountSetting) {
		if (accountSetting == null || !accountSetting.isComplete()) {
			throw new IllegalArgumentException("accountSetting is illegal!");
		}
		MutableAccount accountResult = accountSetting.copy();
		DownloadRetryTask downloadRetryTask = new DownloadRetryTask(this, accountResult);
		ThreadPools.executeFourThreads(downloadRetryTask);
		return accountResult;
	}
	/**
	 * Null is ignored; the set keeps one entry per listener.
	 */
	public void addMailCallback(AccountSetupResultListener accountSetupCallback2) {
		if (accountSetupCallback2 != null) {
			mailListeners.add(accountSetupCallback2);
		}
	}

	public void removeMailCallback(AccountSetupResultListener accountSetupCallback2) {
		if (accountSetupCallback2 != null) {
			mailListeners.remove(accountSetupCallback2);
		}
	}
	/**
	 * Posted to the main thread like the setup reports; returns without waiting.
	 */
	public void notifyCheckSucceeded(MutableAccount result) {
		mainHandler.post(new AccountListenersNotifier(this, result));
	}
	public void notifyCheckFailed(MutableAccount accountSetting, int errorCode) {
		mainHandler.post(new AccountProgressNotifier(this, accountSetting, errorCode));
	}

	/**
	 * Acts only on a complete setting whose two login names both equal the full address, whose
	 * receive type is IMAP or POP3 and whose send type is SMTP; every other case returns silently.
	 * The info built holds one receive server and one send server, each with one port keyed SSL or
	 * NOSSL by its secure flag, and goes with the domain to a ProviderLookupRunnable on the pool.
	 */
	public void startUpdateRemoteMailServersInfo(MutableAccount accountSetting) {
		if (accountSetting == null || !accountSetting.isComplete()) {
			AppLogger.logDebug("AccountSetupHelper", "startUpdateRemoteMailServersInfo accountSetting is illegal!");
			return;
		}
		String retryAddr = String.format("%s@%s", accountSetting.emailAddrHeader, accountSetting.emailAddrTail);
		if (!retryAddr.equals(accountSetting.receiveServerLoginName) || !retryAddr.equals(accountSetting.sendServerLoginName)) {
			return;
		}
		MailServersInfoBuilder builder = new MailServersInfoBuilder();
		// One-entry map: the secure flag picks the SSL or NOSSL key for the single configured
		// port.
		Map<SslMode, Integer> receivePorts = new HashMap<SslMode, Integer>(1);
		if (accountSetting.receiveSecure) {
			receivePorts.put(SslMode.SSL, accountSetting.receiveServerPort);
		} else {
			receivePorts.put(SslMode.NOSSL, accountSetting.receiveServerPort);
		}
		ServerInfo mainRecvServerInfo = new ServerInfo(
				accountSetting.receiveServerAddr, receivePorts);
		switch (accountSetting.receiveServerType) {
		case IMAP:
			builder.addImapServer(mainRecvServerInfo);
			break;
		case POP3:
			builder.addPop3Server(mainRecvServerInfo);
			break;
		// Any other receive type leaves the method before a lookup is queued.
		default:
			return;
		}
		Map<SslMode, Integer> sendPorts = new HashMap<SslMode, Integer>(1);
		if (accountSetting.sendSecure) {
			sendPorts.put(SslMode.SSL, accountSetting.sendServerPort);
		} else {
			sendPorts.put(SslMode.NOSSL, accountSetting.sendServerPort);
		}
		ServerInfo mainSendServerInfo = new ServerInfo(
				accountSetting.sendServerAddr, sendPorts);
		switch (accountSetting.sendServerType) {
		case SMTP:
			builder.addSmtpServer(mainSendServerInfo);
			break;
		default:
			return;
		}
		ProviderLookupRunnable lookup = new ProviderLookupRunnable(this,
				accountSetting.emailAddrTail, builder.build());
		// Runs on the same pool as the server checks; nothing comes back to the caller.
		ThreadPools.executeFourThreads(lookup);
	}

	/**
	 * Builds a Gmail account with OAuth on both sides. The hosts are fixed at imap.gmail.com:993
	 * and smtp.gmail.com:465 with SSL on, and receive and send get the same refresh and access
	 * tokens. No passwords are set. An empty or malformed address, or null OAuth info, throws
	 * IllegalArgumentException.
	 */
	public static MutableAccount buildGmailAccount(String emailAddr, GoogleOAuth2Info googleOAuth2Info) {
		if (TextUtils.isEmpty(emailAddr) || !ValidatorUtils.isEmailAddress(emailAddr))
		{
			throw new IllegalArgumentException("emailAddr is illegal!");
		}
		if (googleOAuth2Info == null) {
			throw new IllegalArgumentException("googleOAuth2Info is illegal!");
		}
		// Limit 2 splits at the first @, so any later @ stays in the tail.
		String[] parts = emailAddr.split("@", 2);
		String headPart = parts[0];
		String tailPart = parts[1];
		// Signature, sound, vibrate and password flags come from AccountManager's account-wide
		// values rather than being set per new account.
		AccountManager accountManager = AccountManager.getInstance();
		MutableAccount account = new MutableAccount();
		account.emailAddrHeader = headPart;
		account.emailAddrTail = tailPart;
		account.displayName = headPart;
		account.signature = accountManager.getCommonSignature();
		account.notificationSoundUri = accountManager.getCommonSoundUri();
		account.soundEnabled = accountManager.anySoundEnabled();
		account.vibrateEnabled = accountManager.anyVibrateEnabled();
		account.passwordEnabled = accountManager.allPasswordEnabled();
		account.receiveOAuthType = OAuthType.GMAIL;
		account.receiveServerLoginName = emailAddr;
		account.receiveServerType = ReceiveServerType.IMAP;
		account.receiveServerAddr = "imap.gmail.com";
		account.receiveServerPort = 993;
		account.receiveSecure = true;
		account.receiveOAuthRefreshToken = googleOAuth2Info.getRefreshToken();
		account.receiveOAuthAccessToken = googleOAuth2Info.getAccessToken();
		account.sendOAuthType = OAuthType.GMAIL;
		account.sendServerLoginName = emailAddr;
		account.sendServerType = SendServerType.SMTP;
		account.sendServerAddr = "smtp.gmail.com";
		account.sendServerPort = 465;
		account.sendSecure = true;
		account.sendOAuthRefreshToken = googleOAuth2Info.getRefreshToken();
		account.sendOAuthAccessToken = googleOAuth2Info.getAccessToken();

		return account;
	}

	/**
	 * Returns one receive-only candidate per IMAP server and SSL mode, with the send side left
	 * unset. A bad address or an empty password throws IllegalArgumentException first. Null info
	 * or an empty IMAP list gives an empty list. Example: the default info for "example.org" has
	 * two IMAP servers, each with an SSL and a NOSSL port, which yields four candidates.
	 */
	public static List<MutableAccount> buildImapAccounts(String emailAddr, String password, MailServersInfo mailServersInfo) {
		List<MutableAccount> accounts = new ArrayList<MutableAccount>();
		if (TextUtils.isEmpty(emailAddr) || !ValidatorUtils.isEmailAddress(emailAddr)) {
			throw new IllegalArgumentException("emailAddr is illegal!");
		}
		if (TextUtils.isEmpty(password)) 
		{
			throw new IllegalArgumentException("password is illegal!");
		}
		if (mailServersInfo != null) {
			String[] parts = emailAddr.split("@", 2);
			final String headPart = parts[0];
			final String tailPart = parts[1];
			List<ServerInfo> imapServers = mailServersInfo.getImapServers();
			if (imapServers.isEmpty()) {
				return accounts;
			}
			AccountManager accountManager = AccountManager.getInstance();
			// Servers, and below each server its SSL modes, are sorted in place in reverse natural
			// order; candidate order follows that sort.
			Collections.sort(imapServers, Collections.reverseOrder());
			for (final ServerInfo imapServer : imapServers) {
				List<SslMode> ports = new ArrayList<SslMode>(imapServer.getPorts().keySet());
				Collections.sort(ports, Collections.reverseOrder());
				for (final SslMode sslMode : ports) {
					MutableAccount acc = new MutableAccount();
					acc.emailAddrHeader = headPart;
					acc.emailAddrTail = tailPart;
					acc.displayName = headPart;
					acc.signature = accountManager.getCommonSignature();
					acc.notificationSoundUri = accountManager.getCommonSoundUri();
					acc.soundEnabled = accountManager.anySoundEnabled();
					acc.vibrateEnabled = accountManager.anyVibrateEnabled();
					acc.passwordEnabled = accountManager.allPasswordEnabled();
					acc.receiveOAuthType = null;
					acc.receiveServerLoginName = emailAddr;
					acc.receivePassword = password;
					acc.receiveServerType = ReceiveServerType.IMAP;
					acc.receiveServerAddr = imapServer.getAddr();
					// The mode comes from the port map's own keys, so the lookup finds the port
					// configured for it.
					acc.receiveServerPort = imapServer.getPorts().get(sslMode);
					// Only SslMode.SSL sets the secure flag; any other mode gives a plain
					// connection.
					acc.receiveSecure = sslMode == SslMode.SSL;
					accounts.add(acc);
				}
			}
		}
		return accounts;
	}

	/**
	 * Send-side mirror of buildImapAccounts. It makes the same checks, has the same empty-list
	 * cases and uses the same reverse ordering. It gives one candidate per SMTP server and SSL
	 * mode, with only the send fields and the account-wide values filled.
	 */
	public static List<MutableAccount> buildSmtpAccounts(String emailAddr, String password, MailServersInfo mailServersInfo) {
		List<MutableAccount> accounts = new ArrayList<MutableAccount>();
		if (TextUtils.isEmpty(emailAddr) || !ValidatorUtils.isEmailAddress(emailAddr)) {
			throw new IllegalArgumentException("emailAddr is illegal!");
		}
		if (TextUtils.isEmpty(password))
		{
			throw new IllegalArgumentException("password is illegal!");
		}
		if (mailServersInfo != null) {
			String[] parts = emailAddr.split("@", 2);
			final String headPart = parts[0];
			final String tailPart = parts[1];
			List<ServerInfo> smtpServers = mailServersInfo.getSmtpServers();
			if (smtpServers.isEmpty()) {
				return accounts;
			}
			AccountManager accountManager = AccountManager.getInstance();
			Collections.sort(smtpServers, Collections.reverseOrder());
			for (final ServerInfo smtpServer : smtpServers)
			{
				List<SslMode> ports = new ArrayList<SslMode>(smtpServer.getPorts().keySet());
				Collections.sort(ports, Collections.reverseOrder());
				for (final SslMode sslMode : ports) {
					MutableAccount acc = new MutableAccount();
					acc.emailAddrHeader = headPart;
					acc.emailAddrTail = tailPart;
					acc.displayName = headPart;
					acc.signature = accountManager.getCommonSignature();
					acc.notificationSoundUri = accountManager.getCommonSoundUri();
					acc.soundEnabled = accountManager.anySoundEnabled();
					acc.vibrateEnabled = accountManager.anyVibrateEnabled();
					acc.passwordEnabled = accountManager.allPasswordEnabled();
					acc.sendOAuthType = null;
					acc.sendServerLoginName = emailAddr;
					acc.sendPassword = password;
					acc.sendServerType = SendServerType.SMTP;
					acc.sendServerAddr = smtpServer.getAddr();
					acc.sendServerPort = smtpServer.getPorts().get(sslMode);
					acc.sendSecure = sslMode == SslMode.SSL;
					accounts.add(acc);
				}
			}
		}
		return accounts;
	}

	/**
	 * Guesses servers from the domain alone. IMAP goes on imap.<domain> and mail.<domain>, with
	 * 993 for SSL and 143 without. SMTP goes on smtp.<domain> and mail.<domain>, with 465 for SSL
	 * and 25 without. Example: "example.org" gives imap.example.org, mail.example.org and
	 * smtp.example.org. An empty domain throws; any failure while building is logged and yields
	 * null.
	 */
	public static MailServersInfo getDefaultMailServersInfo(String domain) {
		MailServersInfo mailServersInfo = null;
		if (TextUtils.isEmpty(domain)) {
			throw new IllegalArgumentException("domain is illegal!");
		}
		try {
			MailServersInfoBuilder builder = new MailServersInfoBuilder();
			Map<SslMode, Integer> imapPorts = new HashMap<SslMode, Integer>(2);
			imapPorts.put(SslMode.SSL, 993);
			imapPorts.put(SslMode.NOSSL, 143);
			builder.addImapServer(new ServerInfo("imap." + domain, imapPorts));
			builder.addImapServer(new ServerInfo("mail." + domain, imapPorts));
			Map<SslMode, Integer> smtpPorts = new HashMap<SslMode, Integer>(2);
			smtpPorts.put(SslMode.SSL, 465);
			smtpPorts.put(SslMode.NOSSL, 25);
			builder.addSmtpServer(new ServerInfo("smtp." + domain, smtpPorts));
			builder.addSmtpServer(new ServerInfo("mail." + domain, smtpPorts));
			mailServersInfo = builder.build();
		} catch (Exception e) {
			AppLogger.logError("AccountSetupHelper", "getDefaultMailServersInfo failed", e);
		}
		return mailServersInfo;
	}

	/**
	 * Unlike the default and local lookups, there is no empty-domain check here; the result is
	 * whatever MailServerRpc returns.
	 */
	public static MailServersInfo getRemoteMailServersInfo(String domain) {
		return MailServerRpc.getMailServers(domain);
	}

	/**
	 * Looks the domain up in the bundled account_setup_providers XML. A builder starts at the
	 * provider tag whose domain attribute matches, ignoring case. Server tags before that have no
	 * builder and are skipped; later ones are added until that provider's end tag builds the
	 * result and stops the scan. No match, or any logged exception, returns null.
	 */
	public static MailServersInfo getLocalMailServersInfo(String domain) {
		MailServersInfo mailServersInfo = null;
		if (TextUtils.isEmpty(domain)) {
			throw new IllegalArgumentException("domain is illegal!");
		}
		XmlResourceParser xmlEventReader = null;
		try {
			final LightMailApplication app = LightMailApplication.getInstance();
			final Resources res = app.getResources();
			xmlEventReader = res.getXml(R.xml.account_setup_providers);		
			MailServersInfoBuilder builder = null;
			int xmlEventType;
			while ((xmlEventType = xmlEventReader.next()) != XmlResourceParser.END_DOCUMENT) {
				if (xmlEventType == XmlResourceParser.START_TAG) 
				{
					if ("provider".equals(xmlEventReader.getName()) && domain
							.equalsIgnoreCase(xmlEventReader.getAttributeValue(null, "domain"))) {
						builder = new MailServersInfoBuilder();
					} else if ("server".equals(xmlEventReader.getName()) && builder != null) {
						String type = xmlEventReader.getAttributeValue(null, "type");
						String addr = xmlEventReader.getAttributeValue(null, "addr");
						// A missing port attribute becomes -1.
						int port = xmlEventReader.getAttributeIntValue(null, "port", -1);
						// Each server tag contributes one port, under the mode parsed from
						// portType.
						SslMode portType = SslMode.fromProtocol(xmlEventReader.getAttributeValue(null, "portType"));
						Map<SslMode, Integer> ports = new HashMap<SslMode, Integer>(1);
						ports.put(portType, port);
						ServerInfo serverInfo = new ServerInfo(addr, ports);
						// A server tag without a type attribute throws here, and the catch logs it
						// so the method returns null; unknown types are skipped.
						if (type.equals("imap")) {
							builder.addImapServer(serverInfo);
						} else if (type.equals("smtp")) {
							builder.addSmtpServer(serverInfo);
						} else if (type.equals("pop3")) {
							builder.addPop3Server(serverInfo);
						}
					}
				} else if (xmlEventType == XmlResourceParser.END_TAG) {
					// The end tag of an earlier, unmatched provider has no builder and is passed
					// over.
					if ("provider".equals(xmlEventReader.getName()) && builder != null) 
					{
						mailServersInfo = builder.build();
						break;
					}
				}
			}
		} catch (Exception e) {
			AppLogger.logError("AccountSetupHelper", "getLocalMailServersInfo failed", e);
		} finally {
			// Closed in finally, so the parser is released on success, on no match and on
			// exception.
			if (xmlEventReader != null) {
				xmlEventReader.close();
			}
		}
		return mailServersInfo;
	}

	/**
	 * Case-insensitive; null gives false.
	 */
	public boolean isGmailDomain(String domain) {
		return "gmail.com".equalsIgnoreCase(domain) || "googlemail.com".equalsIgnoreCase(domain);
	}

	public boolean isGmailImapHost(String host) {
		return "imap.gmail.com".equalsIgnoreCase(host) || "imap.googlemail.com".equalsIgnoreCase(host);
	}

	/**
	 * Compares only the last two dot-separated labels against four fixed domains, ignoring case.
	 * Example: "mx.qq.com" reduces to "qq.com" and matches, while "qq.com.cn" reduces to "com.cn"
	 * and does not. Null or a single label gives false.
	 */
	public boolean isChinaMailDomain(String domain) {
		boolean result = false;
		if (domain != null) {
			// The regex [.] matches a literal dot, and split drops trailing empty parts, so
			// "sina.cn." still ends in "sina.cn".
			String[] parts = domain.split("[.]");
			if (parts != null && parts.length >= 2) {
				String tail = parts[parts.length - 2] + "." + parts[parts.length - 1];
				if ("qq.com".equalsIgnoreCase(tail) || "sina.com".equalsIgnoreCase(tail) || "aliyun.com".equalsIgnoreCase(tail) 
						|| "sina.cn".equalsIgnoreCase(tail)) {
					result = true;
				}
			}
		}
		return result;
	}



	/**
	 * Private, so instances come only from getInstance.
	 */
	private AccountSetupHelper() {
		mainHandler = new Handler(Looper.getMainLooper());
		accountListeners = new LinkedHashSet<SetupCallback>(1);
		mailListeners = new LinkedHashSet<AccountSetupResultListener>(1);
	}

	/**
	 * Synchronized so two threads racing on the first call still share one instance.
	 */
	public static synchronized AccountSetupHelper getInstance() {
		if (instance == null) {
			instance = new AccountSetupHelper();
		}
		return instance;
	}
 
	
	
}
