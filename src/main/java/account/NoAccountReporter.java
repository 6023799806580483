/*
 * Posted to the FolderCache handler when syncFolders had no account; it records a folder-refresh
 * failure event with cause "No account" and swallows any error from the statistics call.
 */
package account;

import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;
import java.util.Map;

class NoAccountReporter implements Runnable {

    final SyncFolderListTask task;

    NoAccountReporter(SyncFolderListTask task){
        this.task = task;
    }

    @Override
    public void run() {
        try {
            Map<String, String> params= new HashMap<String, String>();
            params.put("cause","No account");
            PushStatistics.recordEventWithParams("tmp_refresh_folders_fail_cause", params);
        }catch (Throwable e){
        }
    }
}
