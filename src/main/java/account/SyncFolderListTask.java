/*
 * Refreshes one account's folder list in three chained steps: prepareInput snapshots the account
 * and its cached folders, doInBackground fetches the server list and merges it, and onResult
 * applies the outcome to FolderCache. Every failure becomes a null result: syncFolders stores a
 * code in errorCode and posts a reporter to the cache handler, and handleResult passes that code
 * to scheduleErrorNotify. On success, the cache's folder array is replaced, push follows each
 * folder's sync flag, and removed folders are deleted in the background.
 */
package account;

import android.util.LongSparseArray;
import android.util.Pair;

import com.syvafen.mail.push.PushManager;
import com.syvafen.mail.util.NetworkMonitor;
import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.util.SerialTask;
import com.syvafen.mail.util.ThreadPools;
import app.imap.ImapException;
import app.mail.model.Account;
import app.mail.model.FolderLocator;
import app.mail.model.MailFolder;
import app.mail.parser.ImapMailServerAccess;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

class SyncFolderListTask extends SerialTask<Pair<Account, List<MailFolder>>,
            Pair<LongSparseArray<MailFolder>, List<MailFolder>>>  {

    final FolderCache manager;

    SyncFolderListTask(FolderCache cacheManager , String tag){
        super(tag);
        this.manager = cacheManager;
    }

    /**
     * Starts at 1001. syncFolders overwrites it on each failure: the IMAP error's own code, 1002
     * for I/O, or 1001 for interruption or merge failure. The reporters and handleResult read it
     * later, so it is atomic.
     */
    AtomicInteger errorCode = new AtomicInteger(1001);

    @Override
    public void onResult(Pair<LongSparseArray<MailFolder>, List<MailFolder>> result) {
        handleResult(result);
    }

    @Override
    public Pair<Account, List<MailFolder>> prepareInput() {
        return loadLocalFolders();
    }

    @Override
    public Pair<LongSparseArray<MailFolder>, List<MailFolder>> doInBackground(Pair<Account,
            List<MailFolder>> input) {
        Pair<LongSparseArray<MailFolder>, List<MailFolder>> result;
        result = syncFolders(input);
        return result;
    }

    private long startTime = 0L;

    /**
     * Also stamps startTime, which handleResult uses to time a successful refresh. Returns null
     * when the account no longer exists; otherwise it pairs the account with a new list of the
     * folder objects now in manager.folders.
     */
    public Pair<Account, List<MailFolder>> loadLocalFolders(){
        startTime= System.currentTimeMillis();
        Account account = manager.accountManager.getAccountById(manager.accountId);
        if ( account == null ){
            return null;
        }


        List<MailFolder> localFolders = new ArrayList<MailFolder>();
        for (int i = 0; i < manager.folders.size(); i++) {
            localFolders.add(manager.folders.valueAt(i));
        }
        return new Pair<Account, List<MailFolder>>(account, localFolders);
    }

    public Pair<LongSparseArray<MailFolder>, List<MailFolder>> syncFolders(
            Pair<Account, List<MailFolder>> input) {

        // A null input means loadLocalFolders found no account; this is reported and ends as a
        // failed result.
        if (input == null) {
            manager.handler.post(new NoAccountReporter(this));
            return null;
        }

        Account account = input.first;
        List<MailFolder> localFolders = input.second;
        try {
            List<FolderLocator> searchLoaders = ImapMailServerAccess.getFolderList(account);
            Set<String> serverNames = new HashSet<String>();
            // Drops later locators that repeat a server name and keeps the first, so names INBOX,
            // Sent, INBOX leave INBOX and Sent.
            Iterator<FolderLocator> iterator = searchLoaders.iterator();
            while (iterator.hasNext()) {
                FolderLocator loader = iterator.next();
                if (serverNames.contains(loader.getServerName())) {
                    iterator.remove();
                } else {
                    serverNames.add(loader.getServerName());
                }
            }
            // The merge runs as a Callable on ThreadPools while this thread blocks in future.get;
            // an exception thrown inside the merge surfaces as ExecutionException.
            FetchFoldersCallable task = new FetchFoldersCallable(this, account, localFolders, searchLoaders);
            Future<Pair<LongSparseArray<MailFolder>, List<MailFolder>>> future =
                ThreadPools.submitCallable(task);
            Pair<LongSparseArray<MailFolder>, List<MailFolder>> result =  future.get();
            return result;

        }catch (ImapException e) {
            // Each failure branch stores its code before posting its reporter, so the reporter and
            // handleResult see that code.
            errorCode.set(e.errorCode);
            manager.handler.post(new ReportFolderFailure(this, e));
        }catch(IOException e) {
            errorCode.set(1002);
            manager.handler.post(new ReportIoFailure(this, e));

        } catch (InterruptedException e) {
            errorCode.set(1001);
            manager.handler.post(new ReportInterruptedFailure(this));

        } catch (ExecutionException e) {
            errorCode.set(1001);
            manager.handler.post(new ReportExecutionFailure(this, e));


        }
        return null;
    }

    /**
     * On null, it passes errorCode to scheduleErrorNotify and, when the network is up, records a
     * failure event with the account's domain (or Unknown) and the code. On success, it applies
     * the merge and records the refresh time and folder count.
     */
    public void handleResult(
            Pair<LongSparseArray<MailFolder>, List<MailFolder>> result) {

        if (result == null) {
            manager.scheduleErrorNotify(errorCode.get());
            if ( NetworkMonitor.INSTANCE.isNetworkAvailable() ){
                try {
                    Map<String, String> params= new HashMap<String, String>();
                    Account account =
                        manager.accountManager.getAccountById(manager.accountId);
                    params.put("email_type",
                        account == null ? "Unknown" : account.getEmailAddrTail());
                    params.put("error_code", errorCode.get() +"");
                    PushStatistics.recordEventWithParams("refresh_remote_folders_fail", params);
                }catch (Throwable e){

                }
            }

        } else {
            LongSparseArray<MailFolder> cache = result.first;
            List<MailFolder> removedFolders = result.second;
            // When the account is not ready, the merged result is discarded and the account's
            // stored folders are deleted in the background instead.
            if (manager.isAccountReady()) {
                if (!removedFolders.isEmpty()) {
                    // These are the row ids of folders the merge reported as removed. Push is
                    // stopped for each, AccountMailCache is refreshed with them, and their rows
                    // are deleted on the default pool.
                    List<Long> removedIds = new ArrayList<Long>();
                    for (MailFolder folder : removedFolders) {
                        removedIds.add(folder.getRowId());
                    }
                    for (Long rowId : removedIds) {
                        PushManager.INSTANCE.stopPush(manager.accountId, rowId);
                    }
                    AccountMailCache.refreshFolders(manager.accountId, removedIds);
                    ThreadPools.submitDefault(
                            new SaveFoldersRunnable(this, removedIds));
                }
                // After the swap, push is started for every folder with sync enabled and stopped
                // for the rest, so push state follows the new list.
                manager.folders = cache;
                for (int i = 0; i < manager.folders.size(); ++i) {
                    MailFolder folder = manager.folders.valueAt(i);
                    if (folder.isSyncEnabled()) {
                        PushManager.INSTANCE.startPushById(
                                manager.accountId, folder.getRowId());
                    } else {
                        PushManager.INSTANCE.stopPush(
                                manager.accountId, folder.getRowId());
                    }
                }
            } else {
                ThreadPools.submitDefault(new ResetFoldersRunnable(this));
            }
            // Scheduled on both the ready and not-ready paths, so listeners hear about the refresh
            // either way.
            manager.scheduleStateNotify();
            manager.scheduleListUpdate();

            try {
                Map<String, String> params= new HashMap<String, String>();
                Account account =
                    manager.accountManager.getAccountById(manager.accountId);
                params.put("email_type",
                    account == null ? "Unknown" : account.getEmailAddrTail());
                // On the not-ready path this counts the folders still in the old array, since that
                // array was not replaced.
                params.put("data_count", manager.folders.size()+"");
                PushStatistics.recordTimedEvent("refresh_remote_folders_time", params,
                        System.currentTimeMillis() - startTime);
            }catch (Throwable e){

            }
        }
        // Cleared on success and failure alike, once the result has been handled.
        manager.loadRequested = false;
    }



}
