/*
 * Callback for MutableAccount updates, delivered with either an int value or a long uid.
 */
package account;

import app.mail.model.MutableAccount;

public interface FlagsListener {

	void onFlagsUpdate(MutableAccount b_, int i);

	void onFlagsUpdateByUid(MutableAccount b_, long l);
}
