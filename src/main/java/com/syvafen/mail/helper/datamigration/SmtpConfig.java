package com.syvafen.mail.helper.datamigration;

/**
 * Parsed SMTP settings. authMethod null means password is set, otherwise oauthToken is set.
 */
class SmtpConfig {
    MailModels.OAuthProvider authMethod;
    String oauthToken;

    String host;
    int    port;
    boolean useSsl;

    String username;
    String password;
}
