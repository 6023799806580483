/*
 * Posted to the FolderCache handler when the folder merge's Future failed. It records a
 * refresh-failure event naming the wrapped exception, and swallows any error raised while doing
 * so.
 */
package account;

import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

class ReportExecutionFailure implements Runnable {
    final ExecutionException executionException;
    final SyncFolderListTask task;
    ReportExecutionFailure(SyncFolderListTask task ,ExecutionException e ){

        this.task = task;
        executionException = e;

    }

    @Override
    public void run() {
        try {
            Map<String, String> params= new HashMap<String, String>();
            Throwable cause = executionException.getCause();
            // Example: a cause of IllegalStateException("bad") gives "ExecutionException --
            // IllegalStateException--bad". If getCause is null, the outer catch swallows the
            // resulting exception and nothing is recorded.
            params.put("cause","ExecutionException -- "+
                    cause.getClass().getSimpleName()+"--"+
                    cause.getMessage());
            PushStatistics.recordEventWithParams("tmp_refresh_folders_fail_cause", params);
        }catch (Throwable e){
        }
    }
}
