/*
 * Waits for the content of one message of one account to load during a move. Events for other
 * accounts or titles are ignored; on a match the listener unregisters itself first, so it acts
 * once, then passes the loaded detail to onMoveContentLoaded or sends handler message 2 with the
 * message.
 */
package account;

import app.attachment2.ContentListener;
import app.mail.model.Account;
import app.mail.model.MailFolder;
import app.mail.model.MessageBody;
import app.mail.model.MessageDetail;

class MoveContentListener
    implements ContentListener
{
    final AccountMailCache owner;
    final MessageBody message;
    final Account account;
    final MailFolder folder;

    MoveContentListener(AccountMailCache accountmailcache, MessageBody mailbody, Account account1, MailFolder mailfolder)
    {
        owner = accountmailcache;
        message = mailbody;
        account = account1;
        folder = mailfolder;
    }

    @Override
    public void onLoaded(long accountId, String uid, MessageDetail messagedetail)
    {
        if(accountId == owner.accountId && uid.equals(message.getTitle()))
        {
            owner.attachmentLoader.removeContentListener(this);
            owner.onMoveContentLoaded(account, folder, message, messagedetail);
        }
    }

    @Override
    public void onFailed(long accountId, String uid, int code)
    {
        if(accountId == owner.accountId && uid.equals(message.getTitle()))
        {
            owner.attachmentLoader.removeContentListener(this);
            // The failure code is not passed on; both integer arguments are sent as 0.
            owner.handler.sendMessage(owner.handler.obtainMessage(2, 0, 0, message));
        }
    }
}
