/*
 * Notified by NotifyLoadListenersRunnable once LocalContactCache has handled its first load
 * message.
 */
package account;

public interface LoadListener {
	
	public void onLoaded();
	
}
