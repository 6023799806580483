package app.config;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import app.mail.model.FolderType;

/**
 * The app's build-time configuration. The addresses of the maker's servers and the keys are
 * settings (Java system properties) so that a run can point them at a server of its own; by
 * default they point at this machine.
 */
public final class MailConfig {
    /** The RPC server (update check, Google user info, server list upload). */
    public static final String apiUrl = System.getProperty("mail.apiUrl", "http://127.0.0.1:8089/rpc");
    /** The RPC server that answers the mail server settings of a domain. */
    public static final String autoConfigUrl = System.getProperty("mail.autoConfigUrl", "http://127.0.0.1:8089/rpc");
    /** The app's token at the RPC server; none is known here. */
    public static final String appKey = System.getProperty("mail.appKey", "");
    public static final String googleClientId = System.getProperty("mail.googleClientId", "");
    public static final String googleClientSecret = System.getProperty("mail.googleClientSecret", "");
    /** Google's sign-in page, token endpoint and API root (user info). */
    public static final String googleAuthUrl = System.getProperty("mail.googleAuthUrl", "http://127.0.0.1:8090/o/oauth2/auth");
    public static final String googleTokenUrl = System.getProperty("mail.googleTokenUrl", "http://127.0.0.1:8090/token");
    public static final String googleApiUrl = System.getProperty("mail.googleApiUrl", "http://127.0.0.1:8090/");
    /** Whether the Google sign-in paths are offered. */
    public static final boolean isOverseas = Boolean.parseBoolean(System.getProperty("mail.isOverseas", "true"));
    public static final String channelName = System.getProperty("mail.channelName", "default");

    public static final String domain = System.getProperty("mail.domain", "localhost");
    public static final String feedbackTag = "feedback";
    public static final String salesUrl = System.getProperty("mail.salesUrl", "http://127.0.0.1:8089/");
    public static final String websiteUrl = System.getProperty("mail.websiteUrl", "http://127.0.0.1:8089/");

    /** Every special folder type that the folder list looks for. */
    public static final Collection<FolderType> nonNormalFolders = EnumSet.of(FolderType.INBOX, FolderType.SENT,
            FolderType.DRAFT, FolderType.TRASH, FolderType.SPAM, FolderType.ARCHIVE);
    /** The special folders that are created on the server when it has none. */
    public static final Collection<FolderType> syncFolders = EnumSet.of(FolderType.SENT, FolderType.DRAFT,
            FolderType.TRASH);
    public static final FolderType defaultSentFolder = FolderType.SENT;
    public static final FolderType defaultDraftFolder = FolderType.DRAFT;
    /** Where a mail that could not be sent is kept. */
    public static final FolderType autoSaveFolder = FolderType.DRAFT;
    /** How many mails a folder type keeps locally; a type not listed keeps 1000. */
    public static final Map<FolderType, Integer> folderLimits = new EnumMap<FolderType, Integer>(FolderType.class);

    /** Waits between the tries to download an attachment. */
    public static final long[] pushDelays = {2000L, 5000L, 10000L};
    /** Waits between the tries to send a mail. */
    public static final long[] retryDelays = {5000L, 15000L, 30000L};
    /** Waits between the tries to fetch new mail that a notification announced. */
    public static final long[] retryIntervals = {10000L, 30000L, 60000L};

    private MailConfig() {
    }
}
