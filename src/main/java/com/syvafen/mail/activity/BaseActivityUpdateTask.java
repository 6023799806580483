package com.syvafen.mail.activity;

/**
 * Runnable wrapper so releaseTouchBlock can be posted to run later.
 */
class BaseActivityUpdateTask implements Runnable {

	BaseActivityUpdateTask(BaseActivity activity) {
        this.activity = activity;
    }

	@Override
    public void run() {
	    activity.releaseTouchBlock();
    }
	
	final BaseActivity activity;
}
