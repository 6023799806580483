/*
 * Starts account setup with the request's address and password at most once, marking the request
 * as handled before it notifies the request's manager.
 */
package com.syvafen.mail.helper;

class OnceCallbackTask implements Runnable{

	final SetupAccount request;
	
	OnceCallbackTask(SetupAccount request) {
		super();
		this.request = request;
	}

	@Override
	public void run() {
		if(!request.handled) {
			request.handled = true;
			request.manager.notifySetupStart(request.emailAddress,request.password);
		}
	};
	
}
