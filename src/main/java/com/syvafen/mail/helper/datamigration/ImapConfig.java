package com.syvafen.mail.helper.datamigration;

/**
 * Parsed IMAP settings. authMethod null means password is set, otherwise oauthToken is set.
 */
class ImapConfig {
    MailModels.OAuthProvider authMethod;
    String oauthToken;

    String host;
    int    port;
    boolean useSsl;

    String username;
    String password;
}
