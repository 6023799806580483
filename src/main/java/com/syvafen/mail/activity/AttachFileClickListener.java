/*
 * Opens the file picker from the compose screen for REQ_SELECT_FILES, passing maxBitmapBytes and a
 * final flag.
 */
package com.syvafen.mail.activity;

import android.view.View;

import im.lightmail.filepicker.FilePickerActivity;

// 写消息附件点击监听器
class AttachFileClickListener implements View.OnClickListener
{
	final MessageComposeActivity activity;

	// init
	AttachFileClickListener(MessageComposeActivity ins)
	{
		activity = ins;
	}

	// 点击监听
	@Override
	public void onClick(View v)
	{
		MessageComposeActivity.logEvent("mail_compose_click_add_area", "operation", "from_local_file");
		boolean b;
		// Theme id 1 sets the last picker flag to true; every other theme id sets it to false.
		if(activity.themeManager.getThemeId() == 1)
				b = true;
		else
			b = false;
		FilePickerActivity.launchFilePicker(activity, MessageComposeActivity.REQ_SELECT_FILES, MessageComposeActivity.maxBitmapBytes, null, b);
	}

}
