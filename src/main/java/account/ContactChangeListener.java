package account;

/**
 * <p>Title: ContactChangeListener</p>
 * <p>Description: 联系人变更监听器</p>
 */
public interface ContactChangeListener {

	/**
	 * Called on the main thread after a load or reload, once per pending notification.
	 */
	public void onChanged();
	
}
