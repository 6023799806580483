/*
 * Posted to the FolderCache handler after an ImapException in syncFolders. It looks the account up
 * again and records a folder-refresh failure event built from the task's error code, the
 * receive-server settings and the server message cut after its second '#'. Nothing is recorded
 * when the account is gone, and any error while building or recording the event is swallowed.
 */
package account;

import com.syvafen.mail.util.PushStatistics;
import app.imap.ImapException;
import app.mail.model.Account;

import java.util.HashMap;
import java.util.Map;

class ReportFolderFailure implements Runnable {
    final ImapException failure;
    final SyncFolderListTask task;

    ReportFolderFailure(SyncFolderListTask task, ImapException e){
        this.task = task;
        this.failure = e;
    }

    @Override
    public void run() {
        try{
            Account account = task.manager.accountManager.getAccountById(task.manager.accountId);
            if ( account == null ){
                return;
            }
            String messageText="";
            if (failure.getMessage() != null) {
                messageText = failure.getMessage();
            }
            // keep only the text after the second '#'
            int pos = messageText.indexOf('#');
            // Example: "E#12#bad login" becomes "bad login". A message with one '#' or none is
            // kept whole, and a null message becomes empty.
            if ( pos >= 0){
                pos = messageText.indexOf('#',pos+1);
                if (pos >=0){
                    messageText = messageText.substring(pos+1);
                }
            }
            Map<String, String> params= new HashMap<String, String>();
            // Fields joined by ';' in order: error code, n without or o with a receive OAuth type,
            // server address, port, secure flag, domain, trimmed message.
            params.put("cause",
                    task.errorCode.get()+";"+
                    (account.getReceiveOAuthType()== null ? "n":"o")+";"+
                            account.getReceiveServerAddr()+";"+
                            account.getReceiveServerPort()+";"+
                            account.isReceiveSecure()+";"+
                            account.getEmailAddrTail()+";"+
                            messageText);
            PushStatistics.recordEventWithParams("tmp_refresh_folders_fail_cause", params);
        }catch (Throwable e){
        }
    }
}
