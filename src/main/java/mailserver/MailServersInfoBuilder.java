/*
 * Collects ServerInfo entries for each protocol and hands them to MailServersInfo through build.
 * The maps are package-visible so the MailServersInfo constructor can read them directly.
 */
package mailserver;

import java.util.HashMap;
import java.util.Map;

/**
 * 邮箱服务器集合的构建器
 */
public final class MailServersInfoBuilder {

	/**
	 * Keyed by server address: adding a second server with the same address replaces the first.
	 */
	final Map<String, ServerInfo> imapServers;
	final Map<String, ServerInfo> smtpServers;
	final Map<String, ServerInfo> pop3Servers;

	public MailServersInfoBuilder() {
		imapServers = new HashMap<>(1);
		smtpServers = new HashMap<>(1);
		pop3Servers = new HashMap<>(1);
	}

	/**
	 * 添加 IMAP 服务器
	 */
	public MailServersInfoBuilder addImapServer(ServerInfo imapServerInfo) {
		// Null is rejected, so build never yields lists with null entries.
		if (imapServerInfo == null) {
			throw new IllegalArgumentException("imapServerInfo is null!");
		}
		imapServers.put(imapServerInfo.getAddr(), imapServerInfo);
		return this;
	}

	/**
	 * 添加 SMTP 服务器
	 */
	public MailServersInfoBuilder addSmtpServer(ServerInfo smtpServerInfo) {
		if (smtpServerInfo == null) {
			throw new IllegalArgumentException("smtpServerInfo is null!");
		}
		smtpServers.put(smtpServerInfo.getAddr(), smtpServerInfo);
		return this;
	}

	/**
	 * 添加 POP3 服务器
	 */
	public MailServersInfoBuilder addPop3Server(ServerInfo pop3ServerInfo) {
		if (pop3ServerInfo == null) {
			throw new IllegalArgumentException("pop3ServerInfo is null!");
		}
		pop3Servers.put(pop3ServerInfo.getAddr(), pop3ServerInfo);
		return this;
	}

	/**
	 * 构建邮箱服务器集合
	 */
	public MailServersInfo build() {
		// The builder stays usable after build. Servers added later do not show up in instances
		// already built, because MailServersInfo copies the values.
		return new MailServersInfo(this);
	}

}
