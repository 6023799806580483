/*
 * Opens the message composer for a feedback mail. It uses the default account, or else the first
 * listed one, and one recipient built from a localized nickname and the configured tag and domain.
 * The body is prefilled with device info.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

import com.syvafen.mail.R;
import account.AccountManager;
import com.syvafen.mail.activity.MessageComposeActivity;
import app.config.MailConfig;
import app.mail.model.Account;
import app.mail.model.MailAddress;
import com.syvafen.mail.util.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;

class FeedbackMailClickListener implements View.OnClickListener {

	final FAQActivity activity;

	FeedbackMailClickListener(FAQActivity ac) {
		activity = ac;
	}

	@Override
	public void onClick(View v) {
		AccountManager am = AccountManager.getInstance();
		Account account = am.getDefaultAccount();

		List<Account> list = am.getAccounts();
		// With no default account and no accounts at all, account stays null and the tap does
		// nothing.
		if (account == null && list.size() > 0) {
			account = list.get(0);
		}

		if (account != null) {
			ArrayList<MailAddress> rcpts = new ArrayList<>();
			MailAddress to = new MailAddress(activity.getString(R.string.feedback_nickname), MailConfig.feedbackTag, MailConfig.domain);
			rcpts.add(to);
			StringBuilder message = new StringBuilder();
			// Six blank lines come before the device info, so it sits below the space where the
			// user types.
			message.append("\n\n\n\n\n\n");
			message.append(DeviceInfoUtil.getDeviceInfo().trim());

			MessageComposeActivity.startWithRecipientsAndCursor(activity, account.getAccountId(), rcpts, null, null, null, message.toString(), null, true);
		}
	}
}
