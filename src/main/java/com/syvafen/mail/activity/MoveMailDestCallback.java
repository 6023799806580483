/*
 * Reloads the folder list on the move destination screen when a folder change is reported for the
 * account that screen shows. Changes for other accounts are ignored.
 */
package com.syvafen.mail.activity;

import account.FolderChangeCallback;

class MoveMailDestCallback
	implements FolderChangeCallback // move目的文件夹变化监听
{

	final MoveMailDestActivity activity;

	MoveMailDestCallback(MoveMailDestActivity movemaildestactivity)
	{
		activity = movemaildestactivity;
	}

	@Override
	public void onChanged(long l)
	{
		if(l == activity.accountId)
			activity.loadFolders();
	}
}
