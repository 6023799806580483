/*
 * Opens a blank compose screen from the main screen. It uses the default account when there is one
 * and otherwise the first account in the manager's list; with no accounts the click does nothing.
 */
package com.syvafen.mail.activity;

import android.view.View;

import app.mail.model.Account;
import account.AccountManager;

import java.util.List;

class MainActivityComposeClickListener
	implements View.OnClickListener
{
	final MainActivity mainActivity;
	
	MainActivityComposeClickListener(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void onClick(View v)
	{
		AccountManager accountManager = AccountManager.getInstance();
	
		if(accountManager.getDefaultAccount() != null)
		{
			MessageComposeActivity.startBlank(mainActivity, accountManager.getDefaultAccount().getAccountId());
		}
		else
		{
			List<Account> accounts= accountManager.getAccounts();
			if(!accounts.isEmpty())
			{
				// no default account: fall back to the first one
				MessageComposeActivity.startBlank(mainActivity, accounts.get(0).getAccountId());
			}
		}
	}
}
