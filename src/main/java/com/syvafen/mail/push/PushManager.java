/*
 * Tracks push for each account folder in three maps: IDLE triggers, polling triggers and retry
 * strategies. All three are keyed "accountId-folderRowId" and guarded by the instance lock. Public
 * start and stop calls fill and empty the maps, and IdleEventForwarder and
 * ReconnectRequesterAdapter feed trigger events and retry requests back into the handlers below.
 * Each handler first checks under the lock that the key is still in some map; if a stop removed
 * it, the event starts nothing new. Map changes happen under the lock, while stop, destroy, start
 * and reconnect calls on removed or new objects run after it is released.
 */
package com.syvafen.mail.push;

import android.os.Handler;
import android.text.TextUtils;

import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.helper.SyncTaskManager;
import com.syvafen.mail.util.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import account.AccountManager;
import account.ServerChangeListener;
import account.FolderCache;
import app.mail.model.Account;
import app.mail.model.MailFolder;

public final class PushManager {

	/**
	 * Eager singleton; building it registers the account listener as soon as the class is
	 * initialised.
	 */
	public static final PushManager INSTANCE = new PushManager();
	
	
	/**
	 * The value is the IDLE trigger currently accepted for the folder; onIDLESuccess and
	 * startIDLEReconnect may replace it.
	 */
	private final HashMap<String, IDLERefreshTrigger> idleTriggers = new HashMap<String, IDLERefreshTrigger>();
	/**
	 * Filled by onIDLENotSupported and onIDLETemporaryFail; onIDLESuccess removes the entry again.
	 */
	private final HashMap<String, PollingRefreshTrigger> pollingTriggers = new HashMap<String, PollingRefreshTrigger>();
	/**
	 * An entry here keeps the folder counted as active after its IDLE trigger was removed, which
	 * is what lets a later startIDLEReconnect go ahead.
	 */
	private final HashMap<String, IDLERetryStrategy> retryStrategies = new HashMap<String, IDLERetryStrategy>();

	/**
	 * One shared callback object is handed to every IDLE trigger this class creates.
	 */
	private final IDLEExceptionHandler idleListener = new IdleEventForwarder(this); 

    /**
     * Given to each retry strategy; its scheduleRetry leads to startIDLEReconnect.
     */
    private final RetryScheduler reconnectRequester = new ReconnectRequesterAdapter(this); 
    private final ServerChangeListener accountChangeListener = new AccountChangeListener(this);

	/**
	 * Field initialisers run before this body, so accountChangeListener is already built when it
	 * is registered.
	 */
	private PushManager() {
	    AccountManager.getInstance().addPushListener(accountChangeListener);
	}

	// Reports an unexpected IDLE stop on the main thread.
	static void postUnexpectedStop(IDLERefreshTrigger trigger) {
		// A new Handler on the application's main looper is built per call, so the report runs on
		// that thread rather than the caller's.
		new Handler(LightMailApplication.getInstance().getMainLooper()).post(new UnexpectedStopReporter(trigger));
	}
	
	/**
	 * Synchronized, so the active check and the put cannot interleave with the handlers below; the
	 * trigger is started while the lock is held, unlike in startIDLEReconnect.
	 */
	public synchronized void startPush(Account accountInfo, MailFolder folderInfo) {
		AppLogger.logPush("PushManager startPush(AccountInfo, FolderInfo)" + describeFolder(accountInfo, folderInfo));

	    // Active means the key is in any of the three maps, so a folder that is polling or waiting
	    // on a retry strategy is also left alone.
	    if (isFolderActive(accountInfo, folderInfo)){
            // if found a existed tigger， don't create a new one.
            AppLogger.logPush("This folder is exsited in PushManager. return" + describeFolder(accountInfo, folderInfo));
	        return;
	    }

        // Uses the constructor without a UID; the reconnect path passes the UID handed over by a
        // strategy.
        IDLERefreshTrigger refreshTrigger = new IDLERefreshTrigger(accountInfo, folderInfo, idleListener);
		refreshTrigger.start();
        idleTriggers.put(folderKey(accountInfo, folderInfo), refreshTrigger);
	}

	/**
	 * Not synchronized itself; it resolves the ids to objects and delegates, returning without
	 * effect when the account or the folder is not found.
	 */
	public void startPushById(final long accountId, final long folderRowId) {
		AppLogger.logPush("PushManager startPush(AccountId, FolderId)" + describeAccountFolder(accountId, folderRowId));

		final Account accountInfo = AccountManager.getInstance().getAccountById(accountId);
		if (accountInfo == null) {
			return;
		}
		// get folder
		final MailFolder folderInfo = FolderCache.getInstance(accountId).getFolder(folderRowId);
		if (folderInfo == null) {
			return;
		}
		
		startPush(accountInfo, folderInfo);
	}

	/**
	 * Starts push for every sync-enabled folder once the sync task manager notifies its listener.
	 */
	public void startPushAllConfiguredFolders() {

		AppLogger.logPush("PushManager startPush4AllConfiguredFolder()");

        SyncTaskManager mgr = SyncTaskManager.getInstance();
        // The listener is added before startSync so it is in place before this sync can notify it;
        // it removes itself on its first onChanged, so each call starts folders once.
        mgr.addListener(new StartAllFoldersTask(this, mgr));
        mgr.startSync();

	}

	/**
	 * Same pattern as startPushAllConfiguredFolders, limited to one account; nothing starts until
	 * the sync notifies StartAccountTask.
	 */
	public void startPushByAccount(final long accountId) {
		AppLogger.logPush("PushManager startPushByAccount()" + describeAccountFolder(accountId, 0));

        SyncTaskManager mgr = SyncTaskManager.getInstance();
        mgr.addListener(new StartAccountTask(this, mgr, accountId));
        mgr.startSync();

    }

    /**
     * Removes every entry of the account from all three maps under the lock, then stops triggers
     * and destroys strategies after releasing it. Entries whose value is null are removed as well;
     * the null is collected and skipped later.
     */
    public void stopPushByAccount(final long accountId) {
        AppLogger.logPush("PushManager stopPushByAccount()" + describeAccountFolder(accountId, 0));

        // Stop all triggers.
        List<RefreshTrigger> refreshTriggers = new ArrayList<RefreshTrigger>();
        // This local list shadows the field of the same name; the field is reached as
        // this.retryStrategies below.
        List<IDLERetryStrategy> retryStrategies = new ArrayList<IDLERetryStrategy>();
        synchronized (this) {
            // Removal goes through the iterator so the map can be changed while it is walked.
            Iterator<Map.Entry<String, IDLERefreshTrigger>> iterator = idleTriggers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, IDLERefreshTrigger> next = iterator.next();
                if (next != null) {
                    IDLERefreshTrigger trigger = next.getValue();
                    // Matching is by the stored trigger's account id, so every folder of the
                    // account is dropped whatever its key.
                    if (trigger == null || trigger.getAccountInfo().getAccountId() == accountId) {
                        iterator.remove();
                        refreshTriggers.add(trigger);
                    }
                }
            }
            Iterator<Map.Entry<String, PollingRefreshTrigger>> iterator2 = pollingTriggers.entrySet().iterator();
            while (iterator2.hasNext()) {
                Map.Entry<String, PollingRefreshTrigger> next = iterator2.next();
                if (next != null) {
                    PollingRefreshTrigger trigger = next.getValue();
                    if (trigger == null || trigger.getAccountInfo().getAccountId() == accountId) {
                        iterator2.remove();
                        refreshTriggers.add(trigger);
                    }
                }
            }
            // stop all retry strategy
            Iterator<Map.Entry<String, IDLERetryStrategy>> iterator3 = this.retryStrategies.entrySet().iterator();
            while (iterator3.hasNext()) {
                Map.Entry<String, IDLERetryStrategy> next = iterator3.next();
                if (next != null) {
                    IDLERetryStrategy trigger = next.getValue();
                    if (trigger == null || trigger.getAccount().getAccountId() == accountId) {
                        iterator3.remove();
                        retryStrategies.add(trigger);
                    }
                }
            }
        }
        // A later handler event from these triggers finds its key gone and starts nothing.
        for (RefreshTrigger refreshTrigger : refreshTriggers) {
            if (refreshTrigger != null) {
                refreshTrigger.stop();
            }
        }
        for (IDLERetryStrategy retryStrategy : retryStrategies) {
            if (retryStrategy != null) {
                retryStrategy.destroy();
            }
        }
	}
	
	/**
	 * folderId is the folder row id, as in startPushById; once the key is gone from all maps,
	 * later events for this folder see it inactive.
	 */
	public void stopPush(final long accountId, final long folderId) {
		AppLogger.logPush("PushManager StopPush()" + describeAccountFolder(accountId, folderId));

        final String folderKey = buildKey(accountId, folderId);
        IDLERetryStrategy retryStrategy;
        RefreshTrigger idleTrigger ;
        RefreshTrigger pollingTrigger;
        synchronized (this) {
            retryStrategy = this.retryStrategies.remove(folderKey);
            idleTrigger = idleTriggers.remove(folderKey);
            pollingTrigger = pollingTriggers.remove(folderKey);
        }
        // The strategy is destroyed first, then polling and IDLE are stopped, all outside the
        // lock.
        if (retryStrategy != null) {
            retryStrategy.destroy();
        }
        if (pollingTrigger != null) {
            pollingTrigger.stop();
        }
        if (idleTrigger != null) {
            idleTrigger.stop();
        }
	}

	/**
	 * Reads the maps without locking; every caller in this class holds the lock on this when
	 * calling it.
	 */
	private boolean isFolderActive(Account accountInfo, MailFolder folderInfo){
	    return isFolderRegistered(accountInfo.getAccountId(), folderInfo.getRowId());
	}
	
	private boolean isFolderRegistered(long accountId, long folderId) {
        final String folderKey = buildKey(accountId, folderId);
        // True if any mechanism, including a waiting retry strategy, is registered for the key.
        return idleTriggers.containsKey(folderKey) || pollingTriggers.containsKey(folderKey)
                || retryStrategies.containsKey(folderKey);
    }
	
    /**
     * Drops the IDLE trigger and keeps or installs an IdleRetryStrategyShort for the folder,
     * replacing a strategy of another class. Leaving the strategy in the map keeps the folder
     * active for the later startIDLEReconnect call. The failing trigger is stopped even when the
     * folder is inactive.
     */
    void onIDLEAuthFail(IDLERefreshTrigger trigger) {
        AppLogger.logPush("PushManager onIDLEAuthFail()" + triggerDescription(trigger));

        List<RefreshTrigger> stopTriggers = new ArrayList<RefreshTrigger>();
        // The reporting trigger is always queued for stopping, whether or not it is still the
        // registered one.
        stopTriggers.add(trigger);
        IDLERetryStrategy stopStrategy = null;
        IDLERetryStrategy strategy = null;
        String key = triggerKey(trigger);
        synchronized (this) {
            // Checked under the lock, so a concurrent stopPush either runs first and this handler
            // starts nothing, or runs after and removes the strategy created here.
            if (isFolderActive(trigger.getAccountInfo(), trigger.getFolderInfo())) { // folder maintainence for IDLE trigger object.
                // May add a different registered trigger, or null; nulls are skipped when
                // stopping.
                stopTriggers.add(idleTriggers.remove(key));

                strategy = this.retryStrategies.get(key);
                if (strategy != null) {
                    // A second auth failure for the folder therefore reuses the strategy created
                    // by the first instead of adding another.
                    if (strategy instanceof IdleRetryStrategyShort) {
                        // if existed strategy is the same type(Short), use it.
                        AppLogger.logPush("Find a existed RecconectStrategy and use it." + triggerDescription(trigger));
                        stopStrategy = null;
                    }
                    else {
                        // if not same strategy, stop old strategy and create a new one.
                        AppLogger
                                .logPush("Find a existed RecconectStrategy, but it's not right type, abandon it."
                                        + triggerDescription(trigger));
                        // The replaced strategy is only taken out of the map here; its destroy
                        // runs after the lock is released.
                        stopStrategy = this.retryStrategies.remove(key);
                        strategy = null;
                    }
                }
                if (strategy == null) {
                    AppLogger.logPush("Create a new ReconnectStrategy." + triggerDescription(trigger));
                    strategy = new IdleRetryStrategyShort(trigger.getAccountInfo(), trigger.getFolderInfo(), trigger
                            .getLatestUid(), reconnectRequester);
                    this.retryStrategies.put(key, strategy);
                }
            }
            else {
                // This folder has been stopped externally.
                // Do not start retry strategy.
                AppLogger.logPush("Push for this Folder is stopped externally. No RetryStrategy will be shcheduled."
                        + triggerDescription(trigger));
                strategy = null;
            }

        }
        // Stop expired objects out of lock, keep others running under lock.
        for (RefreshTrigger stopTrigger : stopTriggers) {
            if (stopTrigger != null) {
                stopTrigger.stop();
            }
        }
        if (stopStrategy != null) {
            stopStrategy.destroy();
        }
        // Runs outside the lock. The strategy can call back into startIDLEReconnect through
        // reconnectRequester, which takes the lock.
        if (strategy != null) {
            // start reconnecting
            strategy.checkPriorityAndReconnect();
        }

    }

    /**
     * Same steps as onIDLEAuthFail, using IdleRetryStrategyLong.
     */
    final void onIDLEFolderSelectFail(IDLERefreshTrigger trigger) {

        AppLogger.logPush("PushManager onIDLEFolderSELECTFail()" + triggerDescription(trigger));

        List<RefreshTrigger> stopTriggers = new ArrayList<RefreshTrigger>();
        stopTriggers.add(trigger);
        IDLERetryStrategy stopStrategy = null;
        IDLERetryStrategy strategy = null;
        String key = triggerKey(trigger);
        synchronized (this) {
            if (isFolderActive(trigger.getAccountInfo(), trigger.getFolderInfo())) { // folder maintainence for IDLE trigger object.

                stopTriggers.add(idleTriggers.remove(key));

                strategy = this.retryStrategies.get(key);
                if (strategy != null) {
                    // Select failures share a strategy only with earlier select failures; a Short
                    // or Medium strategy for the key is replaced.
                    if (strategy instanceof IdleRetryStrategyLong) {
                        AppLogger.logPush("Find a existed RecconectStrategy and use it." + triggerDescription(trigger));
                        stopStrategy = null;
                    }
                    else {
                        AppLogger
                                .logPush("Find a existed RecconectStrategy, but it's not right type, abandon it."
                                        + triggerDescription(trigger));
                        stopStrategy = this.retryStrategies.remove(key);
                        strategy = null;
                    }
                }
                if (strategy == null) {
                    AppLogger.logPush("Create a new ReconnectStrategy." + triggerDescription(trigger));
                    strategy = new IdleRetryStrategyLong(trigger.getAccountInfo(), trigger.getFolderInfo(), trigger
                            .getLatestUid(), reconnectRequester);
                    this.retryStrategies.put(key, strategy);
                }
            }
            else {
                // This folder has been stopped externally.
                // Do not start retry strategy.
                AppLogger.logPush("Push for this Folder is stopped externally. No RetryStrategy will be shcheduled."
                        + triggerDescription(trigger));
                strategy = null;
            }
        }
      // Stop expired objects out of lock, keep others running under lock.
        for (RefreshTrigger stopTrigger : stopTriggers) {
            if (stopTrigger != null) {
                stopTrigger.stop();
            }
        }
        if (stopStrategy != null) {
            stopStrategy.destroy();
        }
        if (strategy != null) {
         // start reconnecting
            strategy.checkPriorityAndReconnect();
        }

    }

    /**
     * Same steps as onIDLEAuthFail, using IdleRetryStrategyMedium.
     */
    final void onIDLEConnectionLost(IDLERefreshTrigger trigger) {

        AppLogger.logPush("PushManager onIDLEConnectionLost()" + triggerDescription(trigger));

        List<RefreshTrigger> stopTriggers = new ArrayList<RefreshTrigger>();
        stopTriggers.add(trigger);
        IDLERetryStrategy stopStrategy = null;
        IDLERetryStrategy strategy = null;
        String key = triggerKey(trigger);
        synchronized (this) {
            if (isFolderActive(trigger.getAccountInfo(), trigger.getFolderInfo())) { // folder maintainence for IDLE trigger object.

                stopTriggers.add(idleTriggers.remove(key));

                strategy = this.retryStrategies.get(key);
                if (strategy != null) {
                    // An existing Medium strategy is reused, including one created by
                    // onIDLEUnknownError, since both handlers use this class.
                    if (strategy instanceof IdleRetryStrategyMedium) {
                        AppLogger.logPush("Find a existed RecconectStrategy and use it." + triggerDescription(trigger));
                        stopStrategy = null;
                    }
                    else {
                        AppLogger
                                .logPush("Find a existed RecconectStrategy, but it's not right type, abandon it."
                                        + triggerDescription(trigger));
                        stopStrategy = this.retryStrategies.remove(key);
                        strategy = null;
                    }
                }
                if (strategy == null) {
                    AppLogger.logPush("Create a new ReconnectStrategy." + triggerDescription(trigger));
                    strategy = new IdleRetryStrategyMedium(trigger.getAccountInfo(), trigger.getFolderInfo(), trigger
                            .getLatestUid(), reconnectRequester);
                    this.retryStrategies.put(key, strategy);
                }
            }
            else {
                // This folder has been stopped externally.
                // Do not start retry strategy.
                AppLogger.logPush("Push for this Folder is stopped externally. No RetryStrategy will be shcheduled."
                        + triggerDescription(trigger));
                strategy = null;
            }
        }
        // Stop expired objects out of lock, keep others running under lock.
        for (RefreshTrigger stopTrigger : stopTriggers) {
            if (stopTrigger != null) {
                stopTrigger.stop();
            }
        }
        if (stopStrategy != null) {
            stopStrategy.destroy();
        }
        if (strategy != null) {
            // start reconnecting
            strategy.checkPriorityAndReconnect();
        }
    }
    
    /**
     * Handles an unclassified IDLE error like a lost connection, with an IdleRetryStrategyMedium,
     * so the two kinds of failure share one strategy per folder.
     */
    final void onIDLEUnknownError(IDLERefreshTrigger trigger) {
        AppLogger.logPush("PushManager onIDLEUnknowError()" + triggerDescription(trigger));

        List<RefreshTrigger> stopTriggers = new ArrayList<RefreshTrigger>();
        stopTriggers.add(trigger);
        IDLERetryStrategy stopStrategy = null;
        IDLERetryStrategy strategy = null;
        String key = triggerKey(trigger);
        synchronized (this) {
            if (isFolderActive(trigger.getAccountInfo(), trigger.getFolderInfo())) { // folder maintainence for IDLE trigger object.

                stopTriggers.add(idleTriggers.remove(key));

                strategy = this.retryStrategies.get(key);
                if (strategy != null) {
                    if (strategy instanceof IdleRetryStrategyMedium) {
                        AppLogger.logPush("Find a existed RecconectStrategy and use it." + triggerDescription(trigger));
                        stopStrategy = null;
                    }
                    else {
                        AppLogger
                                .logPush("Find a existed RecconectStrategy, but it's not right type, abandon it."
                                        + triggerDescription(trigger));
                        stopStrategy = this.retryStrategies.remove(key);
                        strategy = null;
                    }
                }
                if (strategy == null) {
                    AppLogger.logPush("Create a new ReconnectStrategy." + triggerDescription(trigger));
                    strategy = new IdleRetryStrategyMedium(trigger.getAccountInfo(), trigger.getFolderInfo(), trigger
                            .getLatestUid(), reconnectRequester);
                    this.retryStrategies.put(key, strategy);
                }
            }
            else {
                // This folder has been stopped externally.
                // Do not start retry strategy.
                AppLogger.logPush("Push for this Folder is stopped externally. No RetryStrategy will be shcheduled."
                        + triggerDescription(trigger));
                strategy = null;
            }
        }
        // Stop expired objects out of lock, keep others running under lock.
        for (RefreshTrigger stopTrigger : stopTriggers) {
            if (stopTrigger != null) {
                stopTrigger.stop();
            }
        }
        if (stopStrategy != null) {
            stopStrategy.destroy();
        }
        if (strategy != null) {
            // start reconnecting
            strategy.checkPriorityAndReconnect();
        }
    }
	    
    /**
     * Makes the reporting trigger the registered IDLE trigger and clears the fallback. Any polling
     * trigger, any other registered IDLE trigger and the retry strategy are removed, then stopped
     * or destroyed. If the folder is no longer active, the reporting trigger itself is stopped
     * instead.
     */
    final void onIDLESuccess(IDLERefreshTrigger trigger) {
        // Success now.
        // Stop all reconnect strategies, and remove polling trigger if exist.

        AppLogger.logPush("PushManager onIDLESuccess()" + triggerDescription(trigger));

        List<RefreshTrigger> stopTriggers = new ArrayList<RefreshTrigger>();
        IDLERetryStrategy stopStrategy = null;
        String key = triggerKey(trigger);
        synchronized (this) {
            if (isFolderActive(trigger.getAccountInfo(), trigger.getFolderInfo())) {// folder maintain for polling trigger.

                stopTriggers.add(pollingTriggers.remove(key));

                // Example: after startIDLEReconnect registered trigger B, B's success puts B
                // again, put returns B, and nothing extra is stopped.
                RefreshTrigger lastTrigger = idleTriggers.put(key, trigger);
                // Identity check, so the trigger that just succeeded is not stopped.
                if (lastTrigger != trigger) {
                    stopTriggers.add(lastTrigger);
                }

                // Removing the strategy ends the reconnect cycle for this folder; it is destroyed
                // outside the lock.
                stopStrategy = this.retryStrategies.remove(key);

            }
            else {
                // This folder has been stopped externally.
                // Stop current trigger.
                AppLogger
                        .logPush("Push for this Folder is stopped externally. Stop current IDLERefeshTrigger."
                                + triggerDescription(trigger));
                // This trigger is in no map, so no other call here would stop it.
                stopTriggers.add(trigger);
            }
        }
      // Stop expired objects out of lock, keep others running under lock.
        for (RefreshTrigger stopTrigger : stopTriggers) {
            if (stopTrigger != null) {
                stopTrigger.stop();
            }
        }
        if (stopStrategy != null) {
            stopStrategy.destroy();
        }

    }

    /**
     * Moves the folder from IDLE to polling: the IDLE trigger and any retry strategy are removed,
     * and a polling trigger is created only if none is registered. No strategy is installed, so
     * nothing here requests a reconnect.
     */
    final void onIDLENotSupported(IDLERefreshTrigger trigger) {
        AppLogger.logPush("PushManager onIDLENotSupported()" + triggerDescription(trigger));

        List<RefreshTrigger> stopTriggers = new ArrayList<RefreshTrigger>();
        stopTriggers.add(trigger);
        IDLERetryStrategy stopStrategy = null;
        PollingRefreshTrigger newPollingTrigger = null;
        String key = triggerKey(trigger);
        synchronized (this) {
            if (isFolderActive(trigger.getAccountInfo(), trigger.getFolderInfo())) {// folder maintainence for IDLE trigger object.

                // Both the reporting trigger and any registered IDLE trigger are queued for
                // stopping.
                stopTriggers.add(idleTriggers.remove(key));

                // stop reconnect strategy
                stopStrategy = this.retryStrategies.remove(key);

                // check if it's already been its pollingTrigger.
                if (!pollingTriggers.containsKey(key)) {
                    AppLogger.logPush("No existed pollingTrigger found, create new one." + triggerDescription(trigger));
                    newPollingTrigger = new PollingRefreshTrigger(trigger.getAccountInfo(), trigger.getFolderInfo(),
                            trigger.getLatestUid());

                    this.pollingTriggers.put(key, newPollingTrigger);
                }
                else {
                    // don't create a new pollingTrigger, since it's already started.
                    AppLogger.logPush("Find a existed PollingTrigger and keep it." + triggerDescription(trigger));
                }
            }
            else {
                // This folder has been stopped externally.
                // Do nothing.
                AppLogger.logPush("Push for this Folder is stopped externally." + triggerDescription(trigger));
            }
        }


      // Stop expired objects out of lock, keep others running under lock.
        for (RefreshTrigger stopTrigger : stopTriggers) {
            if (stopTrigger != null) {
                stopTrigger.stop();
            }
        }
        // Started outside the lock; it is already in the map, so the folder stayed active
        // throughout.
        if (newPollingTrigger != null) {
            newPollingTrigger.start();
        }

        if (stopStrategy != null) {
            stopStrategy.destroy();
        }

    }

    /**
     * Polling covers the folder while an IdleRetryStrategyExtended tries to return to IDLE. A
     * later onIDLESuccess removes the polling trigger again.
     */
    final void onIDLETemporaryFail(IDLERefreshTrigger trigger) {
        AppLogger.logPush("PushManager onIDLETemporaryFail()" + triggerDescription(trigger));
        PollingRefreshTrigger newPollingTrigger = null;
        List<RefreshTrigger> stopTriggers = new ArrayList<RefreshTrigger>();
        stopTriggers.add(trigger);
        IDLERetryStrategy stopStrategy = null;
        IDLERetryStrategy strategy = null;
        String key = triggerKey(trigger);
        synchronized (this) {
            if (isFolderActive(trigger.getAccountInfo(), trigger.getFolderInfo())) {// folder maintainence for IDLE trigger object.

                stopTriggers.add(idleTriggers.remove(key));

                // check if it's already been its pollingTrigger.
                if (!pollingTriggers.containsKey(key)) {
                    newPollingTrigger = new PollingRefreshTrigger(trigger.getAccountInfo(), trigger.getFolderInfo(),
                            trigger.getLatestUid());

                    this.pollingTriggers.put(key, newPollingTrigger);
                }
                else {
                    // don't create a new pollingTrigger, since it's already started.
                    newPollingTrigger = null;
                }

                strategy = this.retryStrategies.get(key);
                if (strategy != null) {
                    // Reuses only an IdleRetryStrategyExtended; a Short, Medium or Long strategy
                    // left by another failure type is replaced.
                    if (strategy instanceof IdleRetryStrategyExtended) {
                        // if existed strategy is the same type, use it.
                        AppLogger.logPush("Find a existed RecconectStrategy and it's right type, use it."
                                + triggerDescription(trigger));
                        stopStrategy = null;
                    }
                    else {
                        // if not same strategy, stop old strategy and create a new one.
                        AppLogger
                                .logPush("Find a existed RecconectStrategy but it's not right type, Abandon it."
                                        + triggerDescription(trigger));
                        stopStrategy = this.retryStrategies.remove(key);
                        strategy = null;
                    }
                }
                if (strategy == null) {
                    strategy = new IdleRetryStrategyExtended(trigger.getAccountInfo(), trigger.getFolderInfo(), trigger
                            .getLatestUid(), reconnectRequester);
                    this.retryStrategies.put(key, strategy);
                }
            }
            else {
                // This folder has been stopped externally.
                // Do not start retry strategy.
                AppLogger.logPush("Push for this Folder is stopped externally." + triggerDescription(trigger));
                strategy = null;
            }

        }

        // Stop expired objects out of lock, keep others running under lock.
        for (RefreshTrigger stopTrigger : stopTriggers) {
            if (stopTrigger != null) {
                stopTrigger.stop();
            }
        }
        if (stopStrategy != null) {
            stopStrategy.destroy();
        }

        if (newPollingTrigger != null) {
            newPollingTrigger.start();
        }
        if (strategy != null) {
            // run it when polling is started.
            strategy.checkPriorityAndReconnect();
        }

    }

    /**
     * Reached through ReconnectRequesterAdapter when a retry strategy fires. It replaces the
     * registered IDLE trigger with a new one that resumes from lastestUid. The strategy stays
     * registered until onIDLESuccess or a stop removes it.
     */
    final void startIDLEReconnect(Account account, MailFolder folder, long lastestUid) {
        // Runs only while the key is still in some map, normally because the calling strategy is
        // still registered; after stopPush or stopPushByAccount nothing is created.
        AppLogger.logPush("PushManager startIDLEReconnect()" + describeFolder(account, folder));

        List<RefreshTrigger> stopObjects = new ArrayList<RefreshTrigger>();

        // start and replace the old one
        String key = folderKey(account, folder);
        IDLERefreshTrigger trigger;
        synchronized (this) {
            if (isFolderActive(account, folder)) { // folder maintainence for IDLE
                // trigger object.
                // create new trigger
                trigger = new IDLERefreshTrigger(account, folder, lastestUid, idleListener);
                // Replaces whatever IDLE trigger was registered; the old one, if any, is stopped
                // after the lock is released.
                RefreshTrigger exstedTrigger = this.idleTriggers.put(key, trigger);
                stopObjects.add(exstedTrigger);
            }
            else {
                // This folder has been stopped externally.
                // Don't start a new trigger.
                AppLogger.logPush("Push for this Folder is stopped externally." + describeFolder(account, folder));
                trigger = null;
            }
        }
        
      // Stop expired objects out of lock, keep others running under lock.
        for (RefreshTrigger stopTrigger : stopObjects) {
            if (stopTrigger != null) {
                stopTrigger.stop();
            }
        }

        if (trigger != null) {// start out of lock.
            trigger.start();
        }

    }

    /**
     * Stops every folder of the account at once, then asks for a restart that only happens when
     * the next sync notifies StartAccountTask, so push is off in between.
     */
    void onOneAccountChanged(long accountId) {

        AppLogger.logPush("PushManager onOneAccountChanged()" + describeAccountFolder(accountId, 0));

        stopPushByAccount(accountId);
        startPushByAccount(accountId);

    }

	private static String folderKey(Account accountInfo, MailFolder folderInfo) {
		return buildKey(accountInfo.getAccountId(), folderInfo.getRowId());
	}

	private static String triggerKey(RefreshTrigger trigger) {
		return folderKey(trigger.getAccountInfo(), trigger.getFolderInfo());
	}

	/**
	 * Example: account 3 and folder row 12 give "3-12"; the dash keeps pairs such as 31 and 2
	 * apart from 3 and 12.
	 */
	private static String buildKey(long accountId, long folderId) {
		return String.valueOf(accountId) + "-" + String.valueOf(folderId); 
	}
	
	private static String triggerDescription(RefreshTrigger trigger) {
		Account accountInfo = trigger.getAccountInfo();
		MailFolder folderInfo = trigger.getFolderInfo();

		return describeFolder(accountInfo, folderInfo);
	}

	private static String describeFolder(Account accountInfo, MailFolder folderInfo) {
        long accountId = accountInfo.getAccountId();
        // A null folder gives folder id 0 and an empty name, which buildDescription then leaves
        // out.
        long folderId = folderInfo == null ? 0 : folderInfo.getRowId();
        // The account name is rebuilt from its two address parts joined by "@".
        String accountName = accountInfo.getEmailAddrHeader() + "@" + accountInfo.getEmailAddrTail();
        String folderName = folderInfo == null ? "" : folderInfo.getServerName();

        return buildDescription(accountId, folderId, accountName, folderName);
	}
    
    private static String describeAccountFolder(long accountId, long folderId) {
        return buildDescription(accountId, folderId, null, null);
    }
	
    /**
     * Null or empty names are skipped, so describeAccountFolder(3, 0) yields "[AccountId: 3
     * FolderId: 0]".
     */
    private static String buildDescription(long accountId, long folderId, String accountName, String folderName) {
        StringBuilder description = new StringBuilder();
        description.append("[AccountId: ").append(accountId).append(" FolderId: ").append(folderId);
        if (!TextUtils.isEmpty(accountName)) {
            description.append(" AccountName: ").append(accountName);
        }
        if (!TextUtils.isEmpty(folderName)) {
            description.append(" FolderName: ").append(folderName);
        }
        description.append("]");

        return description.toString();
    }

}
