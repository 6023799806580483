/*
 * Waits for an account event for one account id and then completes a pending compose action. It
 * unregisters from that account's mail cache, optionally removes the activity from
 * activeComposers, and then either sends the mail or saves a draft. The activity is held weakly,
 * so a pending callback does not keep a closed screen alive; if the activity has been collected,
 * nothing happens after unregistering.
 */
package com.syvafen.mail.activity;

import java.lang.ref.WeakReference;

import account.AccountMailCache;
import account.IdCallback;

// 延迟回调，对应账户回调后发送邮件或保存草稿
class DelayedActivityCallback implements IdCallback
{
	WeakReference<MessageComposeActivity> activityRef;
	long accountId;
	boolean returnToList;
	boolean removeFromCache;

	public DelayedActivityCallback(MessageComposeActivity messagecomposeactivity, long l, boolean flag, boolean flag1)
	{
		activityRef = new WeakReference<MessageComposeActivity>(messagecomposeactivity);
		accountId = l;
		returnToList = flag;
		removeFromCache = flag1;
	}

	@Override
	public void onAccountEvent(long l)
	{
		if(accountId != l)
			return;
		AccountMailCache mailcache;
		mailcache = AccountMailCache.forAccount(accountId);
		// The callback is removed first, so a later event for this account does not repeat the
		// action.
		mailcache.removeMailChangeListener(this);
		MessageComposeActivity messagecomposeactivity;
		messagecomposeactivity = activityRef.get();
		if(messagecomposeactivity == null)
			return;
		if(removeFromCache)
			MessageComposeActivity.activeComposers.remove(messagecomposeactivity);
		if(returnToList)
		{
			messagecomposeactivity.sendMail();
			return;
		}
		// removeFromCache is passed on to saveDraft as its flag.
		messagecomposeactivity.saveDraft(removeFromCache);
	}

}
