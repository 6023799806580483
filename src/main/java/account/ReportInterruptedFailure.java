package account;

import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Records a fixed cause when the wait for the merge was interrupted. Any error is swallowed.
 */
class ReportInterruptedFailure implements Runnable {

    final SyncFolderListTask task;

    ReportInterruptedFailure(SyncFolderListTask task ){
        this.task = task;
    }

    @Override
    public void run() {
        try {
            Map<String, String> params= new HashMap<String, String>();
            params.put("cause","Interruptted!");
            PushStatistics.recordEventWithParams("tmp_refresh_folders_fail_cause", params);
        }catch (Throwable e){
        }
    }
}
