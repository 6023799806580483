/*
 * Parsed store URI: server, SSL flag, login name and password or OAuth token.
 */
package com.syvafen.mail.helper.datamigration;

import app.mail.model.OAuthType;

class ImapConfig {
    OAuthType authMethod;
    String oauthToken;

    String host;
    int    port;
    boolean useSsl;

    String username;
    String password;
}
