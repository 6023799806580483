/*
 * Handles the compose confirmation buttons. Button 0 finishes the compose. Button 1 records the
 * sender's account id, then either shows the image option menu when there is a large attachment or
 * clears loadMode and calls saveOrSend. Any other value only dismisses the dialog.
 */
package com.syvafen.mail.activity;

import app.dialog.ConfirmDialog;
import app.dialog.DialogButtonListener;

// 选择点击监听器
class ComposeChoiceListener implements DialogButtonListener
{
	final MessageComposeActivity activity;

	ComposeChoiceListener(MessageComposeActivity ins)
	{
		activity = ins;
	}

	@Override
	public void onButtonClick(ConfirmDialog dialog, int which)
	{
		dialog.dismiss();

		if (0 == which)
		{
			activity.finishCompose();
		}
		else
		{
			if (1 == which)
			{
				activity.fromAccountId = activity.adapter.getFromAddress().getAccountId();
				if (activity.hasLargeAttachment())
				{
					activity.showImageOptionMenu(false);
				}
				else
				{
					activity.loadMode = null;
					activity.saveOrSend(true, false);
				}
			}
		}
	}

}
