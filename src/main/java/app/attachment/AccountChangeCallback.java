/*
 * Unlock callback for one chosen sender account: a successful unlock makes it the compose sender
 * through selectFromAccount, and a denial leaves the sender as it was.
 */
package app.attachment;

import android.app.Activity;

import app.mail.model.Account;
import com.syvafen.mail.helper.UnlockCallback;

  class AccountChangeCallback implements UnlockCallback
	{
	   final MessageComposeAdapter owner;
		private Account	account;

		public AccountChangeCallback(  MessageComposeAdapter owner ,  Account account )
		{
		    this.owner = owner;
			this.account = account;
		}

		@Override
		public void onUnlocked( Activity activity )
		{
			owner.selectFromAccount(account);
		}

		@Override
        public void onDenied(Activity activity) {
        }
	}
