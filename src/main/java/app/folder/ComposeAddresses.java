/*
 * Holds the address row's recipient lists and its send-account choice as one entry of the compose
 * list, of type 1, so the compose screen can read and replace them in place.
 */
package app.folder;

import app.mail.model.Account;
import app.mail.model.MailAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * The address row of the compose list: To, Cc and Bcc, and the accounts the mail may be sent from
 * with the chosen one. Null lists become empty ones.
 */
public class ComposeAddresses implements ListEntry {

    private List<MailAddress> to;
    private List<MailAddress> cc;
    private List<MailAddress> bcc;
    private final List<Account> accounts;
    private int currentIndex;

    public ComposeAddresses(List<MailAddress> to, List<MailAddress> cc, List<MailAddress> bcc, List<Account> accounts, int currentIndex) {
        // The constructor copies each list, so later changes to the caller's lists do not reach
        // this row; the setters below store the given list as it is, and a null given there stays
        // null.
        this.to = to == null ? new ArrayList<MailAddress>() : new ArrayList<MailAddress>(to);
        this.cc = cc == null ? new ArrayList<MailAddress>() : new ArrayList<MailAddress>(cc);
        this.bcc = bcc == null ? new ArrayList<MailAddress>() : new ArrayList<MailAddress>(bcc);
        this.accounts = accounts == null ? new ArrayList<Account>() : new ArrayList<Account>(accounts);
        this.currentIndex = currentIndex;
    }

    public List<MailAddress> getTo() {
        return to;
    }

    public void setTo(ArrayList<MailAddress> to) {
        this.to = to;
    }

    public List<MailAddress> getCc() {
        return cc;
    }

    public void setCc(ArrayList<MailAddress> cc) {
        this.cc = cc;
    }

    public List<MailAddress> getBcc() {
        return bcc;
    }

    public void setBcc(ArrayList<MailAddress> bcc) {
        this.bcc = bcc;
    }

    public List<Account> getPossibleSendAccounts() {
        return accounts;
    }

    public Account getCurrentSendAccount() {
        // Throws IndexOutOfBoundsException when the index is outside the account list, as with an
        // empty list; setCurrentSendAccountIndex does not check its value.
        return accounts.get(currentIndex);
    }

    public int getCurrentSendAccountIndex() {
        return currentIndex;
    }

    public void setCurrentSendAccountIndex(int index) {
        this.currentIndex = index;
    }

    @Override
    public int getType() {
        return 1;
    }
}
