/*
 * Applies account results on the looper passed in. Message 1 installs a loaded account map in the
 * owning AccountManager. Message 2 carries a MutableAccount and the saved Account: it stores the
 * account, or reports arg1 as the error when the account is null. Both paths end by scheduling a
 * save.
 */
package account;

import android.util.LongSparseArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import app.database.AppSettings;
import app.mail.model.Account;
import app.mail.model.MutableAccount;

class AccountHandler extends Handler
{
	final AccountManager owner;

	AccountHandler(AccountManager owner, final Looper looper)
	{
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(final Message msg)
	{
		switch ((msg).what)
		{
			// Entries already in owner.accountCache are copied over the loaded map, so an
			// in-memory account wins over a loaded one with the same id, and hidden ids are then
			// dropped. A null obj empties the cache and sets the selection to -1. In both cases
			// hidden ids are cleared and loaded becomes true.
			case 1:
			{
				if ((msg).obj != null)
				{
					LongSparseArray accountCache;
					accountCache = (LongSparseArray) (msg).obj;

					for (int j = 0; j < this.owner.accountCache.size(); ++j)
					{
						accountCache.put(this.owner.accountCache.keyAt(j),
								this.owner.accountCache.valueAt(j));
					}

					this.owner.accountCache = accountCache;

					for (final Long id : this.owner.hiddenIds)
					{
						if (id != null)
						{
							this.owner.accountCache.remove(id.longValue());
						}
					}

					this.owner.selectedId = AppSettings.getInstance().getDefaultAccountId();
					if (this.owner.selectedId >= 0L && this.owner.accountCache.get(this.owner.selectedId) == null)
					{
						this.owner.setDefaultAccount(-1L);
					}
				}
				else
				{
					this.owner.accountCache.clear();
					this.owner.selectedId = -1L;

				}

				this.owner.hiddenIds.clear();
				this.owner.loaded = true;
				this.owner.scheduleRefresh();
				this.owner.scheduleSave();
				break;
			}

			case 2:
			{
				final Pair<MutableAccount, Account> pair = (Pair) (msg).obj;
				MutableAccount mutableAccount;
				Account account;
				mutableAccount = pair.first;
				account = pair.second;
				if (account == null)
				{
					this.owner.notifyError(mutableAccount, (msg).arg1);
					break;
				}
				this.owner.accountCache.put(account.getAccountId(), account);
				this.owner.notifySettingChanged(mutableAccount, account.getAccountId());
				this.owner.scheduleSave();
				break;
			}

			default:
			{
				super.handleMessage(msg);
				break;
			}
		}
	}
}
