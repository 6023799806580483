/*
 * Tracks whether the app is unlocked, stores the unlock password as an MD5 digest in AppSettings,
 * and decides when protected accounts need a password prompt. As activity lifecycle callbacks, it
 * counts started activities. The first start after all activities were stopped relocks the app.
 * While the app is locked, each started BaseActivity gets a deferred prompt check. Unlock requests
 * launch PasswordProtectionActivity with a request code and park the caller's callback under that
 * code, and the take methods hand each callback back once. It also finishes older password screens
 * whenever a new one is created, so only the newest stays tracked.
 */
package com.syvafen.mail.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.syvafen.mail.activity.BaseActivity;
import com.syvafen.mail.activity.PasswordProtectionActivity;
import com.syvafen.mail.util.CodecUtils;
import com.syvafen.mail.util.ToastHelper;

import account.AccountManager;
import app.database.AppSettings;
import app.mail.model.Account;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppLockManager implements Application.ActivityLifecycleCallbacks {

	public static final AppLockManager INSTANCE = new AppLockManager();

	/**
	 * Posts to the main thread so a prompt runs after the current lifecycle callback has returned.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private final Set<PasswordProtectionActivity> passwordActivities = new HashSet<PasswordProtectionActivity>();

	private final SparseArray<UnlockCallback> unlockCallbacks = new SparseArray<UnlockCallback>();

	private final SparseArray<UnlockResultCallback> resultCallbacks = new SparseArray<UnlockResultCallback>();

	/**
	 * Counts activities between onActivityStarted and onActivityStopped; zero means no activity of
	 * the app is started.
	 */
	private int startedCount = 0;

	/**
	 * Cleared on each return to the foreground unless skipNextLock was called; while false, each
	 * started BaseActivity gets a prompt check.
	 */
	private boolean unlocked = false;

	boolean lockEnabled = true;

	/**
	 * One-shot flag: it suppresses the relock on the next foreground start only, and every
	 * onActivityStarted clears it.
	 */
	private boolean skipNextLock = false;

	private boolean savedLockEnabled = true;
	
	private final AccountManager accountManager = AccountManager.getInstance();
	
	private final AtomicInteger requestCounter = new AtomicInteger(0);
	
	private final AtomicInteger resultCounter = new AtomicInteger(0);

	private AppLockManager() {

	}

	/**
	 * Stores only the digest; an empty digest would read back as no password, so it is rejected
	 * with an exception instead.
	 */
	public void setPassword(String pw) {
		String hashPw = CodecUtils.md5(pw);
		if (TextUtils.isEmpty(hashPw)) {
			throw new IllegalArgumentException("the md5 for pw is empty!");
		}

		AppSettings.getInstance().setPasswdProtectionPw(hashPw);
	}

	public void clearPassword() {
		AppSettings.getInstance().setPasswdProtectionPw("");
	}

	/**
	 * With no stored digest any input passes; otherwise the input's digest must equal the stored
	 * one exactly.
	 */
	public boolean verifyPassword(String pw) {
		String hashPw = AppSettings.getInstance().getPasswdProtectionPw();
		return TextUtils.isEmpty(hashPw)
				|| hashPw.equals(CodecUtils.md5(pw));
	}

	/**
	 * 是否设置了应用解锁密码.
	 */
	public boolean hasPassword() {
		return !TextUtils.isEmpty(AppSettings.getInstance()
				.getPasswdProtectionPw());
	}

	/**
	 * 检查是否需要解锁.
	 */
	public boolean isProtectionRequired() {
		// Returns before touching the accounts: an unlocked app, or no password, means nothing is
		// protected.
		if (unlocked || !hasPassword()) {
			return false;
		}

		// Protection is needed as soon as one account has its password flag set; an empty account
		// list gives false.
		List<Account> accounts = accountManager.getAccounts();
		for (Account account : accounts) {
			if (account.isPasswordEnabled()) {
				return true;
			}
		}

		return false;
	}

	public boolean isFolderProtected(long fid) {
		if (unlocked || !hasPassword()) {
			return false;
		}
		
		// An id with no matching account counts as unprotected.
		Account account = accountManager.getAccountById(fid);
		return account != null ? account.isPasswordEnabled() : false;
	}

	/**
	 * 当进入受保护区域时，需要发起解锁请求.
	 * 
	 * @param callback         解锁回调
	 */
	public void requireUnlock(Activity activity, boolean alarming, UnlockCallback callback) {
		// Without a password the callback fires at once and synchronously, and no password screen
		// is shown.
		if (!hasPassword()) {
			if (callback != null) {
				callback.onUnlocked(activity);
			}
			return;
		}

		// set callback
		int requestCode = requestCounter.getAndIncrement();
		// Codes come from a counter starting at 0; a null callback leaves no entry, so
		// takeUnlockCallback later returns null for that code.
		if (callback != null) {
			unlockCallbacks.append(requestCode, callback);
		}

		PasswordProtectionActivity.startConfirm(activity, alarming, requestCode);
	}
	
	/**
	 * 同时带有设置密码功能.
	 */
	public void requireUnlockWithResult(BaseActivity activity, boolean alarming, UnlockResultCallback callback) {
		// Uses its own counter and map, so its codes may coincide with requireUnlock codes without
		// clashing; this path opens the setup screen even when no password exists yet.
		int requestCode = resultCounter.getAndIncrement();
		
		if (callback != null) {
			resultCallbacks.append(requestCode, callback);
		}
		
		PasswordProtectionActivity.startSetup(activity, alarming, requestCode);
	}

	/**
	 * Hands out a callback once: the entry is deleted, so a second call with the same code returns
	 * null.
	 */
	public UnlockCallback takeUnlockCallback(int requestCode) {
		UnlockCallback result = unlockCallbacks.get(requestCode);
		unlockCallbacks.delete(requestCode);
		return result;
	}
	
	public UnlockResultCallback takeResultCallback(int requestCode) {
		UnlockResultCallback result = resultCallbacks.get(requestCode);
		resultCallbacks.delete(requestCode);
		return result;
	}

	public void setUnlocked(boolean flag) {
		unlocked = flag;
	}

	public void setLockEnabled(boolean flag) {
		lockEnabled = flag;
	}

	public boolean hasStartedActivities() {
		return startedCount != 0;
	}

	/**
	 * restoreLockState puts back the value captured here; each save overwrites the previous one.
	 */
	public void saveLockState() {
		savedLockEnabled = lockEnabled;
	}

	public void restoreLockState() {
		lockEnabled = savedLockEnabled;
	}

	public void skipNextLock() {
		skipNextLock = true;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Finishes every earlier password screen before recording the new one, so at most one
		// stays tracked.
		if (activity instanceof PasswordProtectionActivity) {
			for (PasswordProtectionActivity activity_ : passwordActivities) {
				activity_.finish();
			}

			passwordActivities.clear();
			passwordActivities.add((PasswordProtectionActivity) activity);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// The app is coming to the foreground, so it relocks unless a skip was requested.
		if (startedCount == 0) {
			if (!skipNextLock) {
				unlocked = false;
				lockEnabled = true;
			}
		}

		skipNextLock = false;

		// Posted rather than run inline so the prompt starts after this callback; the runnable
		// asks the activity whether a lock is needed.
		if (!unlocked && activity instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) activity;
			handler.post(new PasswordPromptRunnable(this, baseActivity));
		}

		// Traffic usage is reset both when the first activity starts and when the last one stops.
		if (startedCount == 0) {
			TrafficCounter.instance.resetUsage();
		}
		startedCount++;
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		startedCount--;
		// The last started activity has stopped, so pending toasts are dropped and traffic usage
		// is reset.
		if (startedCount == 0) {
			ToastHelper.cancelAll();
			TrafficCounter.instance.resetUsage();
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Keeps destroyed screens out of the set, so onActivityCreated does not finish them again.
		if (activity instanceof PasswordProtectionActivity) {
			passwordActivities.remove((PasswordProtectionActivity) activity);
		}
	}

}
