/*
 * Handles the account event that follows a mail load: it unregisters itself from the mail store,
 * closes the shared progress dialog, reloads the list and, if a scroll restore was requested,
 * scrolls to the sending item.
 */
package com.syvafen.mail.activity;

import android.content.res.Resources;

import com.syvafen.mail.R;

import account.IdCallback;

class MailDetailLoadCompleteListener
	implements IdCallback
{
	final MailDetailActivity mailDetailActivity;
	
	MailDetailLoadCompleteListener(MailDetailActivity mailDetailActivity)
	{
		this.mailDetailActivity = mailDetailActivity;
	}
	
	@Override
	public void onAccountEvent(long accountId)
	{
		// Removing itself first means later events do not run this handler again.
		mailDetailActivity.mailStore.removeMailChangeListener(this);

		if (mailDetailActivity.dialog != null)
		{
			mailDetailActivity.dialog.dismiss();
			mailDetailActivity.dialog = null;
		}
		
		mailDetailActivity.refreshMailList();
		
		if (mailDetailActivity.needScrollRestore)
		{
			// The flag is cleared before use so the restore happens once. Example: an 8px item gap
			// plus a 16px first offset places the sending item 24px below the list top.
			mailDetailActivity.needScrollRestore = false;
			
			int position = mailDetailActivity.mailAdapter.indexOfSending();
			
			// A negative index skips the scroll and leaves the list where refreshMailList put it.
			if (position >= 0)
			{
				int positionOffset = 0;

				Resources resources = mailDetailActivity.getResources();
				positionOffset += resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_item_gap);
				positionOffset += resources.getDimensionPixelOffset(R.dimen.mail_detail_first_position_offset);
				
				mailDetailActivity.mailListView.setSelectionFromTop(position, positionOffset);
			}
		}
	}
}
