/*
 * Holds a name together with one inbox and one outbox folder.
 */
package account;

import app.mail.model.MailFolder;

final class AccountPair {
    String name;

    MailFolder inbox;

    MailFolder outbox;
}
