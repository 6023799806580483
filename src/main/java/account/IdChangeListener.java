/*
 * Single-method listener that receives an account id.
 */
package account;

public interface IdChangeListener {
	public void onChanged(long accountId);
}
