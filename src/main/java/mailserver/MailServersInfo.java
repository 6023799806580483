/*
 * Holds the IMAP, SMTP and POP3 server lists produced by MailServersInfoBuilder. It copies them at
 * construction and again in every getter, so callers cannot change the stored lists.
 */
package mailserver;

import java.util.ArrayList;
import java.util.List;

public final class MailServersInfo {

	private final List<ServerInfo> imapServers;
	private final List<ServerInfo> smtpServers;
	private final List<ServerInfo> pop3Servers;

	MailServersInfo(MailServersInfoBuilder builder) {
		// The order follows the builder's HashMap iteration, not the order in which servers were
		// added.
		imapServers = new ArrayList<>(builder.imapServers.values());
		smtpServers = new ArrayList<>(builder.smtpServers.values());
		pop3Servers = new ArrayList<>(builder.pop3Servers.values());
	}

	public List<ServerInfo> getImapServers() {
		return new ArrayList<>(imapServers);
	}

	public List<ServerInfo> getSmtpServers() {
		return new ArrayList<>(smtpServers);
	}

	public List<ServerInfo> getPop3Servers() {
		return new ArrayList<>(pop3Servers);
	}

}
