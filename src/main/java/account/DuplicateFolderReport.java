/*
 * Records a statistics event after LoadFoldersTask has deleted duplicate folder rows. The event is
 * tagged with the account's email tail, or "Unknown" when the account is no longer found, plus a
 * device summary. Any Throwable is caught and dropped, so reporting has no effect on the handler
 * that runs it.
 */
package account;

import java.util.HashMap;

import com.syvafen.mail.util.DeviceInfoUtil;
import com.syvafen.mail.util.PushStatistics;
import app.mail.model.Account;

class DuplicateFolderReport implements Runnable {
    final LoadFoldersTask loadTask;

    DuplicateFolderReport(LoadFoldersTask loadTask) {
        this.loadTask = loadTask;
    }

    public void run() {
        try {
            HashMap<String, String> params = new HashMap<>();
            String key = "email_type";
            Account accountById = this.loadTask.folderCache.accountManager.getAccountById(this.loadTask.folderCache.accountId);
            params.put(key, accountById == null ? "Unknown" : accountById.getEmailAddrTail());
            params.put("device_info", DeviceInfoUtil.getDeviceSummary());
            PushStatistics.recordEventWithParams("duplicate_folder_when_folder_model_load", params);
        } catch (Throwable ignored) {
        }
    }
}
