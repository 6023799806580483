package com.syvafen.mail.activity;

/**
 * Runnable wrapper so unblockTouch can be posted to run later.
 */
class BaseActivityUpdateTask implements Runnable {

	BaseActivityUpdateTask(BaseActivity activity) {
        this.activity = activity;
    }

	@Override
    public void run() {
	    activity.unblockTouch();
    }
	
	final BaseActivity activity;
}
