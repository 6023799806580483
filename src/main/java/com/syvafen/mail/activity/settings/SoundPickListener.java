/*
 * Opens the all-accounts sound picker, passing a ringtone item built from the header's common
 * sound name.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

import app.folder.RingtoneItem;

class SoundPickListener implements View.OnClickListener {

	final NotifyHeaderView owner;

	SoundPickListener(NotifyHeaderView ov) {
		owner = ov;
	}

	@Override
	public void onClick(View v) {
		UpdateAccountNotifyActivity.startForAll(owner.activity, RingtoneItem.fromUri(owner.activity, owner.getCommonSoundName()));
	}
}
