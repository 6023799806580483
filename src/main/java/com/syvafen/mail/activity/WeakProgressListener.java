/*
 * Forwards attachment status events for one account id and email to a compose adapter. The adapter
 * is held weakly, so this listener does not keep it alive. Every callback goes through
 * notifyIfMatch, which passes one int to refreshAttachmentById: the progress for progress and stop
 * events, the error code for errors, and notifyInterval for the two range events.
 */
package com.syvafen.mail.activity;

import java.lang.ref.WeakReference;

import app.attachment.MessageComposeAdapter;
import app.attachment2.StatusListener;

// 弱引用进度监听器
class WeakProgressListener implements StatusListener
{

	private long accountId;
	private String email;
	private WeakReference<MessageComposeAdapter> activityRef;

	// init
	WeakProgressListener(MessageComposeAdapter messagecomposeadapter, long l, String s)
	{
		activityRef = new WeakReference<MessageComposeAdapter>(messagecomposeadapter);
		accountId = l;
		email = s;
	}

	// 进度中
	@Override
	public void onProgress(long accountId, String email, int progress)
	{
		notifyIfMatch(accountId, email, progress);
	}

	@Override
	public void onProgressRange(long accountId, String email, int notifyInterval, int targetProgress)
	{
		// The range form passes notifyInterval, not targetProgress, as the int.
		notifyIfMatch(accountId, email, notifyInterval);
	}

	// 进度结束
	@Override
	public void onStop(long accountId, String email, int progress)
	{
		notifyIfMatch(accountId, email, progress);
	}

	// 进度错误
	@Override
	public void onError(long accountId, String email, int errorCode)
	{
		notifyIfMatch(accountId, email, errorCode);
	}

	@Override
	public void onStopRange(long accountId, String email, int notifyInterval, int targetProgress)
	{
		// As with onProgressRange, notifyInterval is forwarded and targetProgress is dropped.
		notifyIfMatch(accountId, email, notifyInterval);
	}

	// 通知匹配
	private void notifyIfMatch(long accountId, String email, int progress)
	{
		// Both the account id and the email must equal the pair given at construction; otherwise
		// the event is dropped.
		if (accountId == this.accountId && email.equals(this.email))
		{
			MessageComposeAdapter adapter;
			// If the adapter has been collected, the event is dropped.
			if ((adapter = this.activityRef.get()) != null)
				adapter.refreshAttachmentById(progress);
		}
	}

}
