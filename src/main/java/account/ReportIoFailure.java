/*
 * Posted to the FolderCache handler after an IOException in syncFolders. Only when the network is
 * available, and the account still exists, does it record a refresh-failure event with the error
 * code, the receive-server settings and the exception's class and message. Errors from the
 * statistics call are swallowed.
 */
package account;

import com.syvafen.mail.util.NetworkMonitor;
import com.syvafen.mail.util.PushStatistics;
import app.mail.model.Account;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class ReportIoFailure implements Runnable {
    final IOException ioException;
    final SyncFolderListTask task;

    ReportIoFailure(SyncFolderListTask task , IOException e){
        this.task = task;
        this.ioException = e;
    }

    @Override
    public void run() {
        try{
            if ( NetworkMonitor.INSTANCE.isNetworkAvailable() ){
                Account account = task.manager.accountManager.getAccountById(task.manager.accountId);
                if ( account == null ){
                    return;
                }
                Map<String, String> params= new HashMap<String, String>();
                // The code is read when this runs, and syncFolders stored 1002 just before
                // posting. The fields follow the same ';' order as the IMAP failure report, ending
                // with class--message.
                params.put("cause",
                        task.errorCode.get()+";"+
                                (account.getReceiveOAuthType()== null ? "n":"o"
                                )+";"+
                                account.getReceiveServerAddr()+";"+
                                account.getReceiveServerPort()+";"+
                                account.isReceiveSecure()+";"+
                                account.getEmailAddrTail()+";"+
                                ioException.getClass().getSimpleName()+"--"+ioException.getMessage());
                PushStatistics.recordEventWithParams("tmp_refresh_folders_fail_cause", params);
            }
        }catch (Throwable e){
        }
    }
}
