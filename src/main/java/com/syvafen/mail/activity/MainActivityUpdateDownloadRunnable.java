/*
 * Posted by the update download listener; when run, it reaches the main activity through that
 * listener and calls startDownload on its update manager.
 */
package com.syvafen.mail.activity;

class MainActivityUpdateDownloadRunnable
	implements Runnable
{
	final MainActivityUpdateDownloadListener parentListener;
	
	MainActivityUpdateDownloadRunnable(MainActivityUpdateDownloadListener parentListener)
	{
		this.parentListener = parentListener;
	}
	
	@Override
	public void run()
	{
		parentListener.mainActivity.updateManager.startDownload();
	}
}
